/*
 * Checks that the user accepted the agreement, then passes the user name and password to
 * UserManager and reports the result back to the view. The presenter keeps the view, the context
 * and the UserManager singleton for its whole life. The view must be usable before regAccount is
 * called, because both the check and the callbacks call it directly.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;

import com.valrovan.official.contract.AccountRegContract;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.sdk.util.ResourcesUtil;

public class AccountRegPresenter  implements AccountRegContract.Presenter{

    private AccountRegContract.View mAccountRegView;

    private UserManager mUserManager;

    private Context mContext;

    public AccountRegPresenter(Context context, AccountRegContract.View accountRegView) {
        mContext = context;
        mAccountRegView = accountRegView;
        mUserManager = UserManager.getInstance(context);
    }

    @Override
    public void regAccount(final String userName, final String password) {
        // Registration stops here with a localized error unless the user has agreed. ResourcesUtil
        // maps the message name to an ID, and the context turns that ID into text.
        if(!mAccountRegView.isAgreeProto()){
            mAccountRegView.showError(mContext.getString(ResourcesUtil.get().getString("ln4_account_regist_protocol_check")));
            return;
        }
        mUserManager.doAccountReg(mContext, userName, password, new IResponse<BaseResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(BaseResponse t) {
                // Success hands back the same credentials that were submitted, not values taken
                // from the response.
                mAccountRegView.regAccountSucc(userName, password);
            }

            @Override
            public void onError(ValroVanException e) {
                mAccountRegView.showError(e.getMessage());
            }
        });
    }

}
