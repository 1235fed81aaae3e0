package com.android.iman.api.model;

import java.util.List;

/**
 * Current and minimum app version, versions that must update and the store link.
 */
public class AppVersion {
    public enum AppUpdate {
        NONE, OPTIONAL, MANDATORY
    }

    /**
     * Versions are plain strings, and nothing here orders or compares them.
     */
    private String version;
    private String versionMin;
    /**
     * The versions listed here must update, whatever versionMin says.
     */
    private List<String> versionsBlocked;
    private String storeUrl;

    public String getVersion() {
        return version;
    }

    public String getVersionMin() {
        return versionMin;
    }

    public List<String> getVersionsBlocked() {
        return versionsBlocked;
    }

    public String getStoreUrl() {
        return storeUrl;
    }
}
