/*
 * Posts a request with no parameters to the site service and parses the list of the site's
 * locations.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetLocationsResponseParser;

/**
 * Fetches the site's locations.
 */
public class AsyncGetLocationsRequest extends SOAPServerRequestAbstract<Void, GetLocationsResponse> {

    public AsyncGetLocationsRequest(Response.ErrorListener errorListener, Response.Listener<GetLocationsResponse> successListener) {
        // The param is null, since the envelope needs only the credentials and their site id.
        super("/0_5/SiteService.asmx", null, errorListener, successListener);
        // Failures that the server reports arrive at the error listener, never at the success
        // listener.
        setThrowExceptionIfNoSuccess(true);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCreds, Void param) {
        return SoapMessageBuilder.buildGetLocationsSoapMessage(gymCreds);
    }

    @Override
    protected BaseMindBodyResponseParser<GetLocationsResponse> getXmlParser() {
        return GetLocationsResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        // Passed to the base class's getHeaders as the SOAPAction value.
        return "http://clients.mindbodyonline.com/api/0_5/GetLocations";
    }

}
