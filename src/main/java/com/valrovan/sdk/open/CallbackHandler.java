/*
 * Keeps the game's login listener in a static field and forwards login success, login failure and
 * logout to it; the other listener types are passed straight to platform calls.
 */
package com.valrovan.sdk.open;

/**
 * 融合SDK回调给游戏的结果。登录与注销的结果交给游戏用setLoginListener设置的监听
 */
public class CallbackHandler {

    public interface OnInitListener {
        void onSuccess();
    }

    public interface OnExitListener {
        void onGameExit();
    }

    public interface OnChargeListener {
        /** 下单失败 */
        void onChargeFailure(int code, String msg);
    }

    public interface OnLoginListener {
        /** 融合登录成功：融合账号的uid与token（游戏服务器凭它验证登录） */
        void onLoginSuccess(String uid, String token);

        void onLoginFailure(int code, String msg);

        void onLogoutSuccess();
    }

    /**
     * Shared by all callers; a later setLoginListener replaces the earlier listener.
     */
    private static OnLoginListener sLoginListener;

    public static void setLoginListener(OnLoginListener listener) {
        sLoginListener = listener;
    }

    public static void onLoginSuccess(String uid, String token) {
        // Results that arrive before a listener is set, or after it is cleared with null, are
        // dropped.
        if (sLoginListener != null) {
            sLoginListener.onLoginSuccess(uid, token);
        }
    }

    public static void onLoginFailure(int code, String msg) {
        if (sLoginListener != null) {
            sLoginListener.onLoginFailure(code, msg);
        }
    }

    public static void onLogoutSuccess() {
        if (sLoginListener != null) {
            sLoginListener.onLogoutSuccess();
        }
    }
}
