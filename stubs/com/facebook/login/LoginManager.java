// Stand-in for the Facebook SDK's LoginManager: only the members this project calls, plus
// signInNext, through which a test or the example hands it the account to sign in. A sign-in
// opens the sign-in screen for a result; its answer comes back through the caller's
// onActivityResult and CallbackManager: then the handed account's token becomes the current one
// and success is reported; with no account handed to it, or a cancelled screen, the sign-in is
// cancelled. A handed account signs in once.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;
    private static AccessToken nextAccount;
    /** The request code of the sign-in screen. */
    public static final int REQUEST_CODE = 64206;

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

    /**
     * The permissions are ignored; the handed account signs in whatever was asked, where the SDK
     * asks the user to grant them.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN"), REQUEST_CODE);
    }

    /** Stand-in only: the sign-in screen's answer, as CallbackManager hands it on. */
    public boolean onActivityResult(int requestCode, int resultCode) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return false;
        }
        final AccessToken account;
        synchronized (LoginManager.class) {
            account = nextAccount;
            nextAccount = null;
        }
        if (account == null || resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else {
            AccessToken.setCurrentAccessToken(account);
            callback.onSuccess(new LoginResult(account));
        }
        return true;
    }

    /**
     * Only the token is cleared; the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
