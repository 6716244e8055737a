// Part of the stand-in HTTP client (see com.lzy.okgo.OkGo): the callback base. convertResponse
// converts the reply on the network thread; the others run on the main thread: downloadProgress,
// then onSuccess or onError, then onFinish.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> {

    /** Converts the reply body; runs on the network thread. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public void onSuccess(Response<T> response) {
    }

    /** An HTTP status of 400 or more, a network failure, or a failed conversion. */
    public void onError(Response<T> response) {
    }

    /** After success or error. */
    public void onFinish() {
    }

    public void downloadProgress(Progress progress) {
    }
}
