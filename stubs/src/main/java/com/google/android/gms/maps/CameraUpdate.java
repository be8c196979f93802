/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services maps cannot run
 * here): a camera move made by CameraUpdateFactory, worked out against the map's current camera
 * and view size when GoogleMap.moveCamera/animateCamera receives it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition current, int width, int height, float density);
    }

    private final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }

    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        return move.apply(current, width, height, density);
    }
}
