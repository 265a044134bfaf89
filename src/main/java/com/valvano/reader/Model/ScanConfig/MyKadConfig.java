/*
 * Scan settings for the MyKad card, which reports OCRType.ID_MYS_MYKAD as its scan type. Unlike
 * the other card configs, it stores every shared check flag through its setter and reads it back
 * through its getter. It also adds its own field-level flags for name, address, citizenship,
 * religion, gender, chip number and old IC number, plus old-IC reject/warn, gender-religion and
 * OCR checks. Two derived rules link flags: landmark checking forces front/back scanning on, and
 * name and address scanning are on whenever the default scan is, which setScanDefaultConfig keeps
 * true.
 */
package com.valvano.reader.Model.ScanConfig;

import com.valvano.reader.Model.Enum.OCRType;

/**
 * Scan configuration for the MyKad identity card
 */
public class MyKadConfig extends CardConfig {

    /**
     * Field-level flags: name, address and religion start on, the rest start off; each has a
     * setter further below.
     */
    private boolean mScanName = true;
    private boolean mScanAddress = true;
    private boolean mScanCitizen = false;
    private boolean mScanReligion = true;
    private boolean mScanGender = false;
    private boolean mScanChipNumber = false;
    private boolean mScanOldICNumber = false;
    private boolean mRejectOldIC = false;
    private boolean mIsWarnOldIC = false;
    private boolean mCheckGenderReligion = false;
    private boolean mOCRCheck = false;

    @Override
    public int getScanType() {
        return OCRType.ID_MYS_MYKAD;
    }

    /**
     * Returns the stored field, which starts true and which setScanDefaultConfig only ever sets to
     * true, so through this class's methods it always reads true.
     */
    @Override
    public boolean isScanDefaultConfig() {
        return mScanDefaultConfig;
    }

    /**
     * Landmark checking implies front/back: with mCheckLandmark true this returns true even when
     * mScanFrontBack is false.
     */
    @Override
    public boolean isScanFrontBack() {
        return mCheckLandmark || mScanFrontBack;
    }

    @Override
    public boolean isCheckLandmark() {
        return mCheckLandmark;
    }

    @Override
    public boolean isCheckFontSize() {
        return mCheckFontSize;
    }

    @Override
    public boolean isCheckHologram() {
        return mCheckHologram;
    }

    @Override
    public boolean isCheckHoloSwap() {
        return mCheckHoloSwap;
    }

    @Override
    public boolean isCheckHoloFRSwap() {
        return mCheckHoloFRSwap;
    }

    @Override
    public boolean isCheckFaceComparable() {
        return mCheckFaceComparable;
    }

    @Override
    public boolean isCheckHoloOCRSwap() {
        return mCheckHoloOCRSwap;
    }

    @Override
    public boolean isCheckHoloOCRFRSwap() {
        return mCheckHoloOCRFRSwap;
    }

    @Override
    public boolean isCheckHoloMaterial() {
        return mCheckHoloMaterial;
    }

    @Override
    public boolean isCheckOCRMaterial() {
        return mCheckOCRMaterial;
    }

    @Override
    public boolean isLabelCheckHoloDetection() {
        return mLabelCheckHoloDetection;
    }

    @Override
    public boolean isLabelCheckOCRDetection() {
        return mLabelCheckOCRDetection;
    }

    @Override
    public boolean isMultiFrameChecks() {
        return mMultiFrameChecks;
    }

    /**
     * Because isScanDefaultConfig is true, this stays true even after setScanName(false); the
     * stored flag only matters while the default scan field is false.
     */
    public boolean isScanName() {
        return mScanName || isScanDefaultConfig();
    }

    /**
     * Same rule as isScanName: setScanAddress(false) does not turn this off while the default scan
     * is on.
     */
    public boolean isScanAddress() {
        return mScanAddress || isScanDefaultConfig();
    }

    public boolean isScanCitizen() {
        return mScanCitizen;
    }

    public boolean isScanReligion() {
        return mScanReligion;
    }

    public boolean isScanGender() {
        return mScanGender;
    }

    public boolean isScanChipNumber() {
        return mScanChipNumber;
    }

    public boolean isScanOldICNumber() {
        return mScanOldICNumber;
    }

    public boolean isRejectOldIC() {
        return mRejectOldIC;
    }

    public boolean isWarnOldIC() {
        return mIsWarnOldIC;
    }

    public boolean isCheckGenderReligion() {
        return mCheckGenderReligion;
    }

    public boolean isOCRCheck() {
        return mOCRCheck;
    }

    @Override
    public void setCheckFaceComparable(boolean flag) {
        this.mCheckFaceComparable = flag;
    }

    @Override
    public void setScanFrontBack(boolean flag) {
        this.mScanFrontBack = flag;
    }

    /**
     * Sets the landmark check; enabling it also enables the front and back scan
     *
     * @param flag
     */
    @Override
    public void setCheckLandmark(boolean flag) {
        // The field must be assigned before the call below, since isScanFrontBack reads it.
        // Tracing: setCheckLandmark(true) calls setScanFrontBack(true), so mScanFrontBack becomes
        // true. A later setCheckLandmark(false) then passes false || true, so front/back scanning
        // stays on. If front/back was never enabled, setCheckLandmark(false) leaves it false.
        this.mCheckLandmark = flag;
        setScanFrontBack(this.mCheckLandmark || isScanFrontBack());
    }

    @Override
    public void setCheckFontSize(boolean flag) {
        this.mCheckFontSize = flag;
    }

    @Override
    public void setCheckHologram(boolean flag) {
        this.mCheckHologram = flag;
    }

    /**
     * The parameter has the same name as the field, so the this. prefix is what makes the
     * assignment reach the field.
     */
    @Override
    public void setMultiFrameChecks(boolean mMultiFrameChecks) {
        this.mMultiFrameChecks = mMultiFrameChecks;
    }

    @Override
    public void setCheckHoloSwap(boolean flag) {
        this.mCheckHoloSwap = flag;
    }

    @Override
    public void setCheckHoloFRSwap(boolean flag) {
        this.mCheckHoloFRSwap = flag;
    }

    @Override
    public void setCheckHoloOCRFRSwap(boolean flag) {
        this.mCheckHoloOCRFRSwap = flag;
    }

    @Override
    public void setCheckHoloOCRSwap(boolean flag) {
        this.mCheckHoloOCRSwap = flag;
    }

    @Override
    public void setCheckOCRMaterial(boolean flag) {
        this.mCheckOCRMaterial = flag;
    }

    @Override
    public void setCheckHoloMaterial(boolean flag) {
        this.mCheckHoloMaterial = flag;
    }

    @Override
    public void setLabelCheckHoloDetection(boolean flag) {
        this.mLabelCheckHoloDetection = flag;
    }

    @Override
    public void setLabelCheckOCRDetection(boolean flag) {
        this.mLabelCheckOCRDetection = flag;
    }

    public void setScanName(boolean scanName) {
        mScanName = scanName;
    }

    public void setScanAddress(boolean scanAddress) {
        mScanAddress = scanAddress;
    }

    public void setScanCitizen(boolean scanCitizen) {
        mScanCitizen = scanCitizen;
    }

    public void setScanReligion(boolean scanReligion) {
        mScanReligion = scanReligion;
    }

    public void setScanGender(boolean scanGender) {
        mScanGender = scanGender;
    }

    public void setScanChipNumber(boolean scanChipNumber) {
        mScanChipNumber = scanChipNumber;
    }

    public void setScanOldICNumber(boolean scanOldICNumber) {
        mScanOldICNumber = scanOldICNumber;
    }

    public void setRejectOldIC(boolean rejectOldIC) {
        mRejectOldIC = rejectOldIC;
    }

    public void setIsWarnOldIC(boolean isWarnOldIC) {
        mIsWarnOldIC = isWarnOldIC;
    }

    public void setCheckGenderReligion(boolean checkGenderReligion) {
        mCheckGenderReligion = checkGenderReligion;
    }

    public void setOCRCheck(boolean checkOCR) {
        mOCRCheck = checkOCR;
    }

    /**
     * The default scan always stays enabled, whatever the argument
     *
     * @param scanDefaultConfig
     */
    @Override
    public void setScanDefaultConfig(boolean scanDefaultConfig) {
        // Always writes true, so the default scan, and with it isScanName and isScanAddress,
        // cannot be turned off through this setter.
        this.mScanDefaultConfig = true;
    }


}
