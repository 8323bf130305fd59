/*
 * Posts a username and password to the client service and parses the matching client, delivering
 * it only when the server reports success.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.ValidateLoginResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.ValidateLoginResponseParser;

/**
 * Checks a client's username and password and fetches the client.
 */
public class AsyncValidateLoginRequest extends SOAPServerRequestAbstract<SoapMessageBuilder.ValidateLoginParam, ValidateLoginResponse> {

    /**
     * The HTTP status the server answers a wrong username or password with.
     */
    public static final int INVALID_PASSWORD_STATUS_CODE = 401;

    public AsyncValidateLoginRequest(String username, String password, Response.ErrorListener errorListener, Response.Listener<ValidateLoginResponse> successListener) {
        // Both credentials go into the param and are written into the envelope when the body is
        // built.
        super("/0_5/ClientService.asmx", new SoapMessageBuilder.ValidateLoginParam(username, password), errorListener, successListener);
        // With the flag on, a rejected login that still parses arrives at the error listener as a
        // VolleyError with the merged messages. An HTTP error status such as 401 is raised by
        // Volley's network layer before any parsing happens.
        setThrowExceptionIfNoSuccess(true);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCreds, SoapMessageBuilder.ValidateLoginParam param) {
        return SoapMessageBuilder.buildValidateLoginSoapMessage(gymCreds, param);
    }

    @Override
    protected BaseMindBodyResponseParser<ValidateLoginResponse> getXmlParser() {
        return ValidateLoginResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.mindbodyonline.com/api/0_5/ValidateLogin";
    }

}
