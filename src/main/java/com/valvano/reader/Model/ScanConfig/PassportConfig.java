/*
 * Configures a passport scan by overriding CardConfig so that almost every card-check flag returns
 * a fixed value and its setter discards the argument. The face-comparison flag is the only
 * exception: its setter and getter both use the inherited mCheckFaceComparable field. getScanType
 * always reports OCRType.ID_PSP_MRTD. As a result, code that toggles these options on a
 * PassportConfig sees no change except for face comparison.
 */
package com.valvano.reader.Model.ScanConfig;

import com.valvano.reader.Model.Enum.OCRType;

public class PassportConfig extends CardConfig {

    @Override
    public boolean isScanFrontBack() {
        return false;
    }

    /**
     * The argument is dropped, so isScanFrontBack stays false even right after a caller passes
     * true.
     */
    @Override
    public void setScanFrontBack(boolean scanFrontBack) {
        return;
    }

    /**
     * Of all the flags overridden here, this is the only one fixed at true, and the setter below
     * cannot clear it.
     */
    @Override
    public boolean isScanDefaultConfig() {
        return true;
    }

    @Override
    public void setScanDefaultConfig(boolean scanDefaultConfig) {
        return;
    }

    /**
     * This is the only setter in this class that stores its argument, writing to the field
     * declared in CardConfig.
     */
    @Override
    public void setCheckFaceComparable(boolean checkFaceComparable) {
        mCheckFaceComparable = checkFaceComparable;
    }

    @Override
    public boolean isCheckHologram() {
        return false;
    }

    @Override
    public void setCheckHologram(boolean checkHologram) {
        return;
    }

    @Override
    public boolean isCheckOCRMaterial() {
        return false;
    }

    @Override
    public void setCheckOCRMaterial(boolean checkOCRMaterial) {
        return;
    }

    @Override
    public boolean isCheckHoloSwap() {
        return false;
    }

    @Override
    public void setCheckHoloSwap(boolean checkHoloSwap) {
        return;
    }

    @Override
    public boolean isCheckHoloMaterial() {
        return false;
    }

    @Override
    public void setCheckHoloMaterial(boolean checkHoloMaterial) {
        return;
    }

    @Override
    public boolean isCheckFontSize() {
        return false;
    }

    @Override
    public void setCheckFontSize(boolean checkFontSize) {
        return;
    }

    @Override
    public boolean isCheckLandmark() {
        return false;
    }

    @Override
    public void setCheckLandmark(boolean checkLandmark) {
        return;
    }

    @Override
    public boolean isCheckHoloOCRSwap() {
        return false;
    }

    @Override
    public void setCheckHoloOCRSwap(boolean checkHoloOCRSwap) {
        return;
    }

    /**
     * Reads the same inherited field that setCheckFaceComparable writes, so the value set is the
     * value returned.
     */
    @Override
    public boolean isCheckFaceComparable() {
        return mCheckFaceComparable;
    }

    @Override
    public boolean isLabelCheckHoloDetection() {
        return false;
    }

    @Override
    public void setLabelCheckHoloDetection(boolean labelCheckHoloDetection) {
        return;
    }

    @Override
    public boolean isLabelCheckOCRDetection() {
        return false;
    }

    @Override
    public void setLabelCheckOCRDetection(boolean labelCheckOCRDetection) {
        return;
    }

    @Override
    public boolean isMultiFrameChecks() {
        return false;
    }

    @Override
    public void setMultiFrameChecks(boolean multiFrameChecks) {
        return;
    }

    /**
     * Returns whatever the base class holds, while setStableFrame below discards new values, so
     * the stable-frame count cannot be changed through this type.
     */
    @Override
    public int getStableFrame() {
        return super.getStableFrame();
    }

    @Override
    public void setStableFrame(int stableFrame) {
        return;
    }

    @Override
    public boolean isCheckHoloFRSwap() {
        return false;
    }

    @Override
    public void setCheckHoloFRSwap(boolean isCheckHoloFRSwap) {
        return;
    }

    @Override
    public boolean isCheckHoloOCRFRSwap() {
        return false;
    }

    @Override
    public void setCheckHoloOCRFRSwap(boolean isCheckHoloOCRFRSwap) {
        return;
    }

    @Override
    public int getScanType() {
        // Fixed regardless of anything stored in the base class.
        return OCRType.ID_PSP_MRTD;
    }
}
