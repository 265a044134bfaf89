/*
 * Scan settings for the card type reported as OCRType.ID_MYS_MYTENTERA. It stores three check
 * flags, front/back scan, landmark and face comparison, and keeps the inherited stable-frame and
 * high-resolution handling. The default scan is fixed on, and the other check setters ignore their
 * arguments while their getters return false.
 */
package com.valvano.reader.Model.ScanConfig;

import com.valvano.reader.Model.Enum.OCRType;

public class MyTenteraConfig extends CardConfig {

    /**
     * Constant true; setScanDefaultConfig below leaves it unchanged.
     */
    @Override
    public boolean isScanDefaultConfig() {
        return true;
    }

    @Override
    public boolean isCheckFaceComparable() {
        return mCheckFaceComparable;
    }

    @Override
    public void setCheckFaceComparable(boolean flag) {
        mCheckFaceComparable = flag;
    }

    /**
     * Returns only the stored flag: unlike MyKadConfig, enabling landmark checking here does not
     * make this true.
     */
    @Override
    public boolean isScanFrontBack() {
        return mScanFrontBack;
    }

    @Override
    public boolean isCheckLandmark() {
        return mCheckLandmark;
    }

    @Override
    public void setScanFrontBack(boolean scanFrontBack) {
        mScanFrontBack = scanFrontBack;
    }

    /**
     * Stores the landmark flag alone and does not touch mScanFrontBack, so a caller wanting both
     * checks must set each one.
     */
    @Override
    public void setCheckLandmark(boolean checkLandmark) {
        this.mCheckLandmark = checkLandmark;
    }

    @Override
    public void setScanDefaultConfig(boolean scanDefaultConfig) {
        //Unused
    }

    /**
     * This and the later check setters are no-ops, so the font-size, hologram, material, label and
     * multi-frame checks cannot be enabled for this card.
     */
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

    /**
     * Constant false, as are the other remaining check getters below.
     */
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
        return OCRType.ID_MYS_MYTENTERA;
    }
}
