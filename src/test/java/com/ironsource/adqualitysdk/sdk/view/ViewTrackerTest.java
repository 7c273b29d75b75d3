/*
 * Tests ViewTracker as TrackerRegistry feeds it. setUp joins the activity's content FrameLayout to
 * the registry singleton, so each addView and removeView on that layout reaches every registered
 * tracker. Each test builds a tracker from JSON and adds its target nested inside a LinearLayout,
 * so the tracker must look below the child it is given. Tracked states are read straight from
 * trackedStates.
 */
package com.ironsource.adqualitysdk.sdk.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ViewTrackerTest {
    private Activity activity;
    private FrameLayout appViews;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        appViews = new FrameLayout(activity);
        appViews.setOnHierarchyChangeListener(TrackerRegistry.getInstance());
        // The FrameLayout becomes the activity's content view, so views added to it are laid out
        // when the looper idles, which the container test relies on.
        activity.setContentView(appViews);
    }

    private static ViewTracker tracker(String json) throws Exception {
        return new ViewTracker(new JSONObject(json));
    }

    /** A layout holding a view of the target class, which holds a WebView. */
    private LinearLayout adLayout(ViewGroup target) {
        LinearLayout layout = new LinearLayout(activity);
        // The target holds a WebView so there is something to collect.
        target.addView(new WebView(activity));
        layout.addView(target);
        return layout;
    }

    @Test
    public void unknownTargetClassIsLoggedAndNothingIsRegistered() throws Exception {
        ViewTracker tracker = tracker("{\"targetClassName\":\"com.example.NoSuchView\"}");
        // A registered tracker without a target class would throw here.
        appViews.addView(adLayout(new ScrollView(activity)));
        // Nothing is tracked, and the log names the class that could not be used.
        assertTrue(tracker.trackedStates.isEmpty());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("com.example.NoSuchView")));
    }

    @Test
    public void addedTargetIsTrackedOnceAndUntrackedOnRemoval() throws Exception {
        ViewTracker tracker = tracker("{\"targetClassName\":\"android.widget.ScrollView\"}");
        ScrollView target = new ScrollView(activity);
        LinearLayout layout = adLayout(target);
        appViews.addView(layout);
        // A state is keyed by the hex form of the target view's hashCode.
        ViewState state = tracker.trackedStates.get(Integer.toHexString(target.hashCode()));
        assertSame(target, state.view);
        // Reporting the same layout a second time adds no state; the first state object stays in
        // place.
        TrackerRegistry.getInstance().onChildViewAdded(appViews, layout);
        assertEquals(1, tracker.trackedStates.size());
        assertSame(state, tracker.trackedStates.values().iterator().next());
        // Removing an ancestor of the target drops its state.
        appViews.removeView(layout);
        assertTrue(tracker.trackedStates.isEmpty());
    }

    @Test
    public void targetAppearingInAWatchedContainerIsTrackedOnLayout() throws Exception {
        ViewTracker tracker = tracker("{\"targetClassName\":\"android.widget.HorizontalScrollView\","
                + "\"containerClassPrefix\":\"android.widget.Relative\"}");
        LinearLayout layout = new LinearLayout(activity);
        RelativeLayout container = new RelativeLayout(activity);
        layout.addView(container);
        appViews.addView(layout);
        shadowOf(getMainLooper()).idle();
        // The watched container is present but holds no target, so a layout pass tracks nothing.
        assertTrue(tracker.trackedStates.isEmpty());
        // This add happens on the container, whose listener the test never sets, so the test
        // expects the target to be tracked only after the looper idles.
        container.addView(new HorizontalScrollView(activity));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, tracker.trackedStates.size());
    }

    @Test
    public void webViewsAreCollectedByFilterAndDepth() throws Exception {
        // The regex is written twice escaped, once for Java and once for JSON, and matches only
        // the exact class name android.webkit.WebView. It rejects the anonymous subclass named
        // ViewTrackerTest$1, and maxDepth 1 excludes the WebView two levels down.
        ViewTracker tracker = tracker("{\"targetClassName\":\"android.widget.TableLayout\","
                + "\"webViewFilter\":\"android\\\\.webkit\\\\.WebView\",\"webViewOptions\":{\"maxDepth\":1}}");
        TableLayout target = new TableLayout(activity);
        WebView webView = new WebView(activity);
        target.addView(webView);
        target.addView(new WebView(activity) {});
        FrameLayout deeper = new FrameLayout(activity);
        deeper.addView(new WebView(activity));
        target.addView(deeper);
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(target);
        appViews.addView(layout);
        ViewState state = tracker.trackedStates.values().iterator().next();
        // Only the plain WebView directly under the target is collected.
        assertEquals(List.of(webView), state.webViews);
    }
}
