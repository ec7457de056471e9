// Stand-in for Play services' OnMapReadyCallback (real maps need the Play services app).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
