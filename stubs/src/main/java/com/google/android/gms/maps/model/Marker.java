/*
 * Stand-in for com.google.android.gms.maps.model.Marker (Google Play services maps cannot run
 * here): a marker on a GoogleMap stand-in, made by GoogleMap.addMarker. remove() takes it off the
 * map (and closes its info window); further calls are ignored. Equality is identity.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final MapObjectHost host;
    private LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private boolean removed;

    public Marker(MapObjectHost host, MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.host = host;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon() != null ? options.getIcon() : BitmapDescriptorFactory.defaultMarker();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void showInfoWindow() {
        if (!removed) {
            host.showInfoWindow(this);
        }
    }

    public void remove() {
        if (!removed) {
            removed = true;
            host.removeMarker(this);
        }
    }

    @Override
    public String toString() {
        return "Marker{title=" + title + ", snippet=" + snippet + ", position=" + position + "}";
    }
}
