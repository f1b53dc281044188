/*
 * Splits login into a View that receives a logged-in UserBean or an error message, and a Presenter
 * offering guest, password and token login along with access to the saved login records.
 */
package com.valrovan.official.contract;

import com.valrovan.official.vo.UserBean;

import java.util.List;

/**
 * 登录：View由调用方（游戏或平台）实现
 */
public interface LoginContract {

    interface View {
        void onLoginSuccess(UserBean user);

        void showError(String msg);
    }

    interface Presenter {
        UserBean getLastUser();

        void doGuestLogin();

        void doLogin(UserBean user);

        void doTokenLogin(UserBean userBean);

        List<UserBean> getLoginRecord();

        void removeLoginRecord(String userName);
    }
}
