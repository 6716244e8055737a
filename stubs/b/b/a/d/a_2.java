// Part of the stand-in HTTP client (see b.b.a.a_2): the callback base. a(Response) converts the
// reply on the network thread; the others run on the main thread: progress b(c_2), then success
// b(d) or error a(d), then finish a().
package b.b.a.d;

import okhttp3.Response;

public abstract class a_2<T> {

    /** Converts the reply body; runs on the network thread. */
    public abstract T a(Response response) throws Throwable;

    /** Success. */
    public void b(b.b.a.j.d<T> response) {
    }

    /** Error: an HTTP status of 400 or more, a network failure, or a failed conversion. */
    public void a(b.b.a.j.d<T> response) {
    }

    /** Finish, after success or error. */
    public void a() {
    }

    /** Download progress. */
    public void b(b.b.a.j.c_2 progress) {
    }
}
