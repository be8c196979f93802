/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Play services maps cannot run
 * here): a support Fragment whose view is a plain light-coloured FrameLayout (no tiles) and which
 * owns one GoogleMap stand-in. getMapAsync hands that map to the callback, posted on the main
 * looper, once the fragment's view exists (a callback asked for earlier waits for onCreateView).
 * Usable as a subclass and from a layout's <fragment android:name=...>.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
        FrameLayout view = new FrameLayout(inflater.getContext());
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
