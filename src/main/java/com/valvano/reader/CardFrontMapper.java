/*
 * Copies a single-side scan result into an XCardResult, trimming each text value. It then derives
 * gender, date of birth and place of birth from the characters of the document number it has just
 * stored.
 */
package com.valvano.reader;

import com.microblink.blinkid.entities.recognizers.blinkid.generic.BlinkIdSingleSideRecognizer;
import com.valvano.reader.Model.XCardResult;

import java.util.Objects;

public final class CardFrontMapper extends CountryCodeLookup {
    public static void mapFront(XCardResult cardResult, BlinkIdSingleSideRecognizer.Result frontResult) {
        cardResult.mDocumentType = frontResult.toString().trim();
        // Each requireNonNull throws NullPointerException when the recognizer gives no such field,
        // so one missing value stops the whole mapping.
        cardResult.mDocumentNumber = Objects.requireNonNull(frontResult.getDocumentNumber()).value().trim();
        cardResult.setFrontName(Objects.requireNonNull(frontResult.getFullName()).value().trim());
        cardResult.mAddress = Objects.requireNonNull(frontResult.getAddress()).value().trim();
        cardResult.mNationality = Objects.requireNonNull(frontResult.getNationality()).value().trim();
        cardResult.mDrivingLicenseClass = Objects.requireNonNull(frontResult.getDriverLicenseDetailedInfo().getVehicleClass()).value().trim();
        cardResult.mFrontDateIssued = ReaderHelper.normalizeBirthDate(Objects.requireNonNull(frontResult.getDateOfIssue()).toString(), "dd/MM/yyyy");
        cardResult.mFrontExpiry = ReaderHelper.normalizeDate(Objects.requireNonNull(frontResult.getDateOfExpiry()).toString(), "dd/MM/yyyy");
        // This line and the two after it read mDocumentNumber, so they must stay after it is
        // assigned. The last character decides gender: a number ending in 7 gives 7 % 2 = 1, so
        // "M", while a non-digit there throws NumberFormatException.
        cardResult.mGender = Integer.parseInt(cardResult.mDocumentNumber.substring(cardResult.mDocumentNumber.length() - 1)) % 2 == 0 ? "F" : "M";
        // The first six characters are read as yyMMdd and characters 6 and 7 as the place code, so
        // the number needs at least eight characters or substring throws.
        cardResult.mDateOfBirth = ReaderHelper.normalizeBirthDate(cardResult.mDocumentNumber.substring(0, 6), "yyMMdd");
        cardResult.mPlaceOfBirth =  ReaderHelper.getMalaysianState(cardResult.mDocumentNumber.substring(6,8));

    }
}
