/*
 * Checks three Engage calls against the stub. CheckUserRequest must answer true for an enabled
 * owner and false for a disabled one. GetGymInfoRequest must store a known studio's info in
 * CredentialsManager and fail with 404 for an unknown one. GCMHelper must post a device
 * registration that the stub records.
 */
package com.weldaza.fma.server.api.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.weldaza.fma.Application;
import com.weldaza.fma.StubServerTestBase;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.util.GCMHelper;

import org.json.JSONObject;
import org.junit.Test;

public class EngageRequestsTest extends StubServerTestBase {

    private Boolean checkUser(String owner) throws InterruptedException {
        Answer<Boolean> answer = new Answer<>();
        new CheckUserRequest(owner, Application.APP_VERSION_NUMBER, answer, answer).execute();
        // Returns only the Boolean response, which stays null if the call ended in an error.
        return answer.await().response;
    }

    @Test
    public void checkUserAnswersWhetherTheApiUserIsEnabled() throws Exception {
        assertTrue(checkUser(ApplicationConstants.OWNER_ID));
        assertFalse(checkUser("owner-disabled"));
    }

    @Test
    public void gymInfoIsStoredAndAnUnknownStudioIsAnError() throws Exception {
        CredentialsManager credentialsManager = CredentialsManager.getInstance();
        Answer<GymInfo> answer = new Answer<>();
        new GetGymInfoRequest("102", credentialsManager, answer, answer).execute();
        answer.await();
        GymInfo stored = credentialsManager.getGymInfo();
        // Studio 102 has its own site -98 and settings, so the stored info can only have come from
        // this request.
        assertEquals("-98", stored.getContact().getSiteid());
        assertEquals(3, (int) stored.getSettings().getClassesDaysAhead());
        assertTrue(stored.getSettings().getHideCanceledClasses());
        assertTrue(stored.getSettings().getShowWorkshopsInClassesTab());

        // Cleared first, so the null check below shows that the failed request stored nothing.
        credentialsManager.setGymInfo(null);
        Answer<GymInfo> unknown = new Answer<>();
        new GetGymInfoRequest("999", credentialsManager, unknown, unknown).execute();
        assertEquals(404, unknown.await().error.networkResponse.statusCode);
        assertNull(credentialsManager.getGymInfo());
    }

    @Test
    public void deviceRegistrationReachesTheServer() throws Exception {
        GCMHelper.registerDevice(Application.getInstance(), "100", false);
        // The registration runs without a listener here, so the test waits until the stub has
        // recorded exactly one device.
        await(() -> server.devices().length() == 1);
        JSONObject registration = server.devices().getJSONObject(0);
        // The posted token must equal what GoogleCloudMessaging's register returns in the test
        // environment, and the client id must be the one passed in.
        assertEquals(GoogleCloudMessaging.getInstance(Application.getInstance()).register(), registration.getString("token"));
        assertEquals("100", registration.getString("clientId"));
        assertNotNull(registration.getString("ownerId"));
    }
}
