// Stand-in for the Facebook SDK's CallbackManager: it hands the sign-in outcome, which comes back
// with the sign-in screen's activity result, to the callback registered for it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new com.facebook.login.LoginManager.ResultDispatcher();
        }
    }
}
