package com.weldaza.fma.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What every SOAP result carries: its status, error code and messages.
 */
public class BaseMindBodyResponse {

    public static final String STATUS_SUCCESS = "Success";

    private String status;
    private int errorCode;
    private List<String> messages = new ArrayList<>();

    public void setResult(String status, int errorCode, List<String> messages) {
        this.status = status;
        this.errorCode = errorCode;
        this.messages = messages;
    }

    public boolean isSuccess() {
        return STATUS_SUCCESS.equals(status);
    }

    public String getStatus() {
        return status;
    }

    /**
     * @return the messages, one a line, or the status and error code when there is none
     */
    public String getMergedErrorMessages() {
        return messages.isEmpty() ? status + " (" + errorCode + ")" : TextUtils.join("\n", messages);
    }
}
