/*
 * Posts a request with no parameters to the site service and parses the client alerts it returns.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetStudioBillingInfoRequiredResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetStudioBillingInfoRequiredResponseParser;

/**
 * Fetches the site's client alerts that ask for billing information.
 */
public class AsyncGetStudioBillingInfoRequiredRequest extends SOAPServerRequestAbstract<Void, GetStudioBillingInfoRequiredResponse> {

    public AsyncGetStudioBillingInfoRequiredRequest(Response.ErrorListener errorListener, Response.Listener<GetStudioBillingInfoRequiredResponse> successListener) {
        // There are no parameters, so null is passed as param and only the credentials go into the
        // envelope.
        super("/0_5/SiteService.asmx", null, errorListener, successListener);
        // A response whose status is not a success becomes a VolleyError with the merged messages
        // for the error listener.
        setThrowExceptionIfNoSuccess(true);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCreds, Void param) {
        // gymCreds carries the site id read from the stored gym info when the body is built.
        return SoapMessageBuilder.buildGetStudioBillingInfoRequiredSoapMessage(gymCreds);
    }

    @Override
    protected BaseMindBodyResponseParser<GetStudioBillingInfoRequiredResponse> getXmlParser() {
        return GetStudioBillingInfoRequiredResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        // Used by the base class as the SOAPAction header of the POST.
        return "http://clients.mindbodyonline.com/api/0_5/GetStudioBillingInfoRequired";
    }

}
