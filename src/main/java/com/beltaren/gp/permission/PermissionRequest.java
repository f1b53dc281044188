/*
 * Immutable copy of a Builder's values; PermissionManager reads the package-private fields
 * directly.
 */
package com.beltaren.gp.permission;

/**
 * 一次权限申请: 要申请的权限和提示框的文字.
 * message/resumeText: 需要说明理由时先弹的框 (继续 -> 申请);
 * deniedMessage/settingText: 被拒绝后弹的框 (设置 -> 应用详情页); cancelText 关闭两个框.
 * 没有 message 就直接申请, 没有 deniedMessage 就不弹拒绝框.
 */
public class PermissionRequest {
    /**
     * Required: build() does not check it, and request iterates it directly.
     */
    final String[] permissions;
    /**
     * When null, no denied dialog appears, but the caller still gets onDenied.
     */
    final String deniedMessage;
    final String cancelText;
    final String settingText;
    /**
     * When null, the rationale dialog is skipped even if the system reports that one should be
     * shown.
     */
    final String message;
    final String resumeText;

    private PermissionRequest(Builder builder) {
        permissions = builder.permissions;
        deniedMessage = builder.deniedMessage;
        cancelText = builder.cancelText;
        settingText = builder.settingText;
        message = builder.message;
        resumeText = builder.resumeText;
    }

    public static class Builder {
        private String[] permissions;
        private String deniedMessage;
        private String cancelText;
        private String settingText;
        private String message;
        private String resumeText;

        public Builder permissions(String[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder deniedMessage(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder cancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder settingText(String settingText) {
            this.settingText = settingText;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder resumeText(String resumeText) {
            this.resumeText = resumeText;
            return this;
        }

        /**
         * Copies the builder's current values, so later builder calls don't change a built
         * request; the permissions array itself is shared, not cloned.
         */
        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
