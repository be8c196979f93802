/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services maps cannot
 * run here): a marker image, either a bitmap or the map's default marker (no bitmap).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The image, or null for the default marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
