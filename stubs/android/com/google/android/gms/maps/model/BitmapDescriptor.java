// Stand-in for Google Maps (the served map never calls back here): a marker icon (never drawn).
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
