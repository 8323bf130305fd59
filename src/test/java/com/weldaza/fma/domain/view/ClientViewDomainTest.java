/*
 * Tests ClientViewDomain's logins against the stub server, with the test class itself as the
 * domain's listener. setUp makes site -99 current, builds an activity, and creates and starts the
 * domain. Each test starts a call and runs the main looper until validationSubscriberFinished sets
 * finished. It then checks the reported client or exception and what CredentialsManager stored. A
 * test that makes a second call clears finished first, or the second wait would return at once.
 */
package com.weldaza.fma.domain.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.weldaza.fma.R;
import com.weldaza.fma.StubServerTestBase;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Client;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ClientViewDomainTest extends StubServerTestBase implements ClientViewDomain.ClientViewDomainListener {

    private CredentialsManager credentialsManager;
    private Activity activity;
    private ClientViewDomain domain;
    /**
     * Set by the listener callbacks: started and finished flag the two reports, while client and
     * exception keep the last result.
     */
    private boolean started;
    private boolean finished;
    private Client client;
    private Exception exception;

    @Before
    public void setUp() {
        useSite("-99");
        credentialsManager = CredentialsManager.getInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        domain = new ClientViewDomain(credentialsManager, activity, this);
        // onCreate is called by hand with no saved state, as the activity would before any login.
        domain.onCreate(null);
    }

    @After
    public void clearToken() {
        // The current Facebook token is static, so it is cleared to keep one test's token out of
        // the next.
        AccessToken.setCurrentAccessToken(null);
    }

    @Override
    public void validationWillStart() {
        started = true;
    }

    @Override
    public void validationSubscriberFinished(Client client, Exception exception) {
        this.finished = true;
        this.client = client;
        this.exception = exception;
    }

    private void awaitFinished() throws InterruptedException {
        // finished is set only by a callback delivered on the main looper, which await keeps
        // idling.
        await(() -> finished);
    }

    @Test
    public void validateLoginStoresTheClientAndCredentials() throws Exception {
        domain.ValidateLogin("jane", "secret");
        awaitFinished();
        // validationWillStart must have been reported by the time the call finishes.
        assertTrue(started);
        assertNull(exception);
        assertEquals("100", client.getId());
        // A successful login stores the client's id, username and password in the credentials
        // manager.
        assertEquals("100", credentialsManager.getClientId());
        assertEquals("jane", credentialsManager.getClientUsername());
        assertEquals("secret", credentialsManager.getClientPassword());
    }

    @Test
    public void wrongPasswordAndInactiveClientAreRefused() throws Exception {
        domain.ValidateLogin("jane", "nope");
        awaitFinished();
        assertEquals(activity.getString(R.string.dialog_invalid_login_message), exception.getMessage());
        assertNull(credentialsManager.getClient());

        finished = false;
        domain.ValidateLogin("old", "old");
        awaitFinished();
        assertEquals(activity.getString(R.string.dialog_inactive_login_message), exception.getMessage());
        // The inactive client is still reported to the listener, but neither it nor its username
        // is stored.
        assertEquals("300", client.getId());
        assertNull(credentialsManager.getClient());
        assertNull(credentialsManager.getClientUsername());
    }

    @Test
    public void facebookLoginReachesTheLinkedClient() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("fb-100", "Jane Doe", new Date(System.currentTimeMillis() + 3600000)));
        // A username left from an earlier login must be cleared by the Facebook login, as the last
        // assertion checks.
        credentialsManager.setClientUsername("someone");
        domain.loginWithFacebook();
        awaitFinished();
        assertNull(exception);
        assertEquals("100", client.getId());
        assertEquals("100", credentialsManager.getClientId());
        assertNull(credentialsManager.getClientUsername());
    }

    @Test
    public void facebookUserWithoutClientOrTokenIsAnError() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("fb-999", "Max Mustermann", new Date(System.currentTimeMillis() + 3600000)));
        domain.loginWithFacebook();
        awaitFinished();
        // The error message names the Facebook user, formatted into the string resource.
        assertEquals(activity.getString(R.string.dialog_invalid_facebook_user, "Max Mustermann"), exception.getMessage());

        finished = false;
        AccessToken.setCurrentAccessToken(null);
        domain.loginWithFacebook();
        awaitFinished();
        // With no current token the call still finishes, reporting a FacebookException.
        assertTrue(exception instanceof FacebookException);
    }

    @Test
    public void reValidateClientTakesTheStoredPassword() throws Exception {
        // reValidateClient uses the stored username and password; this pair gives client 200.
        credentialsManager.setClientUsername("john");
        credentialsManager.setClientPassword("hunter2");
        domain.reValidateClient();
        awaitFinished();
        assertNull(exception);
        assertEquals("200", credentialsManager.getClientId());
    }

    @Test
    public void fetchSubscriberClientBringsTheCardOnFile() throws Exception {
        // For the same client 100, only the boolean argument changes the stored card-on-file flag,
        // from true to false.
        domain.fetchSubscriberClient(true, "100");
        awaitFinished();
        assertTrue(credentialsManager.isClientCreditCardOnFile());

        finished = false;
        domain.fetchSubscriberClient(false, "100");
        awaitFinished();
        assertFalse(credentialsManager.isClientCreditCardOnFile());
    }
}
