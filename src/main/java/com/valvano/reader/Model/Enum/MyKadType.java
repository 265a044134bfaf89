package com.valvano.reader.Model.Enum;

/**
 * Names the MyKad generation behind the server's document_version: 1 old MyKad, 3 MyPOCA, 4 MyPR,
 * 5 MyKas; any other version is the current MyKad.
 */
public class MyKadType {

    public static String getMyKadType(int documentVersion) {
        switch (documentVersion) {
            case 1:
                return "Old MyKad";
            case 3:
                return "MyPOCA";
            case 4:
                return "MyPR";
            case 5:
                return "MyKas";
            default:
                return "MyKad";
        }
    }
}
