/*
 * Posts a request with no parameters to the site service and parses the site's schedule tabs.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClientModeTabResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetClientModeTabResponseParser;

/**
 * Fetches the site's schedule tabs with their program ids.
 */
public class AsyncGetClientModeTabRequest extends SOAPServerRequestAbstract<Void, GetClientModeTabResponse> {

    public AsyncGetClientModeTabRequest(Response.ErrorListener errorListener, Response.Listener<GetClientModeTabResponse> successListener) {
        // No param is needed, so null is passed and the envelope is built from the credentials
        // alone.
        super("/0_5/SiteService.asmx", null, errorListener, successListener);
        // A non-success result goes to the error listener as a VolleyError with the merged
        // messages, so the success listener only sees successes.
        setThrowExceptionIfNoSuccess(true);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCreds, Void param) {
        return SoapMessageBuilder.buildGetClientModeTabsSoapMessage(gymCreds);
    }

    @Override
    protected BaseMindBodyResponseParser<GetClientModeTabResponse> getXmlParser() {
        return GetClientModeTabResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        // Sent by the base class as the SOAPAction header.
        return "http://clients.mindbodyonline.com/api/0_5/GetClientModeTabs";
    }

}
