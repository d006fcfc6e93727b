// Stand-in for Google Play services' maps model (com.google.android.gms.maps.model): a marker's
// icon, either a drawable resource or a bitmap. The fields are public so that tests can tell icons
// apart (the real class is opaque).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    public final int resourceId;
    public final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
