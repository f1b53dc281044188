/*
 * Pay outcome as strings; FreePurchaseManager passes the raw response on success and a message on
 * failure.
 */
package com.beltaren.gp.listener;

public interface PayResultCallback {
    void onSuccess(String result);
    void onFail(String error);
}
