// Part of the stand-in HTTP client (see com.lzy.okgo.OkGo): a reply handed to the callbacks; body()
// is the converted body (null on error).
package com.lzy.okgo.model;

/**
 * Carries only the body, unlike OkGo's Response, which also holds the exception, status code and
 * headers.
 */
public class Response<T> {

    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
