/*
 * Holds one static InitResultBean shared across the account SDK; both of its flags start false.
 */
package com.valrovan.official.common;

/**
 * 账号SDK的全局状态
 */
public class ValroVanContext {

    /** 账号服务器的初始化结果，初始化前为默认值（不提示绑定） */
    public static InitResultBean initResultBean = new InitResultBean();

    public static class InitResultBean {
        /** 未绑定的游客登录后是否提示绑定 */
        public boolean isShowGuestBind;
        /** 未绑定的账号登录后是否提示绑定 */
        public boolean isShowAccountBind;
    }
}
