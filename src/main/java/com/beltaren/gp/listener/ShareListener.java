/*
 * Share outcome three ways: success, cancel, or an error string.
 */
package com.beltaren.gp.listener;

public interface ShareListener {
    void onSuccess();
    void onCancel();
    void onError(String error);
}
