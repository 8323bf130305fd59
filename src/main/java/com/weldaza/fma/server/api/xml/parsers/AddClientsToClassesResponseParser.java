/*
 * Builds an AddClientsToClassesResponse from the Result element by reusing the base class's
 * classes reader. The base parse method adds status, error code and messages afterwards.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.AddClientsToClassesResponse;

import java.text.ParseException;

import org.w3c.dom.Element;

/**
 * Parses the answer into a AddClientsToClassesResponse.
 */
public class AddClientsToClassesResponseParser extends BaseMindBodyResponseParser<AddClientsToClassesResponse> {

    /**
     * Returns a fresh instance on each call; the parser holds no state.
     */
    public static AddClientsToClassesResponseParser getParser() {
        return new AddClientsToClassesResponseParser();
    }

    @Override
    protected AddClientsToClassesResponse parseResult(Element result) throws ParseException {
        AddClientsToClassesResponse response = new AddClientsToClassesResponse();
        response.setClasses(classes(result));
        return response;
    }
}
