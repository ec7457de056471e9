// Stand-in for Play services' MapsInitializer (real maps need the Play services app): nothing to load.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    /** Returns 0, the Play services code for success. */
    public static int initialize(Context context) {
        return 0;
    }
}
