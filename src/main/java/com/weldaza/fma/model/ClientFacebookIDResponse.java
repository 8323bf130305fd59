package com.weldaza.fma.model;

/**
 * The SOAP result of a login by Facebook id: the client linked to that id, if any.
 */
public class ClientFacebookIDResponse extends BaseMindBodyResponse {

    private ClientFacebook clientFacebook;

    public ClientFacebook getClientFacebook() {
        return clientFacebook;
    }

    public void setClientFacebook(ClientFacebook clientFacebook) {
        this.clientFacebook = clientFacebook;
    }

    /**
     * The link between a Facebook id and a client.
     */
    public static class ClientFacebook {

        private final Client mboClient;

        public ClientFacebook(Client mboClient) {
            this.mboClient = mboClient;
        }

        public Client getMBOClient() {
            return mboClient;
        }
    }
}
