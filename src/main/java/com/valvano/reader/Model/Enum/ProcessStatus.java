package com.valvano.reader.Model.Enum;

/**
 * Enum class represent the status of the current processing card
 */
public class ProcessStatus {
    /**
     * Plain int constants rather than a Java enum, so callers compare these values as ints.
     */
    public final static int STATUS_IN_STANDBY = 0;
    public final static int STATUS_IN_PROCESS = 1;
    public final static int STATUS_END_HOLOGRAM = 2;
    public final static int STATUS_END_OCR = 3;
}
