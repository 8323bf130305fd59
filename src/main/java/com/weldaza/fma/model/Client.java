package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A client of the studio.
 */
public class Client implements Serializable {

    private String id;
    private String firstName;
    private String lastName;
    private boolean inactive;
    /**
     * The last four digits of the stored credit card, null when none is on file.
     */
    private String creditCardLastFour;

    public Client(String id, String firstName, String lastName, boolean inactive,
            String creditCardLastFour) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.inactive = inactive;
        this.creditCardLastFour = creditCardLastFour;
    }

    public String getId() {
        return id;
    }

    public boolean getInactive() {
        return inactive;
    }

    public String getCreditCardLastFour() {
        return creditCardLastFour;
    }
}
