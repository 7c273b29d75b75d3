/*
 * Builds a ViewTracker from the "config" property and joins a FrameLayout to TrackerRegistry, so
 * adding or removing its children reaches every registered tracker. It then creates a view of the
 * tracker's target class by reflection, puts a WebView inside it when it is a ViewGroup, wraps it
 * in a LinearLayout and adds that layout. Finally it prints the tracked states, removes the layout
 * and prints how many states remain. The default config targets FrameLayout.
 */
package com.example.nativefullscreen.examples;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ironsource.adqualitysdk.sdk.view.TrackerRegistry;
import com.ironsource.adqualitysdk.sdk.view.ViewTracker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Builds a ViewTracker from -Dconfig=json, adds a layout holding a view of the target class with a
 * WebView inside, prints what was tracked and collected, then removes the layout.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewTrackerExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout appViews = new FrameLayout(activity);
        // The listener is set before any child is added, so the later addView reaches the
        // registry.
        appViews.setOnHierarchyChangeListener(TrackerRegistry.getInstance());
        ViewTracker tracker = new ViewTracker(new JSONObject(
                System.getProperty("config", "{\"targetClassName\":\"android.widget.FrameLayout\"}")));
        // Without a target class there is nothing to build reflectively below, so the example
        // stops here.
        if (tracker.targetViewClass == null) {
            System.out.println("# no target class: nothing registered");
            return;
        }
        // The target class needs a public constructor taking a Context; otherwise reflection
        // throws out of run.
        View target = (View) tracker.targetViewClass.getConstructor(Context.class).newInstance(activity);
        if (target instanceof ViewGroup) ((ViewGroup) target).addView(new WebView(activity));
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(target);
        // The child reported to the registry is the wrapping layout, not the target, so the
        // tracker has to find the target inside it.
        appViews.addView(layout);
        tracker.trackedStates.forEach((id, state) ->
                System.out.println("# tracked " + id + " " + state.view + ", WebViews: " + state.webViews));
        // Removing the layout fires onChildViewRemoved, and ViewTrackerTest expects this to drop
        // the state of the target inside it.
        appViews.removeView(layout);
        System.out.println("# after removal, tracked: " + tracker.trackedStates.size());
    }
}
