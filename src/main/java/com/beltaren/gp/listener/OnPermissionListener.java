/*
 * Single onSuccess callback; PermissionStartDialog calls it whether or not permissions were
 * granted.
 */
package com.beltaren.gp.listener;

public interface OnPermissionListener {
    void onSuccess();
}
