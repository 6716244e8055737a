/*
 * Generic holder for a server reply: a status code, a message and a payload of type T, each read
 * and written through plain accessors with no validation.
 */
package com.norvinor.library.netWork;

/**
 * 接口返回数据：状态码、消息与数据
 */
public class BaseBean<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(T data) {
        this.data = data;
    }
}
