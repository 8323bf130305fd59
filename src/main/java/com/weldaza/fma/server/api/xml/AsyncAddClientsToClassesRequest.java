/*
 * Asks the SOAP ClassService to book a client into several classes, optionally on the wait list
 * and with an email sent. The constructor packs the arguments into an AddClientsToClassesParam for
 * the base class. The three overrides supply the message body built from gym credentials, the
 * SOAPAction value and the parser for the reply.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.AddClientsToClassesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;

public class AsyncAddClientsToClassesRequest extends SOAPServerRequestAbstract<SoapMessageBuilder.AddClientsToClassesParam, AddClientsToClassesResponse> {

    public AsyncAddClientsToClassesRequest(String clientId, Integer[] classIds, boolean addToWaitList, boolean sendEmail,
                                           Response.ErrorListener errorListener, Response.Listener<AddClientsToClassesResponse> successListener) {
        super("/0_5/ClassService.asmx", new SoapMessageBuilder.AddClientsToClassesParam(clientId, classIds, addToWaitList, sendEmail), errorListener, successListener);
        // Set to false here, while the other SOAP requests shown set it to true.
        super.setThrowExceptionIfNoSuccess(false);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCreds, SoapMessageBuilder.AddClientsToClassesParam param) {
        return SoapMessageBuilder.buildAddClientsToClassesSoapMessage(gymCreds, param);
    }

    @Override
    protected BaseMindBodyResponseParser<AddClientsToClassesResponse> getXmlParser() {
        return AddClientsToClassesResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        // The action must name the same operation the message body encodes, on the service path
        // given in the constructor.
        return "http://clients.mindbodyonline.com/api/0_5/AddClientsToClasses";
    }

}
