package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (not served here): names an API added to a
 * GoogleApiClient.
 */
public class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
