package com.weldaza.fma;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.server.utils.ApiCallUtils;
import com.weldaza.fma.server.utils.Endpoint;
import com.weldaza.fma.stub.StubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts a fresh stub server for each test and points the app at it, as a run does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTestBase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        Endpoint.MOCK.soap = server.getUrl();
        Endpoint.MOCK.engage = server.getUrl();
        ApiCallUtils.setEndpoint(Endpoint.MOCK);
        // The queue of an earlier test's application is replaced by one of this test's.
        ApiCallUtils.getInstance().initializeVolleyRequestQueueWithContext(Application.getInstance());
    }

    @After
    public void stopServer() {
        ApiCallUtils.getInstance().getRequestQueue().stop();
        server.stop();
    }

    /**
     * Makes the stub's gym 101 (site -99) the current gym, as the start-up chain does.
     */
    protected static void useSite(String siteId) {
        CredentialsManager.getInstance().setGymInfo(new GymInfo("101", new Contact("Downtown Fitness", siteId, "1"),
                new GymSettings(true, false, 7, false)));
    }

    /**
     * Collects a request's answer.
     */
    public static class Answer<T> implements Response.Listener<T>, Response.ErrorListener {
        public T response;
        public VolleyError error;

        @Override
        public void onResponse(T response) {
            this.response = response;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            this.error = error;
        }

        public Answer<T> await() throws InterruptedException {
            StubServerTestBase.await(() -> response != null || error != null);
            return this;
        }
    }

    /**
     * Runs the main looper, where Volley answers and animations play, until the condition holds (10 s at most).
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }
}
