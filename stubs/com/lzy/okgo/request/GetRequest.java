// Part of the stand-in HTTP client (see com.lzy.okgo.OkGo): a GET request. headers(name, value) adds
// a header; execute(callback) runs it on OkHttp's threads and hands the results to the callback on
// the main thread.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class GetRequest {

    private final Request.Builder builder;

    public GetRequest(String url, Object tag) {
        builder = new Request.Builder().url(url).tag(tag);
    }

    public GetRequest headers(String name, String value) {
        builder.addHeader(name, value);
        return this;
    }

    public <T> void execute(final AbsCallback<T> callback) {
        OkGo.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The IOException is dropped: onError gets a Response with only a null body,
                // unlike OkGo, whose Response passes the exception through getException().
                finish(callback, false, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.code() >= 400) {
                        finish(callback, false, null);
                    } else {
                        finish(callback, true, callback.convertResponse(response));
                    }
                } catch (Throwable e) {
                    finish(callback, false, null);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void finish(final AbsCallback<T> callback, final boolean success, T body) {
        final com.lzy.okgo.model.Response<T> response = new com.lzy.okgo.model.Response<T>(body);
        OkGo.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
