/*
 * Login outcome: success carries sdkUid and isregit as strings, and errors carry a message.
 */
package com.beltaren.gp.listener;

public interface LoginResultListener {
    void onSuccess(String sdkUid, String isregit);
    void onError(String error);
}
