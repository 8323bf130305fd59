/*
 * Carries the base SOAP status plus the client alerts that the billing-info call returned.
 */
package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The SOAP result with the clientAlerts it lists.
 */
public class GetStudioBillingInfoRequiredResponse extends BaseMindBodyResponse {

    /**
     * Empty by default, so getClientAlerts returns an empty list until the setter replaces it.
     */
    private List<ClientAlert> clientAlerts = new ArrayList<>();

    public List<ClientAlert> getClientAlerts() {
        return clientAlerts;
    }

    public void setClientAlerts(List<ClientAlert> clientAlerts) {
        this.clientAlerts = clientAlerts;
    }
}
