package com.ironsource.adqualitysdk.sdk.view;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * What is kept for one tracked view: the view, its info and the WebViews collected inside it.
 */
public abstract class ViewState {
    public Object view;
    public JSONObject info;
    public final ArrayList webViews = new ArrayList();
}
