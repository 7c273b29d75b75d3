package com.ironsource.adqualitysdk.sdk.view;

/**
 * What TrackerRegistry hands the app's view changes to for a registered tracker.
 */
public interface ViewTrackerHost extends ViewTrackerListener {
}
