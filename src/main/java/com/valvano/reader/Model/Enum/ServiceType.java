/*
 * Integer codes for the service types, kept as public static final int constants numbered 1 to 6
 * in a plain class rather than a Java enum.
 */
package com.valvano.reader.Model.Enum;

/**
 * Enum that define the service type default~
 */
public class ServiceType {
    public final static int HOLOGRAM = 1;
    public final static int LANDMARK = 2;
    public final static int OCR_SCANNING = 3;
    public final static int FACE_MATCH = 4;
    public final static int ID_VERIFICATION = 5;
    public final static int KBA_VERIFICATION = 6;
}
