/*
 * Base for per-card scan settings: it holds the shared protected check flags plus the stable-frame
 * and high-resolution values, and declares an abstract setter and is-getter for each check flag.
 * Each subclass decides, flag by flag, whether its setter stores into the shared field or discards
 * the argument, and whether its getter reads the field or returns a constant. A flag set on one
 * card type may therefore have no effect on another. Only the stable-frame and high-resolution
 * accessors are concrete here, and they apply to every subclass that does not override them.
 */
package com.valvano.reader.Model.ScanConfig;

/**
 * Generic abstraction for card configurations
 */
public abstract class CardConfig {
    /**
     * Starts true; subclasses whose isScanDefaultConfig returns a constant never consult it.
     */
    protected boolean mScanDefaultConfig = true;
    protected boolean mScanFrontBack = false;
    protected boolean mCheckLandmark = false;
    protected boolean mCheckFontSize = false;
    protected boolean mCheckHologram = false;
    protected boolean mCheckHoloSwap = false;
    protected boolean mCheckHoloFRSwap = false;
    protected boolean mCheckHoloOCRSwap = false;
    protected boolean mCheckHoloOCRFRSwap = false;
    protected boolean mCheckHoloMaterial = false;
    protected boolean mCheckOCRMaterial = false;
    protected boolean mLabelCheckHoloDetection = false;
    protected boolean mLabelCheckOCRDetection = false;
    protected boolean mMultiFrameChecks = false;
    protected boolean mCheckFaceComparable = false;
    protected boolean mIsHighRes = false;
    protected int mStableFrame = 2;

    /**
     * Package-private, so only classes in com.valvano.reader.Model.ScanConfig can subclass
     * CardConfig.
     */
    CardConfig() {

    }

    public abstract void setScanDefaultConfig(boolean scanDefaultConfig);

    public abstract void setScanFrontBack(boolean scanFrontBack);

    public abstract void setCheckLandmark(boolean checkLandmark);

    public abstract void setCheckFontSize(boolean checkFontSize);

    public abstract void setCheckHologram(boolean checkHologram);

    public abstract void setCheckHoloSwap(boolean checkHoloSwap);

    public abstract void setCheckHoloFRSwap(boolean checkHoloFRSwap);

    public abstract void setCheckHoloOCRSwap(boolean checkHoloOCRSwap);

    public abstract void setCheckHoloOCRFRSwap(boolean checkHoloOCRFRSwap);

    public abstract void setCheckHoloMaterial(boolean checkHoloMaterial);

    public abstract void setCheckOCRMaterial(boolean checkOCRMaterial);

    public abstract void setLabelCheckHoloDetection(boolean labelCheckHoloDetection);

    public abstract void setLabelCheckOCRDetection(boolean labelCheckOCRDetection);

    public abstract void setMultiFrameChecks(boolean multiFrameChecks);

    public abstract void setCheckFaceComparable(boolean checkFaceComparable);

    /**
     * Each subclass returns the fixed OCRType constant of its card type.
     */
    public abstract int getScanType();

    public abstract boolean isScanDefaultConfig();

    public abstract boolean isScanFrontBack();

    public abstract boolean isCheckLandmark();

    public abstract boolean isCheckFontSize();

    public abstract boolean isCheckHologram();

    public abstract boolean isCheckHoloSwap();

    public abstract boolean isCheckHoloFRSwap();

    public abstract boolean isCheckHoloOCRSwap();

    public abstract boolean isCheckHoloOCRFRSwap();

    public abstract boolean isCheckHoloMaterial();

    public abstract boolean isCheckOCRMaterial();

    public abstract boolean isLabelCheckHoloDetection();

    public abstract boolean isLabelCheckOCRDetection();

    public abstract boolean isMultiFrameChecks();

    public abstract boolean isCheckFaceComparable();

    public int getStableFrame() {
        return mStableFrame;
    }

    ;

    /**
     * Sets the number of stable frames required.
     * Default value is 2
     *
     * @param frame
     */
    public void setStableFrame(int frame) {
        // The value is stored as given with no range check, so 0 or a negative int is kept as is;
        // a subclass that overrides this setter with an empty body keeps the default instead.
        this.mStableFrame = frame;
    }

    ;

    /**
     * Concrete, so a card config that does not override it and setHighRes simply reads and writes
     * the shared mIsHighRes field, which starts false.
     */
    public boolean isHighRes() {
        return mIsHighRes;
    }

    /**
     * Sets the high resolution flag
     *
     * @param flag
     */
    public void setHighRes(boolean flag) {
        mIsHighRes = flag;
    }
}
