/*
 * Robolectric test that builds the Cordova host activity from CordovaValvanoSDKTest and calls the
 * AntiTampering plugin's check action, expecting an error result.
 */
package com.prinolix.antitampering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dratetor.CordovaValvanoSDKTest;

/** The asset check's action, sent through the Cordova framework to the plugin that config.xml registers. */
@RunWith(RobolectricTestRunner.class)
public class AntiTamperingPluginTest {

    @Test
    public void checkAnswersWithTheErrorOfAListedAssetThatThisBuildLacks() throws Exception {
        CordovaValvanoSDKTest.Host app = Robolectric.buildActivity(CordovaValvanoSDKTest.Host.class).setup().get();
        PluginResult checked = app.call("AntiTampering", "check");

        // getStatus returns an int, so it is compared with the enum's ordinal.
        assertEquals(PluginResult.Status.ERROR.ordinal(), checked.getStatus());
        // The message also serves as the assertion text, so a failure shows which path was
        // reported.
        assertTrue(checked.getStrMessage(), checked.getStrMessage().startsWith("www/"));
    }
}
