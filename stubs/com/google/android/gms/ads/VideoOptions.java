// Stand-in for the ad SDK's video options: accepted and not used.
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public Builder setCustomControlsRequested(boolean customControlsRequested) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
