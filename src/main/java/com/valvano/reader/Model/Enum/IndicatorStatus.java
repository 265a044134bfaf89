/*
 * String labels for outcome indicators, split into a hologram group and an OCR group; each value
 * is the constant's name written in camel case, e.g. HOLOGRAM_OCR_SWAP holds "HologramOCRSwap".
 */
package com.valvano.reader.Model.Enum;

public class IndicatorStatus {

    /**
     * Ten hologram indicators cover pass, label, material, swap variants, user close, timeout and
     * document version.
     */
    public static final String HOLOGRAM_PASS = "HologramPass";
    public static final String HOLOGRAM_LABEL_CHECK = "HologramLabelCheck";
    public static final String HOLOGRAM_MATERIAL = "HologramMaterial";
    public static final String HOLOGRAM_SWAP = "HologramSwap";
    public static final String HOLOGRAM_CLOSE_BY_USER = "HologramCloseByUser";
    public static final String HOLOGRAM_TIMEOUT = "HologramTimeout";
    public static final String HOLOGRAM_OCR_SWAP = "HologramOCRSwap";
    public static final String HOLOGRAM_FACIAL_SWAP = "HologramFacialSwap";
    public static final String HOLOGRAM_OCR_FACIAL_SWAP = "HologramOCRFacialSwap";
    public static final String HOLOGRAM_DOCUMENT_VERSION = "HologramDocumentVersion";
    /**
     * Eight OCR indicators repeat the label, material, user close and timeout cases and add
     * card-side and number-format checks.
     */
    public static final String OCR_LABEL_CHECK = "OCRLabelCheck";
    public static final String OCR_MATERIAL = "OCRMaterial";
    public static final String OCR_ID_CARD_FRONT = "OCRIDCardFront";
    public static final String OCR_ID_CARD_BACK = "OCRIDCardBack";
    public static final String OCR_DOCUMENT_CHECK = "OCRDocumentCheck";
    public static final String OCR_ID_NUMBER_FORMAT = "OCRIDNumberFormat";
    public static final String OCR_CLOSE_BY_USER = "OCRCloseByUser";
    public static final String OCR_TIMEOUT = "OCRTimeout";
}
