/*
 * Loads a studio's gym info and, if it is valid, four further data sets in parallel, storing them
 * in the CredentialsManager. It reports one combined result to LocationInfoViewDomainListener on
 * the Handler's thread. fetchStudioInformation checks the gym info, and getStudioDataFromMBO
 * starts four requests that each count down a shared latch once. waitForOtherThreads waits on that
 * latch, then posts the outcome. requestException, requestLogin and countdown are shared across
 * all callbacks, and any error takes priority over the user-validation signal.
 */
package com.weldaza.fma.domain.view;

import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.ClientAlert;
import com.weldaza.fma.model.GetClientModeTabResponse;
import com.weldaza.fma.model.GetLocationMBOSettingsResponse;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.GetStudioBillingInfoRequiredResponse;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.server.api.json.GetGymInfoRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientModeTabRequest;
import com.weldaza.fma.server.api.xml.AsyncGetLocationMBOSettingsSQLRequest;
import com.weldaza.fma.server.api.xml.AsyncGetLocationsRequest;
import com.weldaza.fma.server.api.xml.AsyncGetStudioBillingInfoRequiredRequest;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class LocationInfoViewDomain extends ViewDomain {

    private CredentialsManager credentialsManager;
    /**
     * Created without a Looper argument, so it binds to the constructing thread; results are
     * posted to that thread.
     */
    private Handler mHandler = new Handler();
    private LocationInfoViewDomainListener listener;

    /**
     * Failures are chained: each new ApplicationException takes the previous value as its cause.
     */
    private Exception requestException;
    /**
     * Set when a signed-in user moves to a studio with a different site id. It is reset at each
     * fetch and after being reported.
     */
    private boolean requestLogin;
    /**
     * Replaced for each fetch: zero when gym info fails, so the wait ends at once, and four for
     * the parallel requests.
     */
    private CountDownLatch countdown;

    private GetGymInfoRequest getGymInfoRequest;
    private AsyncGetLocationsRequest mAsyncGetLocationsRequest;
    private AsyncGetLocationMBOSettingsSQLRequest asyncGetLocationMBOSettingsSQLRequest;
    private AsyncGetClientModeTabRequest asyncGetClientModeTabRequest;
    private AsyncGetStudioBillingInfoRequiredRequest asyncGetStudioBillingInfoRequiredRequest;

    public LocationInfoViewDomain(CredentialsManager credentialsManager, LocationInfoViewDomainListener listener) {
        this.credentialsManager = credentialsManager;
        this.listener = listener;
        this.requestLogin = false;
    }

    @Override
    public void onPause() {
        if (getGymInfoRequest != null) {
            getGymInfoRequest.cancel();
        }

        if (asyncGetLocationMBOSettingsSQLRequest != null) {
            asyncGetLocationMBOSettingsSQLRequest.cancel();
        }

        if (asyncGetClientModeTabRequest != null) {
            asyncGetClientModeTabRequest.cancel();
        }

        if (asyncGetStudioBillingInfoRequiredRequest != null) {
            asyncGetStudioBillingInfoRequiredRequest.cancel();
        }

        if (mAsyncGetLocationsRequest != null) {
            mAsyncGetLocationsRequest.cancel();
        }
    }

    public void fetchStudioInformation(final String studioId) {
        Timber.d("Requesting Info for: %s", studioId);

        // Clears the previous fetch's outcome before starting a new one.
        requestLogin = false;
        requestException = null;

        if (getGymInfoRequest != null) {
            getGymInfoRequest.cancel();
        }

        final GymInfo actualGymInfo = credentialsManager.getGymInfo();
        // The current site id is captured before the request for comparison. With no stored gym
        // info it is "", so any returned site id differs.
        final String actualSiteID = actualGymInfo != null && actualGymInfo.getContact() != null && actualGymInfo.getContact().getSiteid() != null ?
                actualGymInfo.getContact().getSiteid() : "";

        getGymInfoRequest = new GetGymInfoRequest(studioId, credentialsManager, new Response.Listener<GymInfo>() {
            @Override
            public void onResponse(GymInfo response) {
                // A response counts as valid only when it has both a contact and a site id.
                boolean isValidResponse = response.getContact() != null && response.getContact().getSiteid() != null;

                if (isValidResponse) {
                    if (!credentialsManager.isAnonymousUser() &&
                            !response.getContact().getSiteid().equals(actualSiteID)) {
                        // requestLogin is set only when a listener exists; loading continues
                        // either way, and the flag only changes how the result is reported.
                        if (listener != null)
                            requestLogin = true;
                    }
                    getStudioDataFromMBO();
                } else {
                    requestException = new ApplicationException();
                    // A latch of zero makes the waiting thread report the error immediately.
                    countdown = new CountDownLatch(0);
                    waitForOtherThreads();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The Volley error is stored as is, not wrapped.
                requestException = error;
                countdown = new CountDownLatch(0);
                waitForOtherThreads();
            }
        });

        getGymInfoRequest.execute();
    }

    public void getStudioDataFromMBO() {
        // The latch count matches the four requests below and must exist before they start, since
        // their callbacks count it down. If three succeed and one fails, the count still reaches
        // zero and the error is reported.
        countdown = new CountDownLatch(4);
        getSettingsFromMBO();
        getMBOTabs();
        getMBOSiteClientAlerts();
        getLocations();
        waitForOtherThreads();
    }

    private void getLocations() {
        if (mAsyncGetLocationsRequest != null) {
            mAsyncGetLocationsRequest.cancel();
        }

        mAsyncGetLocationsRequest = new AsyncGetLocationsRequest(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Wraps the earlier failure as its cause. If settings and then locations fail, the
                // locations exception carries the settings one.
                requestException = new ApplicationException(error.getMessage(), requestException);
                countdown.countDown();
            }
        }, new Response.Listener<GetLocationsResponse>() {
            @Override
            public void onResponse(GetLocationsResponse response) {
                // Stores a new list, empty when the response has none, so the saved locations are
                // never null.
                ArrayList<Location> locations = new ArrayList<>();
                if (response.getLocations() != null) {
                    locations.addAll(response.getLocations());
                }
                credentialsManager.setLocations(locations);
                countdown.countDown();
            }
        });

        mAsyncGetLocationsRequest.execute();
    }

    private void getSettingsFromMBO() {
        if (asyncGetLocationMBOSettingsSQLRequest != null) {
            asyncGetLocationMBOSettingsSQLRequest.cancel();
        }

        asyncGetLocationMBOSettingsSQLRequest = new AsyncGetLocationMBOSettingsSQLRequest(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestException = new ApplicationException(error.getMessage(), requestException);
                countdown.countDown();
            }
        }, new Response.Listener<GetLocationMBOSettingsResponse>() {
            @Override
            public void onResponse(GetLocationMBOSettingsResponse response) {
                // The settings are stored exactly as returned.
                credentialsManager.setMBOSettings(response.getLocationSettings());
                countdown.countDown();
            }
        });

        asyncGetLocationMBOSettingsSQLRequest.execute();
    }

    private void getMBOTabs() {
        if (asyncGetClientModeTabRequest != null) {
            asyncGetClientModeTabRequest.cancel();
        }

        asyncGetClientModeTabRequest = new AsyncGetClientModeTabRequest(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestException = new ApplicationException(error.getMessage(), requestException);
                countdown.countDown();
            }
        }, new Response.Listener<GetClientModeTabResponse>() {
            @Override
            public void onResponse(GetClientModeTabResponse getClientModeTabResponse) {
                // The tabs are stored exactly as returned.
                credentialsManager.setScheduleTabs(getClientModeTabResponse.getMboTabs());
                countdown.countDown();
            }
        });

        asyncGetClientModeTabRequest.execute();
    }

    private void getMBOSiteClientAlerts() {
        if (asyncGetStudioBillingInfoRequiredRequest != null) {
            asyncGetStudioBillingInfoRequiredRequest.cancel();
        }

        asyncGetStudioBillingInfoRequiredRequest = new AsyncGetStudioBillingInfoRequiredRequest(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestException = new ApplicationException(error.getMessage(), requestException);
                countdown.countDown();
            }
        }, new Response.Listener<GetStudioBillingInfoRequiredResponse>() {
            @Override
            public void onResponse(GetStudioBillingInfoRequiredResponse response) {
                // Same as locations: a new list, empty when the response has no alerts.
                ArrayList<ClientAlert> clientAlerts = new ArrayList<>();
                if (response.getClientAlerts() != null) {
                    clientAlerts.addAll(response.getClientAlerts());
                }
                credentialsManager.setClientAlerts(clientAlerts);
                countdown.countDown();
            }
        });

        asyncGetStudioBillingInfoRequiredRequest.execute();
    }

    /**
     * The wait runs on a new thread so the calling thread is never blocked. After at most 10
     * seconds it reports; requests still unfinished then are reported as an error.
     */
    private void waitForOtherThreads() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // await returns false when ten seconds pass before the count reaches zero.
                    if (!countdown.await(10, TimeUnit.SECONDS)) {
                        requestException = new ApplicationException("Studio requests timed out", requestException);
                    }
                } catch (InterruptedException e) {
                    requestException = new ApplicationException(e.getMessage(), requestException);
                }
                // The outcome is handed back to the Handler's thread, so listener calls do not run
                // on the waiting thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Outcome priority: any error first, then the user-validation request,
                        // then plain success.
                        if (listener != null) {
                            if (requestException != null) {
                                listener.locationInfoRequestFinishedWithErrors(requestException);
                            } else if (requestLogin) {
                                listener.locationInfoRequestForUserValidation(credentialsManager);
                                // Cleared after reporting so the validation request fires only
                                // once per fetch.
                                requestLogin = false;
                            } else {
                                listener.locationInfoRequestFinished(credentialsManager);
                            }
                        }
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Exactly one of these three methods is called per completed fetch, and only when a listener
     * is set.
     */
    public interface LocationInfoViewDomainListener {
        void locationInfoRequestFinished(CredentialsManager credentialsManager);
        void locationInfoRequestFinishedWithErrors(Exception e);
        void locationInfoRequestForUserValidation(CredentialsManager credentialsManager);
    }
}
