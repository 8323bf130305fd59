/*
 * Turns each child of the WaitlistEntries list into a WaitlistEntry holding its own id and its
 * class id, and stores the list on a GetWaitlistEntriesResponse.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.WaitlistEntry;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Parses the answer into a GetWaitlistEntriesResponse.
 */
public class GetWaitlistEntriesResponseParser extends BaseMindBodyResponseParser<GetWaitlistEntriesResponse> {

    public static GetWaitlistEntriesResponseParser getParser() {
        return new GetWaitlistEntriesResponseParser();
    }

    @Override
    protected GetWaitlistEntriesResponse parseResult(Element result) throws ParseException {
        GetWaitlistEntriesResponse response = new GetWaitlistEntriesResponse();
        List<WaitlistEntry> entries = new ArrayList<>();
        for (Element entry : children(result, "WaitlistEntries")) {
            // Both ids are Integer objects, so a missing ID or ClassID becomes null rather than 0.
            entries.add(new WaitlistEntry(integer(entry, "ID"), integer(entry, "ClassID")));
        }
        response.setWaitlistEntries(entries);
        return response;
    }
}
