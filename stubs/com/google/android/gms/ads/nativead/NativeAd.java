// Stand-in for the ad SDK's native ad: its assets and store link are made from the ad unit id; an
// impression reports one paid value, and a click opens the store link as a real ad click leaves the game.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    private final String adUnitId;
    private final Image icon;
    private final MediaContent mediaContent;
    private AdListener listener;
    private OnPaidEventListener paidListener;

    public NativeAd(String adUnitId, AdListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
        int color = 0xFF000000 | adUnitId.hashCode();
        icon = new Image(new ColorDrawable(color));
        mediaContent = new MediaContent(new ColorDrawable(color ^ 0x00FFFFFF));
    }

    public String getHeadline() {
        return "Ad for " + adUnitId;
    }

    public String getBody() {
        return "A native ad served for unit " + adUnitId;
    }

    public String getCallToAction() {
        return "Install";
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public void setOnPaidEventListener(OnPaidEventListener paidListener) {
        this.paidListener = paidListener;
    }

    public void destroy() {
        listener = null;
        paidListener = null;
    }

    void recordImpression() {
        if (listener != null) listener.onAdImpression();
        // One estimated (precision 1) value of 1000 micros of a US dollar for each impression.
        if (paidListener != null) paidListener.onPaidEvent(new AdValue(1, "USD", 1000L));
    }

    void recordClick(Context context) {
        if (listener == null) return;
        listener.onAdClicked();
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=ad" + adUnitId.replaceAll("\\D", "")))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
