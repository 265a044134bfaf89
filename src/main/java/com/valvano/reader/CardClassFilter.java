/*
 * Implements BlinkID's ClassFilter so the scanner keeps only certain document classes, judged
 * against a card type and an optional country fixed at construction. Each call first writes the
 * configured pair to the owning processor's log and to Logcat, then returns the decision.
 */
package com.valvano.reader;

import android.os.Parcel;
import android.util.Log;

import com.microblink.blinkid.entities.recognizers.blinkid.generic.ClassFilter;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.ClassInfo;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Type;

// Accepts only documents of the configured card type and, when set, country.
final class CardClassFilter implements ClassFilter {
    final ScannerProcessor owner;
    final Type cardType;
    final Country countryType;

    CardClassFilter(ScannerProcessor processor, Type type, Country country) {
        this.owner = processor;
        this.cardType = type;
        this.countryType = country;
    }

    @Override
    public final boolean classFilter(ClassInfo classInfo) {
        this.owner.appendLog("ClassFilter Result => CardType: " + this.cardType + " | CountryType: " + this.countryType);
        Log.d("ScannerProcessor", "ClassFilter Result => CardType: " + this.cardType + " | CountryType: " + this.countryType);
        Type type = this.cardType;
        // A null card type makes z false, so every class is rejected whatever its country.
        boolean z = type != null && classInfo.getType() == this.cardType;
        // Example: if the type matches and the country is null, the result is true; if the type
        // matches and a country is set, the result is the country comparison; a type mismatch
        // returns false without looking at the country.
        return (!z || this.countryType == null) ? z : classInfo.getCountry() == this.countryType;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
    }
}
