/*
 * Single no-argument callback, onFinish, with no result data.
 */
package com.beltaren.gp.listener;

public interface OnPayFinishListener {
    void onFinish();
}
