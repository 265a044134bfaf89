package com.valvano.reader;

import android.os.Parcel;
import android.util.Log;

import com.microblink.blinkid.entities.recognizers.blinkid.generic.ClassFilter;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.ClassInfo;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Type;

final class HologramScannerClassFilter implements ClassFilter {
    final HologramScanner logger;
    final Type cardType;
    final Country country;

    /**
     * Filter cards based on their type and, when given, their country.
     *
     * @param scanner receives debug information.
     * @param cardType card type to filter.
     * @param country country to filter, or null for any country.
     */
    HologramScannerClassFilter(HologramScanner scanner, Type cardType, Country country) {
        this.logger = scanner;
        this.cardType = cardType;
        this.country = country;
    }

    @Override
    public final boolean classFilter(ClassInfo classInfo) {
        // Logs the configured filter values, not the class being checked.
        logger.appendLog("ClassFilter Result => CardType: " + cardType + " | CountryType: " + country);
        Log.d("HologramProcessor", "ClassFilter Result => CardType: " + cardType + " | CountryType: " + country);

        // A null cardType rejects every document. A null country accepts any country of the
        // matching type.
        boolean allowProcessing = cardType != null && classInfo.getType() == cardType;
        if (allowProcessing && country != null) {
            allowProcessing = classInfo.getCountry() == country;
        }

        return allowProcessing;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
    }
}
