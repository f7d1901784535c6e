// Stand-in for the Facebook SDK's LoginManager. No Facebook service is reached: the identity it
// signs in comes from the settings facebook.id, facebook.name and facebook.email (Java system
// properties, set by a person with -D or by a test); with no facebook.id the sign-in is cancelled.
// As with the real sign-in screen, the outcome arrives later, as that screen's activity result.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    /**
     * The signed-in identity's value for a profile field (name, email), or null.
     */
    public static String identity(String field) {
        return System.getProperty("facebook." + field);
    }

    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String id = identity("id");
                AccessToken.setCurrentAccessToken(id == null ? null : new AccessToken(id));
                Intent data = new Intent().putExtra("userId", id);
                int resultCode = id == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
                try {
                    java.lang.reflect.Method onResult = Activity.class.getDeclaredMethod(
                            "onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, LOGIN_REQUEST_CODE, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((ResultDispatcher) callbackManager).callback = callback;
    }

    /**
     * The CallbackManager that CallbackManager.Factory creates.
     */
    public static class ResultDispatcher implements CallbackManager {
        FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != LOGIN_REQUEST_CODE || callback == null)
                return false;
            if (resultCode == Activity.RESULT_OK)
                callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
            else
                callback.onCancel();
            return true;
        }
    }
}
