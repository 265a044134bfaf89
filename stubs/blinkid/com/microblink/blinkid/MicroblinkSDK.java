// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// the SDK's licence key, as the project's licence hands it on.
package com.microblink.blinkid;

import android.content.Context;

public final class MicroblinkSDK {
    private static String licenseKey;

    private MicroblinkSDK() {
    }

    /**
     * The stand-in shows no licence warnings at all.
     */
    public static void setShowTrialLicenseWarning(boolean show) {
    }

    /**
     * Keeps the key that the licence carries. The stand-in checks only that there is one: a
     * missing key throws IllegalArgumentException.
     */
    public static void setLicenseKey(String key, Context context) {
        if (key == null || key.trim().isEmpty()) {
            throw new IllegalArgumentException("No licence key");
        }
        licenseKey = key;
    }
}
