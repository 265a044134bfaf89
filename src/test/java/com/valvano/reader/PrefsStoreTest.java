package com.valvano.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** clearSession drops the stored credentials, the local counter and the session's IDs; the retry settings and the AES material stay. */
    @Test
    public void clearSessionEndsTheSession() {
        PrefsStore store = PrefsStore.getInstance(context);
        store.putString2("valvano_local_token", "token");
        store.putLocalCounter(2);
        PrefsStore.onBoardingId = "ob";
        PrefsStore.faceMatchToken = "face";
        PrefsStore.retryCount = 5;
        store.clearSession();
        assertEquals("", store.getString("valvano_local_token"));
        assertEquals(0, store.getLocalCounter());
        assertEquals("", PrefsStore.onBoardingId);
        assertEquals("", PrefsStore.faceMatchToken);
        assertEquals(5, PrefsStore.retryCount);
        assertFalse(store.getString("valvano_status_2").isEmpty());
        PrefsStore.retryCount = 3;
    }

    /** ReaderHelper's AES on the store that runs here (the plain fallback): a round trip, which another key cannot read. */
    @Test
    public void aesRoundTrip() {
        String plain = "{\"documentNumber\":\"900101-14-5678\"}";
        String secret = ReaderHelper.encryptAes(plain, "key", context);
        assertFalse(secret.isEmpty());
        assertNotEquals(plain, secret);
        assertEquals(plain, ReaderHelper.decryptAes(secret, "key", context));
        assertNotEquals(plain, ReaderHelper.decryptAes(secret, "other", context));
    }
}
