/*
 * Sends the login screen's actions to UserManager: guest login, credential login, token-based auto
 * login, and reading or removing stored login records. Each async call reports through an
 * IResponse callback, which forwards the user or the exception message to the view. Guest login
 * also fires a one-time registration callback, tracked by a flag in the other_data preferences. It
 * may also open a bind notice when the context is an Activity.
 */
package com.valrovan.official.contract.impl;

import android.app.Activity;
import android.content.Context;

import com.valrovan.official.activity.BindNoticeActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.rx.IResponse;
import com.valrovan.sdk.util.PreferencesHelper;
import com.valrovan.official.vo.UserBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter  implements LoginContract.Presenter{

    private LoginContract.View mLoginView;
    /**用户数据管理器*/
    private UserManager mUserManager;

    private Context mContext;



    public LoginPresenter(Context context, LoginContract.View loginView) {
        mContext = context;
        mLoginView = loginView;
        mUserManager = UserManager.getInstance(context);
    }


    @Override
    public UserBean getLastUser() {
        return mUserManager.getLastLoginUser(mContext);
    }

    @Override
    public void doGuestLogin() {
        mUserManager.doGuestLogin(mContext, new IResponse<UserBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(UserBean t) {
                if (mLoginView != null) {
                    mLoginView.onLoginSuccess(t);
                    PreferencesHelper pHelper = new PreferencesHelper(mContext,"other_data");
                    // The guest flag starts empty. The first guest login reports a registration
                    // through CallbackHelper and then stores a non-empty marker, so later guest
                    // logins skip that callback.
                    String guestMark = pHelper.getString("guest","");

                    if("".equals(guestMark)){
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // If building the JSON fails, the stack trace is printed and the
                            // callback still runs with whatever keys were already added.
                            jsonObject.put("type","guest");
                            jsonObject.put("is_update","true");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // 回调 注册成功
                        CallbackHelper.onRegisterSuccess(t.getAccount(),jsonObject);
                        pHelper.setString("guest","not guest");
                    }
                }
                // The bind notice needs an Activity to start from, so with any other Context it is
                // never shown. This check runs even when the view is null.
                if(mContext instanceof Activity) {
                    // 类型12为游客，11为账号，其它类型未绑定时总是提示
                    if (!t.isBind() && (t.getType() != UserBean.TYPE_GUEST || ValroVanContext.initResultBean.isShowGuestBind)
                            && (t.getType() != UserBean.TYPE_ACCOUNT || ValroVanContext.initResultBean.isShowAccountBind)) {
                        // For example, an unbound guest account gets the notice only when the init
                        // result turns on guest binding, and a bound account never gets it.
                        BindNoticeActivity.showBindNotice((Activity) mContext, t.getAccount(), t.getPassword(), t.getUnion_uid(), t.getLogin_token());
                    }
                }
            }

            @Override
            public void onError(ValroVanException e) {
                if (mLoginView != null) {
                    mLoginView.showError(e.getMessage());
                }
            }

        });
    }

    @Override
    public void doLogin(UserBean user) {
        mUserManager.doLogin(mContext, user, new IResponse<UserBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(UserBean t) {
                if (mLoginView != null) {
                    mLoginView.onLoginSuccess(t);
                }

            }

            @Override
            public void onError(ValroVanException e) {
                if (mLoginView != null) {
                    mLoginView.showError(e.getMessage());
                }
            }
        });
    }

    @Override
    public void doTokenLogin(UserBean userBean) {
        mUserManager.doAutoLogin(mContext, userBean, new IResponse<UserBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(ValroVanException e) {
                // These callbacks call the view directly, so the view must not be null when a
                // token login finishes.
                mLoginView.showError(e.getMessage());
            }

            @Override
            public void onComplete(UserBean t) {

                mLoginView.onLoginSuccess(t);
            }
        });
    }

    @Override
    public List<UserBean> getLoginRecord() {
        // Returns the records UserManager holds; removeLoginRecord deletes one by user name
        // through the same manager.
        return mUserManager.findAllUser();

    }

    @Override
    public void removeLoginRecord(String userName) {
        mUserManager.delUser(userName);
    }


}
