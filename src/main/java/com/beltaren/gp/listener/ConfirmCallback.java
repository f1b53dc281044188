/*
 * Callback with a single no-argument onConfirm method.
 */
package com.beltaren.gp.listener;

public interface ConfirmCallback {
    void onConfirm();
}
