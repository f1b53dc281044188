/*
 * Pairs a registration View, which reports agreement, errors and success, with a Presenter whose
 * regAccount starts the request.
 */
package com.valrovan.official.contract;

/**
 * 账号注册：View由调用方实现
 */
public interface AccountRegContract {

    interface View {
        /** 是否已同意用户协议 */
        boolean isAgreeProto();

        void showError(String msg);

        void regAccountSucc(String userName, String password);
    }

    interface Presenter {
        void regAccount(String userName, String password);
    }
}
