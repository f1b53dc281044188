/*
 * Reports a login outcome three ways: success, cancel, or an error string.
 */
package com.beltaren.gp.listener;

public interface FacebookLoginListener {
    void onSuccess();
    void onCancel();
    void onError(String error);
}
