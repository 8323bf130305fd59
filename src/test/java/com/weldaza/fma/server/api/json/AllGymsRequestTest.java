package com.weldaza.fma.server.api.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.weldaza.fma.StubServerTestBase;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.InitResponse;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class AllGymsRequestTest extends StubServerTestBase {

    private final AtomicReference<InitResponse> response = new AtomicReference<>();
    private final AtomicReference<VolleyError> error = new AtomicReference<>();

    private void request(String owner) throws InterruptedException {
        new AllGymsRequest(owner, response::set, error::set).execute();
        await(() -> response.get() != null || error.get() != null);
    }

    @Test
    public void statusFollowsTheNumberOfGyms() throws Exception {
        request("owner-one-gym");
        assertEquals(InitResponse.Status.HAS_EXACTLY_A_GYM, response.get().getStatus());
        assertEquals("101", response.get().getGyms().get(0).getId());
        assertEquals("Downtown Fitness", response.get().getGyms().get(0).getStudio());

        response.set(null);
        request(ApplicationConstants.OWNER_ID);
        assertEquals(InitResponse.Status.HAS_MANY_GYMS, response.get().getStatus());
        assertEquals(3, response.get().getGyms().size());

        response.set(null);
        request("owner-no-gyms");
        assertEquals(InitResponse.Status.NO_GYMS_AVAILABLE, response.get().getStatus());
        assertNull(response.get().getGyms());
    }

    @Test
    public void errorEntryReachesTheErrorListenerAsParseError() throws Exception {
        request("owner-locked");
        assertNull(response.get());
        assertTrue(error.get() instanceof ParseError);
    }
}
