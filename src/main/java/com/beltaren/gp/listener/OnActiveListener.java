/*
 * Delivers four feature flags in one call: Facebook, Facebook reward, payment and rate.
 */
package com.beltaren.gp.listener;

public interface OnActiveListener {
    void onSuccessful(boolean isFbEnabled, boolean isFbRewardEnabled, boolean isPaymentEnabled, boolean isRateEnabled);
}
