package com.ironsource.adqualitysdk.sdk.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the views added to and removed from the app's views to each registered tracker. A host app
 * joins it to a ViewGroup with setOnHierarchyChangeListener(TrackerRegistry.getInstance()).
 */
public final class TrackerRegistry implements ViewGroup.OnHierarchyChangeListener {
    private static TrackerRegistry instance;
    private final List<ViewTrackerHost> hosts = new ArrayList<>();

    public static synchronized TrackerRegistry getInstance() {
        if (instance == null) {
            instance = new TrackerRegistry();
        }
        return instance;
    }

    public synchronized void register(ViewTrackerBase tracker) {
        hosts.add(tracker.getHost());
    }

    @Override
    public synchronized void onChildViewAdded(View parent, View child) {
        for (ViewTrackerHost host : hosts) host.onViewAdded(child);
    }

    @Override
    public synchronized void onChildViewRemoved(View parent, View child) {
        for (ViewTrackerHost host : hosts) host.onViewRemoved(child);
    }
}
