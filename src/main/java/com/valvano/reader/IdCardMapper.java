/*
 * Fills an XCardResult from three kinds of recognizer output: a generic single-side result, a
 * MyKad visual-zone result and a back-side visual-zone result. The MyKad path splits the address
 * into street, postcode-and-city and state lines. It derives birth date and place of birth from
 * the hyphen-separated document number. Religion and the old back number are optional: any
 * exception while reading them leaves an empty string.
 */
package com.valvano.reader;

import com.microblink.blinkid.entities.recognizers.blinkid.generic.BlinkIdSingleSideRecognizer;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.viz.VizResult;
import com.valvano.reader.Model.XCardResult;

import java.util.Objects;
import java.util.regex.Pattern;

public final class IdCardMapper extends CountryCodeLookup {
    /**
     * Only type, number and name are trimmed. A null number, name, address or sex throws
     * NullPointerException.
     */
    public static void mapBlinkIdSide(XCardResult cardResult, BlinkIdSingleSideRecognizer.Result idResult) {
        cardResult.mDocumentType = idResult.getClassInfo().getType().name().trim();
        cardResult.mDocumentNumber = Objects.requireNonNull(idResult.getDocumentNumber()).toString().trim();
        cardResult.setFrontName(Objects.requireNonNull(idResult.getFullName()).toString().trim());
        cardResult.mAddress = Objects.requireNonNull(idResult.getAddress()).value();
        cardResult.mGender = Objects.requireNonNull(idResult.getSex()).value();

        try {
            cardResult.mReligion = Objects.requireNonNull(idResult.getReligion()).value();
        } catch (Exception e) {
            cardResult.mReligion = "";
        }
    }

    public static void mapMyKad(XCardResult cardResult, VizResult idMyKadResult) {
        cardResult.mDocumentType = "MyKad";
        cardResult.mDocumentNumber = Objects.requireNonNull(idMyKadResult.getDocumentNumber()).toString().trim();
        cardResult.setFrontName(Objects.requireNonNull(idMyKadResult.getFullName()).toString().trim());
        if (!Objects.requireNonNull(idMyKadResult.getAddress()).isEmpty()) {
            // The last line is taken as the state, the one before it as postcode and city, and
            // every earlier line as street. Lines A, B, C, D give street "A\nB", C for postcode
            // and city, and D for state.
            String[] addressLines = idMyKadResult.getAddress().toString().trim().split("\\r?\\n");
            StringBuilder addressBuilder = new StringBuilder();
            // With two lines or fewer the loop adds nothing, mAddress becomes empty and state,
            // city and postcode are left unset.
            for (int i = 0; i < addressLines.length - 2; i++) {
                addressBuilder.append(addressLines[i]);
                addressBuilder.append("\n");
            }
            // Removes a leading and a trailing line break; trim then drops any remaining edge
            // whitespace.
            cardResult.mAddress = addressBuilder.toString().replaceAll("^[\n\r]", "").replaceAll("[\n\r]$", "").trim();

            if (addressLines.length > 2) {
                String stateCandidate = addressLines[addressLines.length - 1];
                if (!stateCandidate.isEmpty()){
                    // The line is kept if any part of it matches uppercase words, with optional
                    // dots, spaces and a bracketed uppercase suffix. find() accepts a match
                    // anywhere, so the whole line is stored, not just the matched text.
                    Pattern p = Pattern.compile("([A-Z]+\\.? ?)+( ?\\([A-Z]+\\))?");
                    cardResult.mState = p.matcher(stateCandidate).find() ? stateCandidate : "";
                } else {
                    cardResult.mState = "";
                }

                // Index 0 is used as postcode and 1 as city. A null array leaves both fields
                // untouched, and a null element becomes "-".
                String[] zipCity = CountryCodeLookup.parseZipAndCity(addressLines[addressLines.length - 2]);
                if (zipCity != null) {
                    cardResult.mCity = zipCity[1] != null ? zipCity[1] : "-";
                    cardResult.mPostCode = zipCity[0] != null ? zipCity[0] : "-";
                }
            }
        }

        try {
            cardResult.mReligion = Objects.requireNonNull(idMyKadResult.getReligion()).value();
        } catch (Exception e) {
            cardResult.mReligion = "";
        }

        cardResult.mGender = ReaderHelper.guessGender(Objects.requireNonNull(idMyKadResult.getSex()).toString().trim());
        // The part before the first hyphen, with spaces removed, is read as yyMMdd, and the second
        // part is looked up as place of birth. A number with no hyphen leaves both fields unset.
        String[] ic = cardResult.mDocumentNumber.split("-");
        if (ic.length > 1) {
            cardResult.mDateOfBirth = ReaderHelper.normalizeBirthDate(ic[0].replaceAll(" ", ""), "yyMMdd");
            cardResult.mPlaceOfBirth = ReaderHelper.getMalaysianState(ic[1]);
        }
    }

    public static void mapVizBack(XCardResult cardResult, VizResult vizResult) {
        // The optional additional number is required and throws on null, while the additional
        // number falls back to an empty string on any exception.
        cardResult.mBackDocumentNumber = Objects.requireNonNull(vizResult.getDocumentOptionalAdditionalNumber()).toString().trim();

        try {
            cardResult.mBackDocumentNumberOld = Objects.requireNonNull(vizResult.getDocumentAdditionalNumber()).value().trim();
        } catch (Exception e) {
            cardResult.mBackDocumentNumberOld = "";
        }
    }
}
