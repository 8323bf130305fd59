package com.weldaza.fma.model;

/**
 * The SOAP result with the client it found.
 */
public class ValidateLoginResponse extends BaseMindBodyResponse {

    private Client client;

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }
}
