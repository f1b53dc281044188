// Stand-in for the Facebook SDK's CallbackManager: only the members this project calls. The
// stand-in's sign-in and share screens are no activities: they answer their callbacks on the main
// looper, so no activity result is theirs and onActivityResult has none to hand on.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
