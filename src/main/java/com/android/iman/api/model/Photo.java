package com.android.iman.api.model;

import java.io.Serializable;

/**
 * A photo of an account: its id, the image uri and its href.
 */
public class Photo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * id is a number here, unlike the string ids of accounts, couples and matches.
     */
    private int id;
    private String uri;
    private String href;

    public int getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public String getHref() {
        return href;
    }
}
