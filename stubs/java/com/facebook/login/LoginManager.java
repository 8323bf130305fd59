package com.facebook.login;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's login manager (a sign-in service): no Facebook screen opens;
 * a login succeeds with the current token when a run or test has set a valid one, and reports
 * an error to the registered callback otherwise.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithPublishPermissions(Fragment fragment, Collection<String> permissions) {
        logIn();
    }

    private void logIn() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (callback == null) {
            return;
        }
        if (token != null && !token.isExpired()) {
            callback.onSuccess(new LoginResult(token));
        } else {
            callback.onError(new FacebookException("Facebook login is not available"));
        }
    }
}
