/*
 * Serializable value holding four strings, filled by the full constructor or by the setters, whose
 * toString joins the name and phone prefix.
 */
package com.android.iman.model;

import java.io.Serializable;

/**
 * A country of the countries list: id, name, phone prefix and ISO code.
 */
public class Country implements Serializable {
    /**
     * Fixed at 1, so stored copies stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String phone_prefix;
    private String isoCode;

    public Country() {
    }

    public Country(String id, String name, String phone_prefix, String isoCode) {
        this.id = id;
        this.name = name;
        this.phone_prefix = phone_prefix;
        this.isoCode = isoCode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone_prefix(String phone_prefix) {
        this.phone_prefix = phone_prefix;
    }

    public String getIsoCode() {
        return isoCode;
    }

    @Override
    public String toString() {
        // trim only strips the outer ends: "Spain" and "+34" give "Spain +34", an empty name gives
        // "+34", and a null prefix prints as "null".
        return (name + " " + phone_prefix).trim();
    }
}
