// Stand-in for Places (no served version has this API): place types.
package com.google.android.libraries.places.api.model;

public class Place {
    public enum Type {
        GEOCODE,
        ROUTE,
        STREET_ADDRESS
    }
}
