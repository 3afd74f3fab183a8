// Stand-in for Google Play services' Marker: keeps its position; draws nothing.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setAnchor(float anchorU, float anchorV) {
    }

    public void showInfoWindow() {
    }
}
