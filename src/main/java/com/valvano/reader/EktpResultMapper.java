package com.valvano.reader;

import com.microblink.blinkid.entities.recognizers.blinkid.generic.BlinkIdSingleSideRecognizer;
import com.valvano.reader.Model.XCardResult;

import java.util.Objects;

public final class EktpResultMapper extends CountryCodeLookup {
    /**
     * Copies the front of an Indonesian ID card (EKTP). Number, name, address and sex are required
     * and throw NullPointerException when null; religion and nationality fall back to an empty
     * string.
     */
    public static void mapEktp(XCardResult cardResult, BlinkIdSingleSideRecognizer.Result ektpResult) {
        cardResult.mDocumentType = "EKTP";
        cardResult.mDocumentNumber = Objects.requireNonNull(ektpResult.getDocumentNumber()).value().trim();
        cardResult.setFrontName(Objects.requireNonNull(ektpResult.getFullName()).value().trim());
        cardResult.mAddress = Objects.requireNonNull(ektpResult.getAddress()).value().trim();
        cardResult.mGender = Objects.requireNonNull(ektpResult.getSex()).value().trim();

        try {
            cardResult.mReligion = Objects.requireNonNull(ektpResult.getReligion()).value().trim();
        } catch (Exception e) {
            cardResult.mReligion = "";
        }

        try {
            cardResult.mNationality = Objects.requireNonNull(ektpResult.getNationality()).value().trim();
        } catch (Exception e) {
            cardResult.mNationality = "";
        }
    }
}
