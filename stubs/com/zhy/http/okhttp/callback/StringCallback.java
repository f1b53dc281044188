// Stand-in for the okhttputils client's string callback: the two answers HttpUtil overrides.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Unlike the library's StringCallback, this one has no onBefore, onAfter or parseNetworkResponse
 * hooks.
 */
public abstract class StringCallback {

    /** Called on the main thread with the body of a 2xx response; id is always 0. */
    public abstract void onResponse(String response, int id);

    /** Called on the main thread when the request fails or the response is not 2xx; id is always 0. */
    public abstract void onError(Call call, Exception e, int id);
}
