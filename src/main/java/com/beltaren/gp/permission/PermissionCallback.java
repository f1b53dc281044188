/*
 * PermissionManager passes onDenied only permissions that were missing and not granted, never ones
 * already held.
 */
package com.beltaren.gp.permission;

import java.util.List;

/**
 * 权限申请的结果: 全部授予, 或者被拒绝的权限
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied(List<String> permissions);
}
