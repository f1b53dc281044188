/*
 * Login outcome: a uid string on success, an error string on failure.
 */
package com.beltaren.gp.listener;

public interface OnLoginListener {
    void onLoginSuccessful(String uid);
    void onLoginFailed(String error);
}
