/*
 * Scan settings for the Jordan ID card, which reports OCRType.ID_JOR_NRIC as its scan type.
 * Besides the inherited stable-frame and high-resolution values, it stores two of the check flags,
 * front/back scan and face comparison. Each of those setters writes the shared field that its
 * getter returns. The default scan is fixed on, and the remaining check setters ignore their
 * arguments while their getters return false.
 */
package com.valvano.reader.Model.ScanConfig;

import com.valvano.reader.Model.Enum.OCRType;

public class JordanIDConfig extends CardConfig {

    private boolean mScanName = true;
    private boolean mScanGender = true;
    private boolean mScanRace = true;
    private boolean mScanCountryOfBirth = true;
    private boolean mScanDateOfBirth = true;
    private boolean mScanNationality = true;
    private boolean mScanAddress = true;
    private boolean mScanAddressChangeDate = true;
    private boolean mScanBloodType = true;
    private boolean mScanDateOfIssue = true;

    /**
     * setStableFrame is not overridden, so unlike EKTPConfig and MyDLConfig the value passed to it
     * is kept.
     */
    public JordanIDConfig() {
    }

    /**
     * Always true; setScanDefaultConfig below does not change it.
     */
    @Override
    public boolean isScanDefaultConfig() {
        return true;
    }

    /**
     * Unlike EKTPConfig and MyDLConfig, this stores the flag, so isScanFrontBack reports whatever
     * was last set, and false by default.
     */
    @Override
    public void setScanFrontBack(boolean scanFrontBack) {
        mScanFrontBack = scanFrontBack;
    }

    @Override
    public boolean isCheckFaceComparable() {
        return mCheckFaceComparable;
    }

    @Override
    public void setCheckFaceComparable(boolean checkFaceComparable) {
        mCheckFaceComparable = checkFaceComparable;
    }

    /**
     * Ignores its argument, so the default scan cannot be turned off for this card.
     */
    @Override
    public void setScanDefaultConfig(boolean scanDefaultConfig) {
        //no need to implement it
    }

    /**
     * From here the check setters are no-ops, so the landmark, font-size, hologram, material,
     * label and multi-frame checks stay off whatever is passed.
     */
    @Override
    public void setCheckLandmark(boolean checkLandmark) {
        //unused
    }

    @Override
    public void setCheckFontSize(boolean checkFontSize) {
        //unused
    }

    @Override
    public void setCheckHologram(boolean checkHologram) {
        //unused
    }

    @Override
    public void setCheckHoloSwap(boolean checkHoloSwap) {
        //unused
    }

    @Override
    public void setCheckHoloFRSwap(boolean checkHoloFRSwap) {
        //unused
    }

    @Override
    public void setCheckHoloOCRSwap(boolean checkHoloOCRSwap) {
        //unused
    }

    @Override
    public void setCheckHoloOCRFRSwap(boolean checkHoloOCRFRSwap) {
        //unused
    }

    @Override
    public void setCheckHoloMaterial(boolean checkHoloMaterial) {
        //unused
    }

    @Override
    public void setCheckOCRMaterial(boolean checkOCRMaterial) {
        //unused
    }

    @Override
    public void setLabelCheckHoloDetection(boolean labelCheckHoloDetection) {
        //unused
    }

    @Override
    public void setLabelCheckOCRDetection(boolean labelCheckOCRDetection) {
        //unused
    }

    @Override
    public void setMultiFrameChecks(boolean multiFrameChecks) {
        //unused
    }

    @Override
    public boolean isScanFrontBack() {
        return mScanFrontBack;
    }

    /**
     * Constant false, like the other check getters below, whatever the setters were given.
     */
    @Override
    public boolean isCheckLandmark() {
        return false;
    }

    @Override
    public boolean isCheckFontSize() {
        return false;
    }

    @Override
    public boolean isCheckHologram() {
        return false;
    }

    @Override
    public boolean isCheckHoloSwap() {
        return false;
    }

    @Override
    public boolean isCheckHoloFRSwap() {
        return false;
    }

    @Override
    public boolean isCheckHoloOCRSwap() {
        return false;
    }

    @Override
    public boolean isCheckHoloOCRFRSwap() {
        return false;
    }

    @Override
    public boolean isCheckHoloMaterial() {
        return false;
    }

    @Override
    public boolean isCheckOCRMaterial() {
        return false;
    }

    @Override
    public boolean isLabelCheckHoloDetection() {
        return false;
    }

    @Override
    public boolean isLabelCheckOCRDetection() {
        return false;
    }

    @Override
    public boolean isMultiFrameChecks() {
        return false;
    }

    @Override
    public int getScanType() {
        return OCRType.ID_JOR_NRIC;
    }
}
