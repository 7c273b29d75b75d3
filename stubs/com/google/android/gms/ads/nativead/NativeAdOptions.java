// Stand-in for the ad SDK's native ad options: accepted and not used.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

/**
 * Builder setters here ignore their arguments, while the SDK's builder keeps them.
 */
public class NativeAdOptions {
    public static final int ADCHOICES_TOP_LEFT = 0;
    public static final int NATIVE_MEDIA_ASPECT_RATIO_ANY = 1;

    public static class Builder {
        public Builder setMediaAspectRatio(int mediaAspectRatio) {
            return this;
        }

        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
