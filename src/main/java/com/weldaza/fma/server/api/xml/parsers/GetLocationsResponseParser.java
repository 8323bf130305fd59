/*
 * Turns each child of the Locations list into a Location holding its id, name and coordinates, and
 * stores the list on a GetLocationsResponse.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.Location;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Parses the answer into a GetLocationsResponse.
 */
public class GetLocationsResponseParser extends BaseMindBodyResponseParser<GetLocationsResponse> {

    public static GetLocationsResponseParser getParser() {
        return new GetLocationsResponseParser();
    }

    @Override
    protected GetLocationsResponse parseResult(Element result) throws ParseException {
        GetLocationsResponse response = new GetLocationsResponse();
        List<Location> locations = new ArrayList<>();
        for (Element location : children(result, "Locations")) {
            // Latitude and Longitude become null when missing and throw NumberFormatException when
            // not numeric, which ends the whole parse.
            locations.add(new Location(integer(location, "ID"), text(location, "Name"),
                    decimal(location, "Latitude"), decimal(location, "Longitude")));
        }
        response.setLocations(locations);
        return response;
    }
}
