/*
 * License settings held in public fields: a license key, on/off flags for each service, attempt
 * and frame limits, a billing domain and service order names, with toString printing them all on
 * one line.
 */
package com.valvano.reader.Model;

import java.util.Arrays;

//Model Class for Xendity License
public class XendityLicense {
    public String MBLicenseKey = "";
    public boolean ScannerStatus = false;
    public boolean FaceDetectionStatus = false;
    public boolean IDVerificationStatus = false;
    public boolean KBAStatus = false;
    /**
     * Null until set; toString goes through Arrays.toString, which prints "null" rather than
     * failing.
     */
    public String[] ServiceOrders = null;
    public int MaxScanAttempt = 3;
    public int MaxFaceMatchAttempt = 3;
    /**
     * Default of 4; toString labels this value NumOfFrameNeeded, not by its field name.
     */
    public int MaxMultiFrames = 4;
    public String BillingDomain = "";
    public boolean HologramStatus = false;
    public boolean LandmarkStatus = false;

    public XendityLicense(){}

    @Override
    public String toString() {
        return "XendityLicense{" +
                "MBLicenseKey='" + MBLicenseKey + '\'' +
                ", ScannerStatus=" + ScannerStatus +
                ", FaceDetectionStatus=" + FaceDetectionStatus +
                ", IDVerificationStatus=" + IDVerificationStatus +
                ", KBAStatus=" + KBAStatus +
                ", ServiceOrders=" + Arrays.toString(ServiceOrders) +
                ", MaxScanAttempt=" + MaxScanAttempt +
                ", MaxFaceMatchAttempt=" + MaxFaceMatchAttempt +
                ", NumOfFrameNeeded=" + MaxMultiFrames +
                ", BillingDomain='" + BillingDomain + '\'' +
                ", HologramStatus=" + HologramStatus +
                ", LandmarkStatus=" + LandmarkStatus +
                '}';
    }
}
