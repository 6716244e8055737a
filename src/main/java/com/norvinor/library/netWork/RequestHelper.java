/*
 * Holds the network addresses and creates requests: two public, non-final static URLs that callers
 * read when building requests and may reassign, and get(), which wraps a URL and tag in a
 * GetRequest so it can later be cancelled by that tag.
 */
package com.norvinor.library.netWork;

import com.lzy.okgo.request.GetRequest;

/**
 * 网络请求入口
 */
public class RequestHelper {

    /**
     * Base address of the cheat-data server. The cheat request is
     * serverUrl + "/cheat?EmuId=" + game id; runs and tests point it at this machine.
     */
    public static String serverUrl = "http://127.0.0.1:8765";

    /** Address of the market APK download; runs and tests point it at this machine. */
    public static String marketDownloadUrl = "https://m.appstore.example/AppDown/28481/";

    /**
     * A GET request for url; the tag is what OkGo.getInstance().cancelTag(tag) cancels by.
     */
    public static GetRequest get(String url, Object tag) {
        return new GetRequest(url, tag);
    }
}
