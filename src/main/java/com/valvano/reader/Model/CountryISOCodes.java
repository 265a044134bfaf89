package com.valvano.reader.Model;

/**
 * One ISO 3166-1 row: the country name with its two-letter, three-letter and numeric codes.
 */
public class CountryISOCodes {
    public final String countryName;
    public final String alpha2;
    public final String alpha3;
    public final String numeric;

    public CountryISOCodes(String countryName, String alpha2, String alpha3, String numeric) {
        this.countryName = countryName;
        this.alpha2 = alpha2;
        this.alpha3 = alpha3;
        this.numeric = numeric;
    }
}
