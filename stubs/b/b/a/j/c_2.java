// Part of the stand-in HTTP client (see b.b.a.a_2): download progress, fraction from 0 to 1.
package b.b.a.j;

public class c_2 {

    public final float fraction;

    public c_2(float fraction) {
        this.fraction = fraction;
    }
}
