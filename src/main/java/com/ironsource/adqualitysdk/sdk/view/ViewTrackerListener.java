package com.ironsource.adqualitysdk.sdk.view;

import android.view.View;

/**
 * Told of each view added to or removed from the app's views.
 */
public interface ViewTrackerListener {

    void onViewAdded(View view);

    void onViewRemoved(View view);
}
