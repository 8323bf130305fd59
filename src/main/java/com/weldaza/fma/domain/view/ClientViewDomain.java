/*
 * Signs a client in against the server, either with a stored or typed username and password or
 * with a Facebook identity, and keeps the resulting client and credentials in the
 * CredentialsManager. The password path runs ValidateLogin, then onClientFetchComplete. The
 * Facebook path runs loginWithFacebook, which either reuses the current token or starts the SDK
 * login; that result comes back through onActivityResult, callbackManager and facebookCallback.
 * onFacebookTokenFetch then reads the user's id and name, loginWithFacebookUserID exchanges the id
 * for a client, and fetchSubscriberClient reloads it. onCreate must have registered
 * facebookCallback before the SDK login returns. Each request kind keeps at most one pending
 * request, which is cancelled when replaced and in onPause.
 */
package com.weldaza.fma.domain.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientFacebookIDResponse;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.model.ValidateLoginResponse;
import com.weldaza.fma.server.api.xml.AsyncGetClientsRequest;
import com.weldaza.fma.server.api.xml.AsyncLoginWithFacebookRequest;
import com.weldaza.fma.server.api.xml.AsyncValidateLoginRequest;

import java.util.ArrayList;

import org.json.JSONObject;

import timber.log.Timber;

public class ClientViewDomain extends ViewDomain {

	/**
	 * Set from the constructor argument; onResume replaces a null value with the shared instance.
	 */
	private CredentialsManager mCredentialsManager;
    /**
     * Only one of mActivity and mFragment is set, depending on the constructor used. It is the
     * context source and the host of the Facebook login screen.
     */
    private Activity mActivity;
    private Fragment mFragment;
    /**
     * Every call through this listener checks for null first, so a null listener simply silences
     * progress and results.
     */
    private ClientViewDomainListener mValidateClientListener;
    private ClientViewDomainFacebookListener clientViewDomainFacebookListener;
    /**
     * Holds at most one pending request of each kind, so a new call can cancel the previous one;
     * fields are nulled when their request completes.
     */
    private AsyncValidateLoginRequest asyncValidateLoginRequest;
    private AsyncLoginWithFacebookRequest asyncLoginWithFacebookRequest;
    private AsyncGetClientsRequest asyncGetClientsRequest;
    /**
     * Receives the SDK login result only if the host forwards onActivityResult here; it is paired
     * with facebookCallback in onCreate.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();

    /**
     * Shared setup for the two public constructors, which add the Activity or Fragment host.
     */
    private ClientViewDomain(CredentialsManager pCredentialsManager, ClientViewDomainListener pListener) {
        mCredentialsManager = pCredentialsManager;
        mValidateClientListener = pListener;
    }

    public ClientViewDomain(CredentialsManager pCredentialsManager, Fragment pFragment, ClientViewDomainListener pListener) {
        this(pCredentialsManager, pListener);
        mFragment = pFragment;
    }

    public ClientViewDomain(CredentialsManager pCredentialsManager, Activity pActivity, ClientViewDomainListener pListener) {
        this(pCredentialsManager, pListener);
        mActivity = pActivity;
    }

	@Override
	public void onResume() {
		super.onResume();
        if (mCredentialsManager == null)
            mCredentialsManager = CredentialsManager.getInstance();
	}

    /**
     * Password login is chosen only when both username and password are stored; a Facebook login
     * clears both, so re-validation then goes back to Facebook.
     */
    public void reValidateClient() {
        if (mCredentialsManager.getClientUsername() != null && mCredentialsManager.getClientPassword() != null) {
            ValidateLogin(mCredentialsManager.getClientUsername(), mCredentialsManager.getClientPassword());
        } else {
            loginWithFacebook();
        }
    }

    public void ValidateLogin(final String username, final String password) {

        // Cancels any earlier validation still pending before replacing it.
        if (asyncValidateLoginRequest != null) {
            asyncValidateLoginRequest.cancel();
        }

        asyncValidateLoginRequest = new AsyncValidateLoginRequest(username, password,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        onLoginError(volleyError);
                    }
                },
                new Response.Listener<ValidateLoginResponse>() {
                    @Override
                    public void onResponse(ValidateLoginResponse pValidateLoginResponse) {
                        asyncValidateLoginRequest = null;
                        // The typed username and password are passed on so they are stored only
                        // once the server returns an active client.
                        onClientFetchComplete(pValidateLoginResponse.getClient(), username, password);
                    }
                });

        // Called before execute so the listener can show progress before any response arrives.
        if (mValidateClientListener != null)
            mValidateClientListener.validationWillStart();

        asyncValidateLoginRequest.execute();
    }

    /**
     * Falls back in order: the host activity, then the fragment's activity, then the application
     * context.
     */
    private Context getContext() {
        return mActivity != null ? mActivity : (mFragment != null ? mFragment.getActivity()
                : Application.getInstance().getApplicationContext());
    }

    /**
     * An inactive client is reported with an error and nothing is stored. An active client is
     * saved along with the given credentials, then reported with a null exception.
     */
    private void onClientFetchComplete(Client mboClient, String username, String password) {
        if (mboClient.getInactive()) {
            if (mValidateClientListener != null)
                onSubscriberLoginError(mboClient, new ApplicationException(
                        getContext().getString(R.string.dialog_inactive_login_message)));
        } else {
            mCredentialsManager.setClient(mboClient);
            mCredentialsManager.setClientUsername(username);
            mCredentialsManager.setClientPassword(password);
            if (mValidateClientListener != null)
                mValidateClientListener.validationSubscriberFinished(mboClient, null);
        }
    }

    private void onSubscriberLoginError(Client client, Exception pException) {
        if (mValidateClientListener != null) {
            mValidateClientListener.validationSubscriberFinished(client, pException);
        }
    }

    /**
     * Shared error path for all three request kinds; it always clears the stored client.
     */
    private void onLoginError(VolleyError volleyError) {
        asyncValidateLoginRequest = null;
        mCredentialsManager.setClient(null);

        // Stays -1 when the error carries no network response. For example, a 500 response yields
        // an exception whose code string is "500".
        int status_code = -1;
        if (volleyError.networkResponse != null) {
            status_code = volleyError.networkResponse.statusCode;
        }

        Exception exception;
        if (status_code == AsyncValidateLoginRequest.INVALID_PASSWORD_STATUS_CODE) {
            exception = new ApplicationException(getContext().getString(R.string.dialog_invalid_login_message), volleyError);
        } else {
            exception = new ApplicationException(volleyError.getMessage(), volleyError, String.valueOf(status_code), volleyError.getMessage());
        }

        onSubscriberLoginError(null, exception);
    }

    /**
     * A current, unexpired token skips the login screen. Otherwise the SDK login starts with an
     * empty permission list, hosted by the activity if one is set, else by the fragment.
     */
    public void loginWithFacebook() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            onFacebookTokenFetch(accessToken);
        } else {
            if (mActivity != null)
                LoginManager.getInstance().logInWithPublishPermissions(
                        mActivity,
                        new ArrayList<String>());
            else
                LoginManager.getInstance().logInWithPublishPermissions(
                        mFragment,
                        new ArrayList<String>());
        }
    }

    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            onFacebookTokenFetch(loginResult.getAccessToken());
        }

        @Override
        public void onCancel() {
            // Cancelling only logs, so the listener is not called back.
            Timber.d("Facebook logged out...");
        }

        @Override
        public void onError(FacebookException error) {
            if (mValidateClientListener != null)
                mValidateClientListener.validationSubscriberFinished(null, error);
        }
    };

    private void onFacebookTokenFetch(AccessToken accessToken) {
        // This optional listener is set through setClientViewDomainFacebookListener and is
        // notified only here, before the Graph request.
        if (clientViewDomainFacebookListener != null)
            clientViewDomainFacebookListener.facebookLoginWillStart();
        Timber.d("Facebook logged in...");
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                        // A null JSON object is treated as a network failure and reported with no
                        // client.
                        if (jsonObject != null) {
                            loginWithFacebookUserID(jsonObject);
                        } else {
                            onSubscriberLoginError(null, new ApplicationException(getContext().getString(R.string.network_operation_error)));
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Only the id and name fields are requested; the id drives the server login, and the name
        // fills the invalid-user message.
        parameters.putString("fields", "id,name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void loginWithFacebookUserID(final JSONObject jsonObject) {
        if (asyncLoginWithFacebookRequest != null) {
            asyncLoginWithFacebookRequest.cancel();
        }

        final String facebookID = jsonObject.optString("id");

        asyncLoginWithFacebookRequest = new AsyncLoginWithFacebookRequest(facebookID,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        onLoginError(volleyError);
                    }
                },
                new Response.Listener<ClientFacebookIDResponse>() {
                    @Override
                    public void onResponse(ClientFacebookIDResponse response) {
                        Client client = null;
                        if (response.getClientFacebook() != null) {
                            client = response.getClientFacebook().getMBOClient();
                        }
                        // Success needs both the response's success flag and a client.
                        if (response.isSuccess() && client != null) {
                            if (client.getInactive()) {
                                Exception exception = new ApplicationException(
                                        getContext().getString(R.string.dialog_inactive_login_message));
                                if (mValidateClientListener != null)
                                    mValidateClientListener.validationSubscriberFinished(client, exception);
                            } else {
                                mCredentialsManager.setClient(client);
                                // Clears password credentials so reValidateClient takes the
                                // Facebook path next time.
                                mCredentialsManager.setClientUsername(null);
                                mCredentialsManager.setClientPassword(null);
                                // Reloads the full client by id; its response goes through
                                // onClientFetchComplete with the stored credentials, which are now
                                // null.
                                fetchSubscriberClient(client.getId());
                            }
                        } else {
                            // The failure message is formatted with the Facebook user's name.
                            onSubscriberLoginError(client, new ApplicationException(
                                    getContext().getString(R.string.dialog_invalid_facebook_user, jsonObject.optString("name"))));
                        }
                    }
                });

        if (mValidateClientListener != null)
            mValidateClientListener.validationWillStart();

        asyncLoginWithFacebookRequest.execute();
    }

    public void fetchSubscriberClient(String pClientId) {
        // Fetches without the getCCInfo option.
        fetchSubscriberClient(false, pClientId);
    }

    public void fetchSubscriberClient(boolean getCCInfo, String pClientId) {
        if (asyncGetClientsRequest != null) {
            asyncGetClientsRequest.cancel();
        }

        asyncGetClientsRequest = new AsyncGetClientsRequest(pClientId, getCCInfo,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        asyncGetClientsRequest = null;
                        onLoginError(volleyError);
                    }
                },
                new Response.Listener<GetClientsResponse>() {
                    @Override
                    public void onResponse(GetClientsResponse response) {
                        asyncGetClientsRequest = null;
                        // Re-saves whatever credentials are stored at that moment, because
                        // onClientFetchComplete writes them back.
                        onClientFetchComplete(response.getClient(),
                                mCredentialsManager.getClientUsername(), mCredentialsManager.getClientPassword());
                    }
                });

        asyncGetClientsRequest.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Links the SDK login result to facebookCallback; it must run before loginWithFacebook can
        // show the login screen.
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host's onActivityResult, or facebookCallback never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Cancels and clears every pending request so the next call starts fresh.
     */
    @Override
    public void onPause() {
        if (asyncValidateLoginRequest != null) {
            asyncValidateLoginRequest.cancel();
            asyncValidateLoginRequest = null;
        }

        if (asyncLoginWithFacebookRequest != null) {
            asyncLoginWithFacebookRequest.cancel();
            asyncLoginWithFacebookRequest = null;
        }

        if (asyncGetClientsRequest != null) {
            asyncGetClientsRequest.cancel();
            asyncGetClientsRequest = null;
        }
    }

    public void setClientViewDomainFacebookListener(ClientViewDomainFacebookListener clientViewDomainFacebookListener) {
        this.clientViewDomainFacebookListener = clientViewDomainFacebookListener;
    }

    public interface ClientViewDomainFacebookListener {
        void facebookLoginWillStart();
    }

    /**
     * validationSubscriberFinished gets a null exception on success. On failure the client may be
     * null, or it may be the inactive or rejected client.
     */
    public interface ClientViewDomainListener {
		void validationWillStart();
		void validationSubscriberFinished(Client client, Exception pException);
	}
}
