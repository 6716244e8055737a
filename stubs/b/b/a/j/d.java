// Part of the stand-in HTTP client (see b.b.a.a_2): a reply handed to the callbacks; a() is the
// converted body (null on error).
package b.b.a.j;

public class d<T> {

    private final T body;

    public d(T body) {
        this.body = body;
    }

    public T a() {
        return body;
    }
}
