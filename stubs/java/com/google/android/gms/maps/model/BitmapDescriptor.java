// Stand-in for Play services' BitmapDescriptor (real maps need the Play services app): a marker image; only the default one exists.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
