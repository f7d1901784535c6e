/*
 * Wraps Facebook login, profile lookup and link sharing. Building an instance initialises the SDK
 * and puts a callback manager and login manager in static fields. login starts a read-permission
 * login and registers a callback on that manager; on success it requests the user's email, id and
 * name and stores the result as the current user. The login callback fires once the hosting
 * activity passes its activity results to the manager from getCurrentCallbackManager. A
 * pending-login flag is saved to and restored from an activity Bundle.
 */
package au.org.braverel.tools;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import au.org.braverel.App;
import au.org.braverel.R;
import au.org.braverel.model.FacebookUser;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookAuth {

    /**
     * Creates the instance on first call; each construction, including a direct call to the public
     * constructor, replaces the shared static managers.
     */
    public static FacebookAuth getInstance() {
        if (sInstance == null)
            sInstance = new FacebookAuth();
        return sInstance;
    }

    private static FacebookAuth sInstance;

    public FacebookAuth() {
        FacebookSdk.sdkInitialize(App.getInstance().getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();
        mLoginManager = LoginManager.getInstance();
    }

    /**
     * Static, so every instance shares them and each construction resets them.
     */
    private static CallbackManager mCallbackManager;
    private static LoginManager mLoginManager;
    private static FacebookUser currentFacebookUser;

    private static final String PENDING_ANNOUNCE_KEY = "pendingLogin";
    /**
     * Carried across activity recreation under PENDING_ANNOUNCE_KEY.
     */
    private static boolean pendingFacebookLogin;

    public static void saveCurrentSession(Bundle outState) {
        outState.putBoolean(PENDING_ANNOUNCE_KEY, pendingFacebookLogin);
    }

    public static void logout() {
        LoginManager.getInstance().logOut();
    }

    public CallbackManager getCurrentCallbackManager() {
        return mCallbackManager;
    }

    /**
     * A null bundle leaves the flag unchanged.
     */
    public static void restoreCurrentSession(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            pendingFacebookLogin = savedInstanceState.getBoolean(PENDING_ANNOUNCE_KEY, false);
        }


    }

    public interface FacebookUserInfoListener {
        void successRetreiveUserInfo(FacebookUser user);

        void failedRetreiveUserInfo();
    }

    public void login(Activity activity, final FacebookUserInfoListener statusCallback) {
        // Asks only for the email and public_profile read permissions.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
        mLoginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A success with no current token sends nothing to the listener.
                if (AccessToken.getCurrentAccessToken() != null) {
                    requestData(statusCallback);
                }
            }

            @Override
            public void onCancel() {
                if (statusCallback != null)
                    statusCallback.failedRetreiveUserInfo();
            }

            @Override
            public void onError(FacebookException e) {
                if (statusCallback != null)
                    statusCallback.failedRetreiveUserInfo();
            }
        });
    }

    /**
     * Asks for the email, id and name of the logged-in user. A response is turned into a
     * FacebookUser and reported as success.
     */
    private void requestData(final FacebookUserInfoListener statusCallback) {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A failed request answers with no object and is reported as a failure.
                FacebookUser currentUser = object != null ? new FacebookUser(response) : null;
                currentFacebookUser = currentUser;
                if (statusCallback != null)
                    if (currentUser != null)
                        statusCallback.successRetreiveUserInfo(currentFacebookUser);
                    else
                        statusCallback.failedRetreiveUserInfo();
            }
        });

        Bundle parameters = new Bundle();
        // Limits the graph reply to email, id and name.
        parameters.putString("fields", "email,id,name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void shareAppFromActivity(Activity senderActivity) {
        ShareDialog shareDialog = new ShareDialog(senderActivity);
        // Nothing is shown when the device cannot show a link share dialog; the link comes from
        // the play_store_url string resource.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle("Mind the Bump for android")
                    .setContentDescription(
                            "Mindfulness Meditation for new and expecting parents - Mind the Bump App")
                    .setContentUrl(Uri.parse(senderActivity.getResources().getString(R.string.play_store_url)))
                    .build();
            shareDialog.show(linkContent);
        }
    }

    /**
     * Null until a profile request completes, and set back to null by a failed one.
     */
    public static FacebookUser getCurrentFacebookUser() {
        return currentFacebookUser;
    }
}
