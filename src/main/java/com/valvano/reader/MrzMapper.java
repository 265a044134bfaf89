/*
 * Fills an XCardResult from the machine-readable zone of a single-side result. Name order depends
 * on nationality, and the filler '<' is stripped from the document number, name and card number.
 */
package com.valvano.reader;

import com.microblink.blinkid.entities.recognizers.blinkid.generic.BlinkIdSingleSideRecognizer;
import com.microblink.blinkid.results.date.SimpleDate;
import com.valvano.reader.Model.XCardResult;

public  final class MrzMapper extends CountryCodeLookup {

    public static void mapMrz(XCardResult cardResult, BlinkIdSingleSideRecognizer.Result frontResult) {
        cardResult.mDocumentType = frontResult.getMrzResult().getDocumentType().toString();
        cardResult.mDocumentNumber = frontResult.getMrzResult().getDocumentNumber().replace("<", "");
        // For IDN, primary id A and secondary id B give "B A"; any other nationality gives "A B".
        if(frontResult.getMrzResult().getNationality().equalsIgnoreCase("IDN")) {
            cardResult.setFrontName(frontResult.getMrzResult().getSecondaryId() + " " + frontResult.getMrzResult().getPrimaryId());
        } else {
            cardResult.setFrontName(frontResult.getMrzResult().getPrimaryId() + " " + frontResult.getMrzResult().getSecondaryId());
        }
        // Set a second time from mFrontName so the '<' removal and trim apply to whichever order
        // was chosen.
        cardResult.setFrontName(cardResult.mFrontName.replace("<", "").trim());
        cardResult.mGender = frontResult.getMrzResult().getGender();
        // The three-letter nationality code is turned into a country name.
        cardResult.mNationality = CountryCodeLookup.countryNameFromAlpha3(frontResult.getMrzResult().getNationality());
        cardResult.mFrontExpiry = ReaderHelper.normalizeDate(frontResult.getMrzResult().getDateOfExpiry().getStringResult(), "yyMMdd");
        cardResult.mCardNumber = frontResult.getMrzResult().getOpt1().replace("<", "");
        cardResult.mIssuingCountry = frontResult.getMrzResult().getIssuerName();

        // Birth date comes from the parsed SimpleDate and is set only when one was produced; its
        // text is normalized with the "dd.MM.yyyy." pattern, while expiry uses the raw yyMMdd
        // string.
        SimpleDate bd = frontResult.getMrzResult().getDateOfBirth().getDate();
        if(bd != null) {
            cardResult.mDateOfBirth = ReaderHelper.normalizeDate(bd.toString(), "dd.MM.yyyy.");
        }
    }
}
