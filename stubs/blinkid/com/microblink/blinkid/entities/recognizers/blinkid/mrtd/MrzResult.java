// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// the fields of a machine readable zone, read from its printed lines.
package com.microblink.blinkid.entities.recognizers.blinkid.mrtd;

/**
 * Reads the three 30-character lines of an identity card (TD1) or the two lines of a passport
 * (TD3, 44 characters) or of another travel document (TD2, 36 characters), as ICAO 9303 lays them
 * out. A side without a zone gives empty fields and MRTD_TYPE_UNKNOWN.
 */
public final class MrzResult {
    private final String documentCode;
    private final String issuer;
    private final String documentNumber;
    private final String opt1;
    private final String nationality;
    private final String gender;
    private final MrzDate dateOfBirth;
    private final MrzDate dateOfExpiry;
    private final String primaryId;
    private final String secondaryId;

    /**
     * @param mrz the printed lines, separated by line breaks, or null
     */
    public MrzResult(String mrz) {
        String[] lines = mrz == null ? new String[0] : mrz.trim().split("\\s+");
        boolean td1 = lines.length == 3;
        String first = lines.length > 0 ? lines[0] : "";
        String second = lines.length > 1 ? lines[1] : "";
        // where the birth date, sex and expiry start on the second line
        int dates = td1 ? 0 : 13;
        documentCode = part(first, 0, 2);
        issuer = part(first, 2, 5);
        documentNumber = td1 ? part(first, 5, 14) : part(second, 0, 9);
        opt1 = td1 ? part(first, 15, 30) : part(second, 28, second.length() == 44 ? 42 : 35);
        nationality = td1 ? part(second, 15, 18) : part(second, 10, 13);
        dateOfBirth = new MrzDate(part(second, dates, dates + 6), false);
        gender = part(second, dates + 7, dates + 8);
        dateOfExpiry = new MrzDate(part(second, dates + 8, dates + 14), true);
        String names = td1 ? lines[2] : first.length() > 5 ? first.substring(5) : "";
        String[] ids = names.split("<<", 2);
        primaryId = ids[0].replace('<', ' ').trim();
        secondaryId = ids.length > 1 ? ids[1].replace('<', ' ').trim() : "";
    }

    /**
     * The characters from..to of the line without the filler, as far as the line goes.
     */
    private static String part(String line, int from, int to) {
        return from >= line.length() ? "" : line.substring(from, Math.min(to, line.length())).replace("<", "");
    }

    public MrtdDocumentType getDocumentType() {
        if (documentCode.startsWith("P")) {
            return MrtdDocumentType.MRTD_TYPE_PASSPORT;
        }
        if (documentCode.startsWith("I") || documentCode.startsWith("A") || documentCode.startsWith("C")) {
            return MrtdDocumentType.MRTD_TYPE_IDENTITY_CARD;
        }
        return MrtdDocumentType.MRTD_TYPE_UNKNOWN;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public String getNationality() {
        return nationality;
    }

    public String getPrimaryId() {
        return primaryId;
    }

    public String getSecondaryId() {
        return secondaryId;
    }

    public String getGender() {
        return gender;
    }

    public String getOpt1() {
        return opt1;
    }

    /**
     * The code of the issuing state or organisation, as the zone prints it.
     */
    public String getIssuerName() {
        return issuer;
    }

    public MrzDate getDateOfBirth() {
        return dateOfBirth;
    }

    public MrzDate getDateOfExpiry() {
        return dateOfExpiry;
    }
}
