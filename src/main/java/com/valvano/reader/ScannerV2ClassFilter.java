/*
 * Class filter for the BlinkID recognizer used by ScannerV2Processor. A document passes only when
 * its type matches the configured card type and, where a country is set, the country matches too;
 * every call logs the configuration.
 */
package com.valvano.reader;

import android.os.Parcel;
import android.util.Log;

import com.microblink.blinkid.entities.recognizers.blinkid.generic.ClassFilter;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.ClassInfo;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Type;

final class ScannerV2ClassFilter implements ClassFilter {

    final Type cardType;

    final Country countryType;

    final ScannerV2Processor processor;

    ScannerV2ClassFilter(ScannerV2Processor processor, Type type, Country country) {
        this.processor = processor;
        this.cardType = type;
        this.countryType = country;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public final boolean classFilter(ClassInfo classInfo) {
        // The logged values are the configured filter, not the classified document's type or
        // country.
        this.processor.appendLog("ClassFilter Result => CardType: " + this.cardType + " | CountryType: " + this.countryType);
        Log.d("ScannerV2Processor", "ClassFilter Result => CardType: " + this.cardType + " | CountryType: " + this.countryType);
        Type type = this.cardType;
        boolean result = false;
        if (type != null && classInfo.getType() == this.cardType) {
            result = true;
        }
        // With a null country, any country of the right type passes; with a null card type,
        // nothing passes.
        return (!result || this.countryType == null) ? result : classInfo.getCountry() == this.countryType;
    }


}
