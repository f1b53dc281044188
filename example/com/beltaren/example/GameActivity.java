/*
 * A small game activity that drives the SDK in the order a game would use it. onCreate initializes
 * PlaySDK and starts login. A successful login passes the uid to enterRole, which sends server and
 * role ids, and the role callback then opens the pay list. Failures are only logged under TAG.
 * Activity results and destruction are forwarded to the same PlaySDK instance.
 */
package com.beltaren.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.beltaren.gp.PlaySDK;
import com.beltaren.gp.listener.OnActiveListener;
import com.beltaren.gp.listener.OnLoginListener;

/**
 * The game's activity, as EyouPermissionActivity's mainActivity meta-data names it: it initializes
 * the SDK, logs in, hands over its role and opens a pay list, as a game does.
 */
public class GameActivity extends Activity {

    static final String TAG = "GameActivity";
    static final String SERVER_ID = "s_1";
    static final String ROLE_ID = "r1001";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sdkInitialize runs before the first getInstance call that follows.
        PlaySDK.sdkInitialize(this);
        PlaySDK.getInstance().login(this, new OnLoginListener() {
            @Override
            public void onLoginSuccessful(String uid) {
                Log.i(TAG, "login uid: " + uid);
                // The role is entered only after login, because initServiceInfo needs the uid
                // returned here.
                enterRole(uid);
            }

            @Override
            public void onLoginFailed(String error) {
                Log.i(TAG, "login failed: " + error);
            }
        });
    }

    private void enterRole(final String uid) {
        // SERVER_ID and ROLE_ID are fixed values. The same pair is passed again to vnPay, so the
        // pay list is tied to the role just entered.
        PlaySDK.getInstance().initServiceInfo(this, SERVER_ID, ROLE_ID, uid, new OnActiveListener() {
            @Override
            public void onSuccessful(boolean isFbEnabled, boolean isFbRewardEnabled, boolean isPaymentEnabled, boolean isRateEnabled) {
                Log.i(TAG, "role flags: facebook " + isFbEnabled + ", facebook reward " + isFbRewardEnabled
                        + ", payment " + isPaymentEnabled + ", rate " + isRateEnabled);
                // The pay list opens whatever the payment flag says. The last argument is passed
                // empty.
                PlaySDK.getInstance().vnPay(GameActivity.this, SERVER_ID, ROLE_ID, uid, "");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed on unfiltered. The SDK receives the results of activities started
        // for result from this activity.
        PlaySDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The SDK is released before super.onDestroy, while the activity is still fully alive.
        PlaySDK.getInstance().onDestroy();
        super.onDestroy();
    }
}
