/*
 * Delivers a single integer quantity through onResult.
 */
package com.beltaren.gp.listener;

public interface FacebookQuantityListener {
    void onResult(int quantity);
}
