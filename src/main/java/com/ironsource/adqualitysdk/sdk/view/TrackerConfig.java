package com.ironsource.adqualitysdk.sdk.view;

import org.json.JSONObject;

/**
 * A tracker's settings: the class of the views to track, the class-name prefix of a container to
 * watch when no such view is there yet, and the filter (a regular expression on the class name) and
 * options ("maxDepth", how deep below a tracked view to look) by which its WebViews are collected.
 */
public class TrackerConfig {
    public String targetClassName = "";
    public String containerClassPrefix = "";
    public String webViewFilter = "";
    public JSONObject webViewOptions = new JSONObject();

    public TrackerConfig() {}

    public TrackerConfig(JSONObject json) {
        targetClassName = json.optString("targetClassName");
        containerClassPrefix = json.optString("containerClassPrefix");
        webViewFilter = json.optString("webViewFilter");
        JSONObject options = json.optJSONObject("webViewOptions");
        if (options != null) webViewOptions = options;
    }
}
