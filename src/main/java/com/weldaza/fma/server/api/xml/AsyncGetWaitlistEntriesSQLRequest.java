/*
 * Posts one client's id to the class service and parses that client's waiting list entries, each
 * naming the class it belongs to.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetWaitlistEntriesResponseParser;

/**
 * Fetches the client's waiting list entries.
 */
public class AsyncGetWaitlistEntriesSQLRequest extends SOAPServerRequestAbstract<SoapMessageBuilder.GetWaitlistEntriesParam, GetWaitlistEntriesResponse> {

    public AsyncGetWaitlistEntriesSQLRequest(String clientId, Response.ErrorListener errorListener, Response.Listener<GetWaitlistEntriesResponse> successListener) {
        // The client id is wrapped in the param at construction and read only when the body is
        // built.
        super("/0_5/ClassService.asmx", new SoapMessageBuilder.GetWaitlistEntriesParam(clientId), errorListener, successListener);
        // With the flag on, only successful results reach the success listener; others arrive as a
        // VolleyError with the merged messages.
        setThrowExceptionIfNoSuccess(true);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCreds, SoapMessageBuilder.GetWaitlistEntriesParam param) {
        return SoapMessageBuilder.buildGetWaitlistEntriesSoapMessage(gymCreds, param);
    }

    @Override
    protected BaseMindBodyResponseParser<GetWaitlistEntriesResponse> getXmlParser() {
        return GetWaitlistEntriesResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        // Sent as the SOAPAction header by the base class.
        return "http://clients.mindbodyonline.com/api/0_5/GetWaitlistEntries";
    }

}
