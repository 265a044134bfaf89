/*
 * Integer orientation codes 0 to 3: two portrait and two landscape variants.
 */
package com.valvano.reader.Model.Enum;

public class CameraOrientation {

    public static final int PORTRAIT = 0;
    public static final int PORTRAIT_UPSIDE_DOWN = 1;
    public static final int LANDSCAPE_LEFT = 2;
    public static final int LANDSCAPE_RIGHT = 3;
}
