package com.valvano.reader;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.valvano.reader.Callback.ValvanoFaceCallback;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;

/**
 * Keeps preferences in an encrypted store, with a plain fallback, and holds the process-wide
 * session state in static fields.
 */
public final class PrefsStore {

    private static PrefsStore instance = null;
    private SharedPreferences prefs = null;

    // ── Event callbacks ───────────────────────────────────────────────────────
    public static ValvanoFaceCallback faceCallback;

    public static boolean debugEnabled = false;
    public static String apiKeyCache = "";

    public static boolean logEnabled = false;
    public static boolean faceMatchEnabled = false;

    public static String referenceId = "";

    public static String onBoardingId = "";
    public static String tokenCache = "";

    public static String faceMatchToken = "";
    public static int retryCount = 3;
    public static long retryDelayMs = 1500L;
    public static boolean saveFaceResult = false;
    public static int defaultLevel = 4;
    // ── Active session state ──────────────────────────────────────────────────
    public static WeakReference<Activity> activityRef;
    public static ScannerProcessor scannerProcessor;
    public static ScannerV3Processor scannerV3Processor;
    public static ScannerV2Processor scannerV2Processor;
    public static ImageCapturer imageCapturer;
    public static HologramProcessor hologramProcessor;
    public static HologramScanner hologramScanner;
    /** Set by initSDK: whether results are committed to the server. */
    public static boolean faceMatchInProgress = false;
    /** The licence's MaxMultiFrames: how many frames a multi-frame scan collects (the default licence's 4). */
    public static int maxRetries = 4;
    public static int scanImageCount;
    public static String hologramOnBoardingId = "";

    private PrefsStore(Context context) {
        try {
            // If creating the encrypted store throws, prefs stays null and the plain ValvanoSDK
            // file is used instead; values written to one file are not read from the other.
            prefs = EncryptedSharedPreferences.create("Xendity_Shared_Refs",
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        // fall back to plain preferences when the encrypted store is unavailable
        if (prefs == null)
            prefs = context.getApplicationContext().getSharedPreferences("ValvanoSDK", Context.MODE_PRIVATE);

        // These two entries are rewritten every time an instance is created, in whichever store is in use.
        prefs.edit().putString("valvano_status_1", "MTIzNDU2Nzg5MDEy").apply();
        prefs.edit().putString("valvano_status_2", "MTIzNDU2Nzg5MDEy").apply();
    }

    /**
     * The first context passed builds the store; contexts passed later are ignored.
     */
    public static PrefsStore getInstance(Context context) {
        if (instance == null)
            instance = new PrefsStore(context);
        return instance;
    }

    public final String getString(String key) {
        // A missing key reads as an empty string; getBoolean gives false and getLocalCounter gives
        // 0.
        return prefs.getString(key, "");
    }

    public final int getLocalCounter() {
        return prefs.getInt("valvano_local_counter", 0);
    }

    public final void putString2(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public final void putLocalCounter(int value) {
        prefs.edit().putInt("valvano_local_counter", value).apply();
    }
    public final void putBoolean2(String key, Boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public final Boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    /** Removes the stored credentials and resets the session state. */
    public final void clearSession() {
        // Only the keys and fields listed here are reset; scannerV3Processor, scannerV2Processor,
        // imageCapturer, hologramProcessor, debugEnabled, the retry settings and defaultLevel keep
        // their values.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("valvano_local_api_key");
        editor.remove("valvano_local_token");
        editor.remove("valvano_local_billing_domain");
        editor.remove("valvano_local_counter");
        editor.remove("valvano_hologram_status");
        editor.remove("valvano_landmark_status");
        editor.apply();
        // In-memory resets
        activityRef = null;
        scannerProcessor = null;
        hologramScanner = null;
        faceCallback = null;
        apiKeyCache = "";
        logEnabled = false;
        faceMatchEnabled = false;
        referenceId = "";
        onBoardingId = "";
        tokenCache = "";
        faceMatchToken = "";
        saveFaceResult = false;
    }
}
