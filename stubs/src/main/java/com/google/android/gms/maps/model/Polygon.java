/*
 * Stand-in for com.google.android.gms.maps.model.Polygon (Google Play services maps cannot run
 * here): a polygon on a GoogleMap stand-in, made by GoogleMap.addPolygon. remove() takes it off the
 * map; further calls are ignored. Equality is identity.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polygon {

    private final MapObjectHost host;
    private final List<LatLng> points;
    private int fillColor;
    private final boolean clickable;
    private Object tag;
    private boolean removed;

    public Polygon(MapObjectHost host, PolygonOptions options) {
        this.host = host;
        this.points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
        this.fillColor = options.getFillColor();
        this.clickable = options.isClickable();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public boolean isClickable() {
        return clickable;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            host.removePolygon(this);
        }
    }
}
