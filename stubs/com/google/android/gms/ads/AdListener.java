// Stand-in for the ad SDK's ad listener: the events a loader reports; each does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {}

    public void onAdFailedToLoad(LoadAdError adError) {}

    public void onAdImpression() {}
}
