/*
 * Reads the Client element of the Result, if any, into a ClientFacebookIDResponse, wrapped in its
 * ClientFacebook holder.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClientFacebookIDResponse;

import java.text.ParseException;

import org.w3c.dom.Element;

/**
 * Parses the answer into a ClientFacebookIDResponse.
 */
public class ClientFacebookIDResponseParser extends BaseMindBodyResponseParser<ClientFacebookIDResponse> {

    public static ClientFacebookIDResponseParser getParser() {
        return new ClientFacebookIDResponseParser();
    }

    @Override
    protected ClientFacebookIDResponse parseResult(Element result) throws ParseException {
        ClientFacebookIDResponse response = new ClientFacebookIDResponse();
        Element client = child(result, "Client");
        // When Client is missing the setter is skipped, so the response keeps its own initial
        // value instead of a wrapper around null.
        if (client != null) {
            response.setClientFacebook(new ClientFacebookIDResponse.ClientFacebook(client(client)));
        }
        return response;
    }
}
