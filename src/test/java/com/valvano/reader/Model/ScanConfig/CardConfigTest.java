/*
 * Checks how the card configs correct the flags they are given. Turning on the MyKad landmark
 * check also switches on two-sided scanning and gives scan type 1. The passport config drops
 * front/back and hologram requests, reads a stable frame of 7 back as 2, keeps the face comparison
 * and stays at scan type 0.
 */
package com.valvano.reader.Model.ScanConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardConfigTest {

    @Test
    public void myKadLandmarkCheckScansBothSides() {
        MyKadConfig config = new MyKadConfig();
        assertFalse(config.isScanFrontBack());
        config.setCheckLandmark(true);
        assertTrue(config.isScanFrontBack());
        assertEquals(1, config.getScanType());
    }

    @Test
    public void passportKeepsOnlyTheFaceComparison() {
        PassportConfig config = new PassportConfig();
        config.setScanFrontBack(true);
        config.setCheckHologram(true);
        config.setStableFrame(7);
        config.setCheckFaceComparable(true);
        assertFalse(config.isScanFrontBack());
        assertFalse(config.isCheckHologram());
        assertEquals(2, config.getStableFrame());
        assertTrue(config.isCheckFaceComparable());
        assertEquals(0, config.getScanType());
    }
}
