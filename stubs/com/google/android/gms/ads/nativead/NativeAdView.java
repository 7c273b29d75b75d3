// Stand-in for the ad SDK's native ad view: a view a layout can inflate, holding the registered asset
// views. Showing an ad records its impression; a tap on the view (not a swipe), performClick, or a
// click on the call-to-action view records a click.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private NativeAd nativeAd;
    private View headlineView, bodyView, callToActionView, iconView;
    private final GestureDetector taps;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
    }

    public void setMediaView(MediaView mediaView) {
        // Accepted; the stand-in has no media to track.
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        if (callToActionView != null) callToActionView.setOnClickListener(v -> performClick());
        nativeAd.recordImpression();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return nativeAd != null && taps.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (nativeAd != null) nativeAd.recordClick(getContext());
        return true;
    }

    public void destroy() {
        nativeAd = null;
        headlineView = bodyView = callToActionView = iconView = null;
    }
}
