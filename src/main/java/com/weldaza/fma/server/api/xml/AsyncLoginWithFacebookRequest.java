/*
 * Posts a Facebook id to the client service and parses the client, if any, that the site links to
 * it.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.ClientFacebookIDResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.ClientFacebookIDResponseParser;

/**
 * Fetches the client linked to a Facebook id. A non-success result goes to the listener, which
 * names the Facebook user when no client is linked.
 */
public class AsyncLoginWithFacebookRequest extends SOAPServerRequestAbstract<SoapMessageBuilder.LoginWithFacebookParam, ClientFacebookIDResponse> {

    public AsyncLoginWithFacebookRequest(String facebookId, Response.ErrorListener errorListener, Response.Listener<ClientFacebookIDResponse> successListener) {
        // The Facebook id travels in the param and is placed into the envelope when the body is
        // built.
        super("/0_5/ClientService.asmx", new SoapMessageBuilder.LoginWithFacebookParam(facebookId), errorListener, successListener);
        // Explicitly off, so the result stays a ClientFacebookIDResponse, and the listener can
        // read its status and fields instead of receiving a VolleyError.
        setThrowExceptionIfNoSuccess(false);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCreds, SoapMessageBuilder.LoginWithFacebookParam param) {
        return SoapMessageBuilder.buildLoginWithFacebookSoapMessage(gymCreds, param);
    }

    @Override
    protected BaseMindBodyResponseParser<ClientFacebookIDResponse> getXmlParser() {
        return ClientFacebookIDResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        // Sent by the base class as the SOAPAction header.
        return "http://clients.mindbodyonline.com/api/0_5/LoginWithFacebook";
    }

}
