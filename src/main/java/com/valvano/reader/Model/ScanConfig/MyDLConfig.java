/*
 * Scan settings for the card type reported as OCRType.ID_MYS_MYDL, with the same behaviour as
 * EKTPConfig. Only the face-comparison flag and the inherited high-resolution flag are stored.
 * setStableFrame and setScanDefaultConfig discard their arguments, so the default scan is always
 * on. Every other check getter returns false whatever was set.
 */
package com.valvano.reader.Model.ScanConfig;

import com.valvano.reader.Model.Enum.OCRType;

public class MyDLConfig extends CardConfig {

    @Override
    public boolean isScanDefaultConfig() {
        return true;
    }

    /**
     * Defers to the base getter; since the setStableFrame override below does nothing, the result
     * stays at the default of 2 when only setters are used.
     */
    @Override
    public int getStableFrame() {
        return super.getStableFrame();
    }

    @Override
    public void setStableFrame(int stableFrame) {

    }

    /**
     * The only check flag this class keeps and reads back.
     */
    @Override
    public boolean isCheckFaceComparable() {
        return mCheckFaceComparable;
    }

    @Override
    public void setCheckFaceComparable(boolean checkFaceComparable) {
        this.mCheckFaceComparable = checkFaceComparable;
    }

    @Override
    public void setScanDefaultConfig(boolean scanDefaultConfig) {
        //Always do full scan if driving license is opted
    }

    /**
     * This and the following check setters drop their argument, and none of the shared fields they
     * would set is read by this class's getters.
     */
    @Override
    public void setScanFrontBack(boolean scanFrontBack) {
        //unused
    }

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
    }

    @Override
    public void setCheckHoloOCRSwap(boolean checkHoloOCRSwap) {
    }

    @Override
    public void setCheckHoloOCRFRSwap(boolean checkHoloOCRFRSwap) {
    }

    @Override
    public void setCheckHoloMaterial(boolean checkHoloMaterial) {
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

    /**
     * Front/back scanning is reported off even after a caller tried to enable it, since the setter
     * above stores nothing.
     */
    @Override
    public boolean isScanFrontBack() {
        return false;
    }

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
        return OCRType.ID_MYS_MYDL;
    }
}
