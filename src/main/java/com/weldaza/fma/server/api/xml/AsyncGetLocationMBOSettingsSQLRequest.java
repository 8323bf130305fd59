/*
 * Posts a request with no parameters to the site service and parses the site settings that shape
 * the class lists, such as showing substitutes in red.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetLocationMBOSettingsResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetLocationMBOSettingsResponseParser;

/**
 * Fetches the site's settings for the class lists.
 */
public class AsyncGetLocationMBOSettingsSQLRequest extends SOAPServerRequestAbstract<Void, GetLocationMBOSettingsResponse> {

    public AsyncGetLocationMBOSettingsSQLRequest(Response.ErrorListener errorListener, Response.Listener<GetLocationMBOSettingsResponse> successListener) {
        // The request has no parameters, so param is null and buildSoapMessage ignores it.
        super("/0_5/SiteService.asmx", null, errorListener, successListener);
        // With the flag on, a non-success answer reaches the error listener, carrying the merged
        // error messages, instead of the success listener.
        setThrowExceptionIfNoSuccess(true);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCreds, Void param) {
        return SoapMessageBuilder.buildGetLocationMBOSettingsSoapMessage(gymCreds);
    }

    @Override
    protected BaseMindBodyResponseParser<GetLocationMBOSettingsResponse> getXmlParser() {
        return GetLocationMBOSettingsResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        // The base class sends this value as the SOAPAction header.
        return "http://clients.mindbodyonline.com/api/0_5/GetLocationMBOSettings";
    }

}
