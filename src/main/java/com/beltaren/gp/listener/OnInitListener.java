/*
 * Two no-argument outcomes, onUpgrade or onNoUpgrade, with no data attached.
 */
package com.beltaren.gp.listener;

public interface OnInitListener {
    void onUpgrade();
    void onNoUpgrade();
}
