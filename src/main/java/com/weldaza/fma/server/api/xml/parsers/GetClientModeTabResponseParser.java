/*
 * Turns each child of the Tabs list into an MBOTab with its id, name and program id text, and
 * stores the list on a GetClientModeTabResponse.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetClientModeTabResponse;
import com.weldaza.fma.model.MBOTab;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Parses the answer into a GetClientModeTabResponse.
 */
public class GetClientModeTabResponseParser extends BaseMindBodyResponseParser<GetClientModeTabResponse> {

    public static GetClientModeTabResponseParser getParser() {
        return new GetClientModeTabResponseParser();
    }

    @Override
    protected GetClientModeTabResponse parseResult(Element result) throws ParseException {
        GetClientModeTabResponse response = new GetClientModeTabResponse();
        List<MBOTab> tabs = new ArrayList<>();
        // A missing Tabs element gives an empty list, never null. ProgramIDs is kept as raw text
        // and is not split.
        for (Element tab : children(result, "Tabs")) {
            tabs.add(new MBOTab(integer(tab, "ID"), text(tab, "Name"), text(tab, "ProgramIDs")));
        }
        response.setMboTabs(tabs);
        return response;
    }
}
