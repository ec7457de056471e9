// Stand-in for Play services' BitmapDescriptorFactory (real maps need the Play services app).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private static final BitmapDescriptor DEFAULT_MARKER = new BitmapDescriptor();

    public static BitmapDescriptor defaultMarker() {
        return DEFAULT_MARKER;
    }
}
