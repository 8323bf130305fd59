/*
 * Runs AllGymsRequest for owner ids the stub server knows. It checks the InitResponse status
 * derived from how many gyms come back: exactly one, several or none.
 */
package com.weldaza.fma.server.api.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.ParseError;
import com.weldaza.fma.StubServerTestBase;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.InitResponse;

import org.junit.Test;

public class AllGymsRequestTest extends StubServerTestBase {

    /**
     * One Answer serves as both listeners, and await blocks until either of them has been called.
     */
    private Answer<InitResponse> request(String owner) throws InterruptedException {
        Answer<InitResponse> answer = new Answer<>();
        new AllGymsRequest(owner, answer, answer).execute();
        return answer.await();
    }

    @Test
    public void statusFollowsTheNumberOfGyms() throws Exception {
        InitResponse one = request("owner-one-gym").response;
        assertEquals(InitResponse.Status.HAS_EXACTLY_A_GYM, one.getStatus());
        assertEquals("101", one.getGyms().get(0).getId());
        assertEquals("Downtown Fitness", one.getGyms().get(0).getStudio());

        InitResponse many = request(ApplicationConstants.OWNER_ID).response;
        assertEquals(InitResponse.Status.HAS_MANY_GYMS, many.getStatus());
        assertEquals(3, many.getGyms().size());

        // With no gyms the list is null, not empty.
        InitResponse none = request("owner-no-gyms").response;
        assertEquals(InitResponse.Status.NO_GYMS_AVAILABLE, none.getStatus());
        assertNull(none.getGyms());
    }

    @Test
    public void errorEntryReachesTheErrorListenerAsParseError() throws Exception {
        // An owner the stub answers with an error entry yields a ParseError and no response.
        Answer<InitResponse> answer = request("owner-locked");
        assertNull(answer.response);
        assertTrue(answer.error instanceof ParseError);
    }
}
