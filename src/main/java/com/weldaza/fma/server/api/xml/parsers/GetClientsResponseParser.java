/*
 * Sets the Result's Client element, read by the shared client reader, on a GetClientsResponse.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetClientsResponse;

import java.text.ParseException;

import org.w3c.dom.Element;

/**
 * Parses the answer into a GetClientsResponse.
 */
public class GetClientsResponseParser extends BaseMindBodyResponseParser<GetClientsResponse> {

    public static GetClientsResponseParser getParser() {
        return new GetClientsResponseParser();
    }

    @Override
    protected GetClientsResponse parseResult(Element result) throws ParseException {
        GetClientsResponse response = new GetClientsResponse();
        // child may return null, and client passes that through, so a missing Client sets null.
        response.setClient(client(child(result, "Client")));
        return response;
    }
}
