/*
 * Integer codes naming which image to return, kept as int constants in a plain class, so any int
 * compiles where one of these codes is expected.
 */
package com.valvano.reader.Model.Enum;

/**
 * Enum that specify the Image type to return
 */
public class ValvanoImageType {
    public final static int DEFAULT = 0;
    public final static int FRONT = 1;
    public final static int BACK = 2;
    public final static int CROPPEDFACE = 3;
    public final static int FACE = 4;
    /**
     * The codes are not contiguous: 5 and 8 to 10 have no constant here.
     */
    public final static int BARCODE = 6;
    public final static int SIGNATURE = 7;
    public final static int HOLOIMAGE = 11;
    public static final int PASSPORT = 12;
    public static final int PASSPORTCOVER = 13;
    public static final int DEBUGIMAGE = 14;
    public static final int UNCROPFRONT = 15;
    public static final int UNCROPBACK = 16;


}
