/*
 * Turns each entry of the ClientAlerts list into a ClientAlert holding only its Name text, and
 * stores the list on a GetStudioBillingInfoRequiredResponse.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetStudioBillingInfoRequiredResponse;
import com.weldaza.fma.model.ClientAlert;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Parses the answer into a GetStudioBillingInfoRequiredResponse.
 */
public class GetStudioBillingInfoRequiredResponseParser extends BaseMindBodyResponseParser<GetStudioBillingInfoRequiredResponse> {

    public static GetStudioBillingInfoRequiredResponseParser getParser() {
        return new GetStudioBillingInfoRequiredResponseParser();
    }

    @Override
    protected GetStudioBillingInfoRequiredResponse parseResult(Element result) throws ParseException {
        GetStudioBillingInfoRequiredResponse response = new GetStudioBillingInfoRequiredResponse();
        List<ClientAlert> alerts = new ArrayList<>();
        // No ClientAlerts element, or an empty one, gives an empty list. An alert with an empty
        // Name is still kept, with a null name.
        for (Element alert : children(result, "ClientAlerts")) {
            alerts.add(new ClientAlert(text(alert, "Name")));
        }
        response.setClientAlerts(alerts);
        return response;
    }
}
