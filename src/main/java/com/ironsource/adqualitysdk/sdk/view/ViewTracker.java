package com.ironsource.adqualitysdk.sdk.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.safedk.android.internal.partials.IronSourceNetworkBridge;

import java.util.ArrayList;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class ViewTracker extends ViewTrackerBase implements ViewTrackerListener, View.OnLayoutChangeListener {

    public static final String TAG = StringFog.decrypt("", "");
    public final WeakHashMap trackedViews;
    public TrackerConfig config;
    public Class targetViewClass;

    public ViewTracker(JSONObject configJson) {
        super(null);
        this.trackedViews = new WeakHashMap();
        this.config = new TrackerConfig();
        applyConfig(configJson);
    }

    // Depth-first search for the first descendant whose class is assignable to the given class.
    public static View findChildOfClass(View view, Class viewClass) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (viewClass.isAssignableFrom(child.getClass())) {
                    return child;
                }
                View found = findChildOfClass(child, viewClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Depth-first search for the first descendant whose class name starts with the given prefix.
    public static View findChildWithClassNamePrefix(View view, String prefix) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child.getClass().getName().startsWith(prefix)) {
                    return child;
                }
                View found = findChildWithClassNamePrefix(child, prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public final void applyConfig(JSONObject configJson) {
        TrackerConfig trackerConfig = new TrackerConfig(configJson);
        this.baseConfig = trackerConfig;
        this.config = trackerConfig;
        try {
            this.targetViewClass = Class.forName(trackerConfig.targetClassName);
            TrackerRegistry.getInstance().register(this);
        } catch (ClassNotFoundException e) {
            Logger.log(TAG, StringFog.decrypt("", "") + trackerConfig.targetClassName + StringFog.decrypt("", "") + e.getLocalizedMessage());
        }
    }

    @Override
    public final ViewState createViewState() {
        return new DefaultViewState();
    }

    @Override
    public final void collectViews(Object tracked, ArrayList webViews) {
        ViewScanner.scan((View) tracked, WebView.class, this.config.webViewFilter, true, false, null, this.config.webViewOptions, webViews);
    }

    @Override
    public final ViewTrackerHost getHost() {
        return this;
    }

    @Override
    public final View toView(Object tracked) {
        return (View) tracked;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        try {
            View target = findChildOfClass(view, this.targetViewClass);
            if (target != null) {
                if (!this.trackedViews.containsKey(target)) {
                    this.trackedViews.put(target, Boolean.TRUE);
                    trackView(IronSourceNetworkBridge.jsonObjectInit(), target, Integer.toHexString(target.hashCode()));
                }
                view.removeOnLayoutChangeListener(this);
            }
        } catch (Throwable throwable) {
            ErrorReporter.report(TAG, StringFog.decrypt("", ""), throwable, false);
        }
    }

    @Override
    public final void onViewAdded(View view) {
        View target = findChildOfClass(view, this.targetViewClass);
        if (target != null) {
            if (!this.trackedViews.containsKey(target)) {
                this.trackedViews.put(target, Boolean.TRUE);
                trackView(IronSourceNetworkBridge.jsonObjectInit(), target, Integer.toHexString(target.hashCode()));
            }
            return;
        }
        if (TextUtils.isEmpty(this.config.containerClassPrefix)) {
            return;
        }
        View container = findChildWithClassNamePrefix(view, this.config.containerClassPrefix);
        if (container != null) {
            container.addOnLayoutChangeListener(this);
        }
    }

    @Override
    public final void onViewRemoved(View view) {
        View target = findChildOfClass(view, this.targetViewClass);
        if (target == null || this.trackedViews.remove(target) == null) {
            return;
        }
        untrackView(target);
    }
}
