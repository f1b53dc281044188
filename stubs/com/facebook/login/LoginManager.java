// Stand-in for the Facebook SDK's LoginManager: only the members this project calls, plus
// signInNext, through which a test or the example hands it the account to sign in. A sign-in
// makes that account's token the current one and reports success on the main looper; with no
// account handed to it, the sign-in is cancelled. A handed account signs in once.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;
    private static AccessToken nextAccount;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Stand-in only: the account (its token and profile) that the next sign-in signs in. */
    public static synchronized void signInNext(AccessToken account) {
        nextAccount = account;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final AccessToken account;
        synchronized (LoginManager.class) {
            account = nextAccount;
            nextAccount = null;
        }
        final FacebookCallback<LoginResult> answer = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account == null) {
                answer.onCancel();
                return;
            }
            AccessToken.setCurrentAccessToken(account);
            answer.onSuccess(new LoginResult(account));
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
