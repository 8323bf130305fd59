/*
 * Reads the Result's Client element into a ValidateLoginResponse, null when absent. Whether the
 * login succeeded is left to the status the base class sets.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ValidateLoginResponse;

import java.text.ParseException;

import org.w3c.dom.Element;

/**
 * Parses the answer into a ValidateLoginResponse.
 */
public class ValidateLoginResponseParser extends BaseMindBodyResponseParser<ValidateLoginResponse> {

    public static ValidateLoginResponseParser getParser() {
        return new ValidateLoginResponseParser();
    }

    @Override
    protected ValidateLoginResponse parseResult(Element result) throws ParseException {
        ValidateLoginResponse response = new ValidateLoginResponse();
        response.setClient(client(child(result, "Client")));
        return response;
    }
}
