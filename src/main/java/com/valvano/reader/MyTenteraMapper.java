/*
 * Fills an XCardResult from a multi-side result for a MyTentera card and from its back side. The
 * front mapping copies the number, army number and name, and splits the address into street,
 * postcode-and-city and state lines. It derives birth date and place from the hyphenated document
 * number. Religion falls back to an empty string on any exception.
 */
package com.valvano.reader;

import com.microblink.blinkid.entities.recognizers.blinkid.generic.BlinkIdMultiSideRecognizer;
import com.valvano.reader.Model.XCardResult;

import java.util.Objects;
import java.util.regex.Pattern;

public final class MyTenteraMapper extends CountryCodeLookup {

    public static void mapTentera(XCardResult cardResult, BlinkIdMultiSideRecognizer.Result frontResult) {
        cardResult.mDocumentType = "MyTentera";
        cardResult.mDocumentNumber = Objects.requireNonNull(frontResult.getDocumentNumber()).value().trim();
        cardResult.mArmyNumber = Objects.requireNonNull(frontResult.getPersonalIdNumber()).value().trim();
        cardResult.setFrontName(Objects.requireNonNull(frontResult.getFullName()).value().trim());

        if(!Objects.requireNonNull(frontResult.getAddress()).isEmpty()) {
            // The last line is the state candidate, the one before it postcode and city, and the
            // rest street address.
            String[] addressLines = frontResult.getAddress().value().trim().split("\\r?\\n");
            final StringBuilder addressBuilder = new StringBuilder();
            // With fewer than three lines the street address is empty and state, city and postcode
            // are not set.
            for (int i = 0; i < addressLines.length - 2; i++) {
                addressBuilder.append(addressLines[i]);
                addressBuilder.append("\n");
            }

            cardResult.mAddress = addressBuilder.toString().replaceAll("^[\n\r]", "").replaceAll("[\n\r]$", "").trim();
            if(addressLines.length > 2) {
                if (!addressLines[addressLines.length - 1].isEmpty()) {
                    // The whole line is stored when the uppercase pattern is found anywhere in it,
                    // otherwise an empty string.
                    Pattern p = Pattern.compile("([A-Z]+\\.? ?)+( ?\\([A-Z]+\\))?");
                    cardResult.mState = p.matcher(addressLines[addressLines.length - 1]).find() ? addressLines[addressLines.length - 1] : "";
                } else {
                    cardResult.mState = "";
                }

                String[] zipCity = CountryCodeLookup.parseZipAndCity(addressLines[addressLines.length - 2]);
                if (zipCity != null) {
                    // Null parts become empty strings; a null array leaves city and postcode
                    // untouched.
                    cardResult.mCity = zipCity[1] != null ? zipCity[1] : "";
                    cardResult.mPostCode = zipCity[0] != null ? zipCity[0] : "";
                }
            }
        }

        try {
            cardResult.mReligion =  Objects.requireNonNull(frontResult.getReligion()).value();
        } catch (Exception e) {
            cardResult.mReligion = "";
        }

        cardResult.mGender =  ReaderHelper.guessGender(Objects.requireNonNull(frontResult.getSex()).value());

        String[] ic = cardResult.mDocumentNumber.split("-");
        // Birth date is parsed even without a hyphen, in which case the whole number with spaces
        // removed is used; place of birth needs a second part.
        cardResult.mDateOfBirth = ReaderHelper.normalizeBirthDate(ic[0].replaceAll(" ", ""), "yyMMdd");
        if (ic.length > 1) {
            cardResult.mPlaceOfBirth =  ReaderHelper.getMalaysianState(ic[1]);
        }
    }

    public static void mapBackSide(XCardResult cardResult, BlinkIdMultiSideRecognizer.Result backSideResult) {
        // Both back numbers are required, so a null from either getter throws
        // NullPointerException.
        cardResult.mBackDocumentNumber =  Objects.requireNonNull(backSideResult.getDocumentOptionalAdditionalNumber()).value().trim();
        cardResult.mBackDocumentNumberOld = Objects.requireNonNull(backSideResult.getDocumentAdditionalNumber()).value().trim();
    }
}
