// Stand-in for the OkGo-shaped HTTP client the app was built with (no registry serves it): the
// client singleton over OkHttp 3.14.9. i() returns it; a(tag) cancels the calls made with that tag.
package b.b.a;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    private final OkHttpClient client = new OkHttpClient();
    private Handler handler;

    public static a_2 i() {
        return INSTANCE;
    }

    /** Cancels the queued and running calls whose tag equals the given one. */
    public void a(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public OkHttpClient client() {
        return client;
    }

    /** Runs the task on the Android main thread, in the order posted. */
    public synchronized void post(Runnable task) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(task);
    }
}
