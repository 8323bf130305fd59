/*
 * Fetches a client's details from the SOAP ClientService, with stored credit card data requested
 * or not through retrieveStoredCC. The constructor wraps both values in a GetClientsParam for the
 * base class. The overrides give the base class the message body, the SOAPAction value and the
 * reply parser, and a reply that does not report success is set to raise an exception.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetClientsResponseParser;

/**
 * A class to asynchronously fetch client information
 */
public class AsyncGetClientsRequest extends SOAPServerRequestAbstract<SoapMessageBuilder.GetClientsParam, GetClientsResponse> {

    /**
     * Constructor for client info response
     */
    public AsyncGetClientsRequest(String clientId, boolean retrieveStoredCC, Response.ErrorListener errorListener, Response.Listener<GetClientsResponse> successListener) {
        // Only a single client id is sent, although the operation name is plural.
        super("/0_5/ClientService.asmx", new SoapMessageBuilder.GetClientsParam(clientId, retrieveStoredCC), errorListener, successListener);
        setThrowExceptionIfNoSuccess(true);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCreds, SoapMessageBuilder.GetClientsParam param) {
        // The message builder combines the base class's gym credentials with the client id and
        // card flag.
        return SoapMessageBuilder.buildGetClientsSoapMessage(gymCreds, param);
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.mindbodyonline.com/api/0_5/GetClients";
    }

    @Override
    protected BaseMindBodyResponseParser<GetClientsResponse> getXmlParser() {
        // The parser is fetched from GetClientsResponseParser.getParser() on each call.
        return GetClientsResponseParser.getParser();
    }

}
