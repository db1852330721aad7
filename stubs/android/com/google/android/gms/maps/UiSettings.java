// Stand-in for Google Maps (the served map never calls back here): the map's UI settings.
package com.google.android.gms.maps;

public class UiSettings {
    UiSettings() {
    }

    /** Nothing is drawn, so there is no button to show. */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
