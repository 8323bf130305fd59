/*
 * Reads the SubsInRed flag from the Settings element of the Result into a
 * GetLocationMBOSettingsResponse.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetLocationMBOSettingsResponse;
import com.weldaza.fma.model.LocationMBOSettings;

import java.text.ParseException;

import org.w3c.dom.Element;

/**
 * Parses the answer into a GetLocationMBOSettingsResponse.
 */
public class GetLocationMBOSettingsResponseParser extends BaseMindBodyResponseParser<GetLocationMBOSettingsResponse> {

    public static GetLocationMBOSettingsResponseParser getParser() {
        return new GetLocationMBOSettingsResponseParser();
    }

    @Override
    protected GetLocationMBOSettingsResponse parseResult(Element result) throws ParseException {
        GetLocationMBOSettingsResponse response = new GetLocationMBOSettingsResponse();
        Element settings = child(result, "Settings");
        // Without Settings nothing is set. With it, a missing SubsInRed or any text other than
        // true reads as false.
        if (settings != null) {
            response.setLocationSettings(new LocationMBOSettings(bool(settings, "SubsInRed")));
        }
        return response;
    }
}
