/*
 * Two no-argument payment outcomes: success or failure.
 */
package com.beltaren.gp.listener;

public interface PayStatusListener {
    void onPaySuccess();
    void onPayFailure();
}
