// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// the SDK's log, written to Android's.
package com.microblink.blinkid.util;

public final class Log {
    private Log() {
    }

    public static void e(Object caller, Throwable throwable, String message) {
        android.util.Log.e(caller == null ? "Log" : caller.getClass().getSimpleName(), message, throwable);
    }
}
