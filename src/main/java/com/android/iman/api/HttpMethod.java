package com.android.iman.api;

/**
 * Request verbs; POST_FILE and PUT_FILE send the "file" param as multipart. Callers store the code
 * and read it back with values()[code].
 */
public enum HttpMethod {
    /**
     * The ordinal is the stored code, so reordering or inserting values changes what stored codes
     * mean.
     */
    GET, POST, PUT, DELETE, POST_FILE, PUT_FILE;

    public int getCode() {
        return ordinal();
    }
}
