/*
 * Defines internal document type codes 0 to 14 and translates them into the two numbering schemes
 * expected by the API. The same internal code usually maps to different numbers in each scheme,
 * and both methods fall back to 0, so a 0 from either method may mean a listed type or an unmapped
 * one.
 */
package com.valvano.reader.Model.Enum;

public class OCRType {
    
    public static final int ID_PSP_MRTD = 0;
    public static final int ID_MYS_MYKAD = 1;
    public static final int ID_MYS_MYTENTERA = 2;
    public static final int ID_MYS_IKAD = 3;
    public static final int ID_MYS_MYDL = 4;
    public static final int ID_MYS_MYPR = 5;
    public static final int ID_SGP_NRIC = 6;
    public static final int ID_SGP_WPC = 7;
    public static final int ID_SGP_VPC = 8;
    public static final int ID_SGP_DLC = 9;
    public static final int ID_IDN_EKTP = 10;
    public static final int ID_THA_NIDC = 11;
    public static final int ID_THA_DLC_65 = 12;
    public static final int ID_THA_DLC_35 = 13;
    public static final int ID_JOR_NRIC = 14; //Jordan National ID
     
    
    /**
     * Only seven types have an OCR number here; every other input, including valid codes such as
     * ID_MYS_IKAD (3) or any value outside 0 to 14, returns 0. Example: ID_MYS_MYTENTERA (2)
     * returns 9.
     */
    public static int getOCRTypeForAPI(int OCRType){
        
        switch (OCRType) {
            case ID_PSP_MRTD:
                return 4;
            case ID_MYS_MYKAD:
                return 1;
            case ID_MYS_MYTENTERA:
                return 9;
            case ID_IDN_EKTP:
                return 11;
            case ID_THA_NIDC:
                return 3;
            case ID_THA_DLC_65:
                return 5;
            case ID_THA_DLC_35:
                return 6;
            default:
                return 0;
        }
    }
    
    /**
     * Covers every internal type except MyKad, which falls through to the default together with
     * unknown codes, so both give 0. Example: ID_SGP_NRIC (6) returns 8, while ID_PSP_MRTD returns
     * 1 here but 4 from getOCRTypeForAPI.
     */
    public static int getDocumentTypeForAPI(int documentType){
        
        switch (documentType) {
            case ID_PSP_MRTD:
                return 1;
            case ID_MYS_MYTENTERA:
                return 4;
            case ID_MYS_IKAD:
                return 3;
            case ID_MYS_MYDL:
                return 6;
            case ID_MYS_MYPR:
                return 2;
            case ID_SGP_NRIC:
                return 8;
            case ID_SGP_WPC:
                return 10;
            case ID_SGP_VPC:
                return 9;
            case ID_SGP_DLC:
                return 7;
            case ID_IDN_EKTP:
                return 11;
            case ID_THA_NIDC:
                return 12;
            case ID_THA_DLC_65:
                return 13;
            case ID_THA_DLC_35:
                return 14;
            case ID_JOR_NRIC:
                return 15; //Jordan NRIC
            case ID_MYS_MYKAD:
            default:
                return 0;
        }
    }
   
}
