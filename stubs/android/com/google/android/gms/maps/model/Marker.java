// Stand-in for Google Maps (the served map never calls back here): a marker kept on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    private final MarkerOptions options;
    private final List<Marker> mapMarkers;

    /** Made by GoogleMap.addMarker; mapMarkers is the map's list that holds it. */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        this.options = options;
        this.mapMarkers = mapMarkers;
    }

    public void remove() {
        mapMarkers.remove(this);
    }
}
