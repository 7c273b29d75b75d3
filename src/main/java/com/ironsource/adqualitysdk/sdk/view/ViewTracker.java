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

    public ViewTracker(JSONObject jSONObject) {
        super(null);
        this.trackedViews = new WeakHashMap();
        this.config = new TrackerConfig();
        applyConfig(jSONObject);
    }

    // Depth-first search for the first descendant whose class is assignable to the given class.
    public static View findChildOfClass(View view, Class cls) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                if (cls.isAssignableFrom(childAt.getClass())) {
                    return childAt;
                }
                View found = findChildOfClass(childAt, cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Depth-first search for the first descendant whose class name starts with the given prefix.
    public static View findChildWithClassNamePrefix(View view, String str) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                if (childAt.getClass().getName().startsWith(str)) {
                    return childAt;
                }
                View found = findChildWithClassNamePrefix(childAt, str);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public final void applyConfig(JSONObject jSONObject) {
        TrackerConfig trackerConfig = new TrackerConfig(jSONObject);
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
    public final void collectViews(Object obj, ArrayList arrayList) {
        View view = (View) obj;
        Class<WebView> cls = WebView.class;
        TrackerConfig trackerConfig = this.config;
        ViewScanner.scan(view, cls, trackerConfig.webViewFilter, true, false, null, trackerConfig.webViewOptions, arrayList);
    }

    @Override
    public final ViewTrackerHost getHost() {
        return this;
    }

    @Override
    public final View toView(Object obj) {
        return (View) obj;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        try {
            View target = findChildOfClass(view, this.targetViewClass);
            if (target != null) {
                if (!this.trackedViews.containsKey(target)) {
                    this.trackedViews.put(target, Boolean.TRUE);
                    trackView(IronSourceNetworkBridge.jsonObjectInit(), (Object) target, Integer.toHexString(target.hashCode()));
                }
                view.removeOnLayoutChangeListener(this);
            }
        } catch (Throwable th) {
            ErrorReporter.report(TAG, StringFog.decrypt("", ""), th, false);
        }
    }

    @Override
    public final void onViewAdded(View view) {
        View target = findChildOfClass(view, this.targetViewClass);
        if (target != null) {
            if (!this.trackedViews.containsKey(target)) {
                this.trackedViews.put(target, Boolean.TRUE);
                trackView(IronSourceNetworkBridge.jsonObjectInit(), (Object) target, Integer.toHexString(target.hashCode()));
                return;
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
