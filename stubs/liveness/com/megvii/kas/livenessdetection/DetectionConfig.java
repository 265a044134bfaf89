package com.megvii.kas.livenessdetection;

/**
 * Stand-in for the face-liveness SDK's detector settings (see Detector); an app replaces it with
 * the vendor's library. It holds the time, in milliseconds, that each motion step may take.
 */
public class DetectionConfig {
    final int detectionTimeout;

    private DetectionConfig(int detectionTimeout) {
        this.detectionTimeout = detectionTimeout;
    }

    public static class Builder {
        private int detectionTimeout = 10000;

        public Builder setDetectionTimeout(int detectionTimeout) {
            this.detectionTimeout = detectionTimeout;
            return this;
        }

        public DetectionConfig build() {
            return new DetectionConfig(detectionTimeout);
        }
    }
}
