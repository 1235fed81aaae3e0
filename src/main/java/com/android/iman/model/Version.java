package com.android.iman.model;

import android.util.Log;

/**
 * Dotted numeric version, compared part by part.
 */
public class Version implements Comparable<Version> {

    private static final String TAG = "Version";

    private String name;

    public final String getName() {
        return name;
    }

    /**
     * Initializes a newly created {@code Version} object from its string form.
     *
     * @param v a string of dot-separated numbers, e.g. {@code 1.21}. A null or malformed value is logged
     *          and leaves the name unset.
     */
    public Version (String v) {
        if (v == null) {
            Log.e(TAG, "Version can not be null");
        } else if (!v.matches("[0-9]+(\\.[0-9]+)*")) {
            Log.e(TAG, "Invalid version format");
        } else {
            this.name = v;
        }
    }

    @Override
    public int compareTo(Version that) {
        if(that == null) {
            return 1;
        }
        // An instance built from invalid input has a null name and throws NullPointerException
        // here.
        String[] thisParts = this.getName().split("\\.");
        String[] thatParts = that.getName().split("\\.");
        // Missing parts count as zero, so 1.2 equals 1.2.0.
        int length = Math.max(thisParts.length, thatParts.length);
        for(int i = 0; i < length; i++) {
            // A part beyond int range throws NumberFormatException.
            int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;
            if(thisPart < thatPart) {
                return -1;
            }
            if(thisPart > thatPart) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        // Matches compareTo, so "1.0" equals "1"; hashCode agrees.
        return this == that || that != null && this.getClass() == that.getClass() && this.compareTo((Version) that) == 0;
    }

    @Override
    public int hashCode() {
        // Each part weighs by its place, so trailing zero parts add nothing, as in compareTo.
        int hash = 0, weight = 1;
        for (String part : getName().split("\\.")) {
            hash += Integer.parseInt(part) * weight;
            weight *= 31;
        }
        return hash;
    }
}
