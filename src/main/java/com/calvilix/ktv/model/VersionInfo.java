/*
 * Holds database version, app version and version name strings. Only the first two have getters,
 * and toString prints all three, showing "null" for unset ones.
 */
package com.calvilix.ktv.model;

public class VersionInfo {

    private String dbVersion;
    private String appVersion;
    private String versionName;

    public String getAppVersion() {
        return appVersion;
    }

    public String getDbVersion() {
        return dbVersion;
    }

    @Override
    public String toString() {
        return "VersionInfo{" +
                "dbversion='" + dbVersion + '\'' +
                ", appversion='" + appVersion + '\'' +
                ", versionName='" + versionName + '\'' +
                '}';
    }
}
