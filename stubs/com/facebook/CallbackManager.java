// Stand-in for the Facebook SDK's CallbackManager: only the members this project calls. It hands
// the sign-in screen's result on to LoginManager; the stand-in's share screen is no activity and
// answers its callback on the main looper.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // The Intent data is dropped here; the SDK reads the sign-in result from it.
            return (requestCode, resultCode, data) -> LoginManager.getInstance().onActivityResult(requestCode, resultCode);
        }
    }
}
