// Stand-in for the app packer's native loader that ZipUtils' static initializer calls: a no-op.
// Nothing is loaded or decoded.
package app.zip;

public class NativeLoader {

    public static void load(long id) {
    }
}
