package com.weldaza.fma.exception;

/**
 * An error of the app, with an optional code and detail from the server.
 */
public class ApplicationException extends Exception {

    private String code;
    private String detail;

    public ApplicationException() {
        super();
    }

    public ApplicationException(String message) {
        super(message);
    }

    public ApplicationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ApplicationException(String message, Throwable cause, String code, String detail) {
        super(message, cause);
        this.code = code;
        this.detail = detail;
    }
}
