// Stand-in for Play services' UiSettings (real maps need the Play services app): keeps the settings, which the plain map has no controls to apply.
package com.google.android.gms.maps;

public final class UiSettings {

    boolean scrollGestures = true, zoomControls, mapToolbar = true, myLocationButton = true;

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
