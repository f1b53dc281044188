/*
 * Receives the body or the failure of a request sent through HttpUtil, with its request id.
 */
package com.beltaren.gp.utils;

import okhttp3.Call;

public interface HttpCallback {
    public void onSuccess(String response,int id);
    public void onFailure(Call call, Exception e,int id);
}
