package com.ironsource.adqualitysdk.sdk.view;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps the state of each tracked view under its id; subclasses say how a state is made, how a
 * tracked object is a view and which views inside it are collected.
 */
public abstract class ViewTrackerBase implements ViewTrackerHost {
    public TrackerConfig baseConfig;
    public final Map<String, ViewState> trackedStates = new HashMap<>();

    public ViewTrackerBase(TrackerConfig config) {
        this.baseConfig = config;
    }

    public abstract ViewState createViewState();

    public abstract void collectViews(Object tracked, ArrayList webViews);

    public abstract ViewTrackerHost getHost();

    public abstract View toView(Object tracked);

    public void trackView(JSONObject info, Object tracked, String id) {
        ViewState state = createViewState();
        state.view = tracked;
        state.info = info;
        collectViews(tracked, state.webViews);
        trackedStates.put(id, state);
    }

    public void untrackView(View view) {
        trackedStates.values().removeIf(state -> toView(state.view) == view);
    }
}
