/*
 * Hands over a VnPayData on success; failure carries nothing.
 */
package com.beltaren.gp.listener;

import com.beltaren.gp.model.VnPayData;

public interface VnBankPayListener {
    void onSuccess(VnPayData data);
    void onFailure();
}
