/*
 * Holds one static register listener. onRegisterSuccess forwards to it and does nothing when none
 * is set, and a later setRegisterListener replaces the earlier one.
 */
package com.valrovan.official.open;

import org.json.JSONObject;

/**
 * 账号SDK回调给游戏的结果，游戏用setRegisterListener设置监听
 */
public class CallbackHelper {

    public interface OnRegisterListener {
        /** 注册成功：账号与附加信息（type：guest为游客） */
        void onRegisterSuccess(String account, JSONObject ext);
    }

    private static OnRegisterListener sRegisterListener;

    public static void setRegisterListener(OnRegisterListener listener) {
        sRegisterListener = listener;
    }

    public static void onRegisterSuccess(String account, JSONObject ext) {
        if (sRegisterListener != null) {
            sRegisterListener.onRegisterSuccess(account, ext);
        }
    }
}
