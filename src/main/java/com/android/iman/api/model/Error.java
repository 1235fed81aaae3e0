package com.android.iman.api.model;

/**
 * One entry of the error list the server answers with; code is numeric text, e.g. "11015".
 */
public class Error {
    /**
     * code is text. Compare it as a string, e.g. "11015", not as an int.
     */
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
