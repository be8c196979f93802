/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Play services maps cannot run
 * here): a support Fragment whose view is a plain light-coloured FrameLayout (no tiles) and which
 * owns one GoogleMap stand-in, whose polygons and markers it paints flat at their projected
 * places so a screenshot shows what is on the map. getMapAsync hands that map to the callback,
 * posted on the main looper, once the fragment's view exists (a callback asked for earlier waits
 * for onCreateView).
 * Usable as a subclass and from a layout's <fragment android:name=...>.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap map;

    private final Runnable deliverStep = new Runnable() {
        @Override
        public void run() {
            if (map == null || getView() == null) {
                return;
            }
            List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            for (OnMapReadyCallback callback : callbacks) {
                callback.onMapReady(map);
            }
            if (!callbacks.isEmpty()) {
                map.scheduleLoad();
            }
        }
    };

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext()) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                drawMapObjects(canvas);
            }
        };
        view.setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xDF));
        if (map == null) {
            map = new GoogleMap(inflater.getContext().getApplicationContext(), view);
        } else {
            map.setView(view);
        }
        if (!pendingCallbacks.isEmpty()) {
            postDelivery();
        }
        return view;
    }

    private void drawMapObjects(Canvas canvas) {
        if (map == null) {
            return;
        }
        Projection projection = map.getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Polygon polygon : map.getPolygons()) {
            Path path = new Path();
            for (LatLng point : polygon.getPoints()) {
                Point p = projection.toScreenLocation(point);
                if (path.isEmpty()) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.DKGRAY);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.getMarkers()) {
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), paint);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(p.x, p.y, 12, paint);
            }
        }
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pendingCallbacks.add(callback);
        if (map != null && getView() != null) {
            postDelivery();
        }
    }

    private void postDelivery() {
        mainHandler.removeCallbacks(deliverStep);
        mainHandler.post(deliverStep);
    }
}
