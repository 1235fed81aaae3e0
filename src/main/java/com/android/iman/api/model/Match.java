package com.android.iman.api.model;

import java.io.Serializable;

/**
 * A proposed account to vote on, with its distance in km.
 */
public class Match implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private Account account;
    /**
     * Distance in kilometres as a double, unlike Account.distance, which is a whole number.
     */
    private double distance;

    public String getId() {
        return id;
    }

    public Account getAccount() {
        return account;
    }

    public double getDistance() {
        return distance;
    }
}
