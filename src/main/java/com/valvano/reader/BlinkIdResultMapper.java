/*
 * Copies fields from a BlinkID multi-side recognizer result into an XCardResult: one method takes
 * the MRZ data and the other the front-side data, with the document type fixed as JordanID. Both
 * write mDateOfBirth, so whichever runs last decides its value.
 */
package com.valvano.reader;

import com.microblink.blinkid.entities.recognizers.blinkid.generic.BlinkIdMultiSideRecognizer;
import com.microblink.blinkid.entities.recognizers.blinkid.mrtd.MrzResult;
import com.microblink.blinkid.results.date.SimpleDate;
import com.valvano.reader.Model.XCardResult;

public final class BlinkIdResultMapper extends CountryCodeLookup {
    public static void mapMrzResult(XCardResult result, BlinkIdMultiSideRecognizer.Result mb){
        MrzResult mrz = mb.getMrzResult();
        result.mNationality = countryNameFromAlpha3(mrz.getNationality().trim());
        result.mBackExpiry = ReaderHelper.normalizeDate(mrz.getDateOfExpiry().getOriginalDateString(), "yyMMdd");
        // The MRZ pads fields with '<', so "AB123<<<" becomes "AB123".
        result.mBackDocumentNumber = mrz.getDocumentNumber().replace("<", "").trim();
        SimpleDate simpleDate = mrz.getDateOfBirth().getDate();
        // Without a parsed birth date, any earlier mDateOfBirth is left as it was.
        if (simpleDate != null) result.mDateOfBirth = ReaderHelper.normalizeDate(simpleDate.toString(),"dd.MM.yyyy.");
    }
    public static void mapFrontResult(XCardResult result, BlinkIdMultiSideRecognizer.Result mb){
        result.mDocumentType = "JordanID";
        result.mDocumentNumber = mb.getPersonalIdNumber().value().trim();
        result.setFrontName(mb.getFullName().value().trim());
        result.mGender = mb.getSex().value().trim();
        result.mDateOfBirth = ReaderHelper.normalizeDate(mb.getDateOfBirth().getOriginalDateString().value(),"dd/MM/yyyy");
    }
}
