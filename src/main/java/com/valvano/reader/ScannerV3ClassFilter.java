/*
 * A BlinkID ClassFilter that accepts a recognized document class only when it fits the card type,
 * and the optional country, that the filter was built with. It logs the configured pair on each
 * call.
 */
package com.valvano.reader;

import android.os.Parcel;
import android.util.Log;

import com.microblink.blinkid.entities.recognizers.blinkid.generic.ClassFilter;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.ClassInfo;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Type;

final class ScannerV3ClassFilter implements ClassFilter {
    final ScannerV3Processor flow;
    final Type cardType;
    final Country countryType;

    ScannerV3ClassFilter(ScannerV3Processor flow, Type cardType, Country countryType) {
        this.flow = flow;
        this.cardType = cardType;
        this.countryType = countryType;
    }

    @Override
    public final boolean classFilter(ClassInfo classInfo) {
        // The logged values are the filter's configured ones, not those of the class being
        // checked.
        flow.appendLog("ClassFilter Result => CardType: " + cardType + " | CountryType: " + countryType);
        Log.d("ScannerV3Processor", "ClassFilter Result => CardType: " + cardType + " | CountryType: " + countryType);
        // the card type must match; the country only when one is given
        boolean matchType = cardType != null && classInfo.getType() == cardType;
        boolean matchCountry = countryType == null || classInfo.getCountry() == countryType;
        return matchType && matchCountry;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
    }
}
