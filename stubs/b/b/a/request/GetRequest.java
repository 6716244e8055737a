// Part of the stand-in HTTP client (see b.b.a.a_2): a GET request. a(name, value) adds a header;
// a(callback) runs it on OkHttp's threads and hands the results to the callback on the main thread.
package b.b.a.request;

import java.io.IOException;

import b.b.a.d.a_2;
import b.b.a.j.d;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class GetRequest {

    private final Request.Builder builder;

    public GetRequest(String url, Object tag) {
        builder = new Request.Builder().url(url).tag(tag);
    }

    public GetRequest a(String name, String value) {
        builder.addHeader(name, value);
        return this;
    }

    public <T> void a(final a_2<T> callback) {
        b.b.a.a_2.i().client().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(callback, false, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.code() >= 400) {
                        finish(callback, false, null);
                    } else {
                        finish(callback, true, callback.a(response));
                    }
                } catch (Throwable e) {
                    finish(callback, false, null);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void finish(final a_2<T> callback, final boolean success, T body) {
        final d<T> response = new d<T>(body);
        b.b.a.a_2.i().post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.b(response);
                } else {
                    callback.a(response);
                }
                callback.a();
            }
        });
    }
}
