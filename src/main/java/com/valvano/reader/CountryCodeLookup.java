/*
 * Turns a three-letter country code into a display name, and pulls a five-digit postal code and
 * the city text after it out of an address line. Both are package-private static helpers that
 * share no state. The country table is rebuilt as a local list on each lookup, and the regex is
 * compiled on each parse, so the methods can be called in any order and on their own. The lookup
 * falls back to the upper-cased input when no row matches. The parser returns null when the
 * address is empty or has no match, so callers must check for null before indexing the result.
 */
package com.valvano.reader;

import com.valvano.reader.Model.CountryISOCodes;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static helpers; the class itself keeps no fields, so nothing carries over from one
 * call to the next.
 */
public class CountryCodeLookup {

    /**
     * Returns the countryName of the first table row whose alpha3 field equals the argument
     * ignoring case, or the argument upper-cased if no row matches. The argument must not be null:
     * the first equalsIgnoreCase call is made on it and would throw NullPointerException.
     * Lower-case input therefore works: the comparison ignores case, so "usa" and "USA" pick the
     * same row. Unknown input comes back normalised rather than failing, for example "xyz" returns
     * "XYZ".
     */
    static String countryNameFromAlpha3(String alpha3Code) {
        // Built fresh on every call and dropped when the method returns, so each lookup allocates
        // and fills the whole table again before searching it. Nothing outside this method can see
        // or change the list.
        ArrayList<CountryISOCodes> countries = new ArrayList<>();

        // Each row passes four strings to CountryISOCodes; this method reads only the countryName
        // and alpha3 fields of each row. Rows are searched in the order they are added here, so if
        // two rows ever carried the same alpha3 value, the one added earlier would always be
        // returned and the later one would never be reached.
        countries.add(new CountryISOCodes("Afghanistan", "AF", "AFG", "004"));
        countries.add(new CountryISOCodes("Aland Islands", "AX", "ALA", "248"));
        countries.add(new CountryISOCodes("Albania", "AL", "ALB", "008"));
        countries.add(new CountryISOCodes("Algeria", "DZ", "DZA", "012"));
        countries.add(new CountryISOCodes("American Samoa", "AS", "ASM", "016"));
        countries.add(new CountryISOCodes("Andorra", "AD", "AND", "020"));
        countries.add(new CountryISOCodes("Angola", "AO", "AGO", "024"));
        countries.add(new CountryISOCodes("Anguilla", "AI", "AIA", "660"));
        countries.add(new CountryISOCodes("Antarctica", "AQ", "ATA", "010"));
        countries.add(new CountryISOCodes("Antigua and Barbuda", "AG", "ATG", "028"));
        countries.add(new CountryISOCodes("Argentina", "AR", "ARG", "032"));
        countries.add(new CountryISOCodes("Armenia", "AM", "ARM", "051"));
        countries.add(new CountryISOCodes("Aruba", "AW", "ABW", "533"));
        countries.add(new CountryISOCodes("Australia", "AU", "AUS", "036"));
        countries.add(new CountryISOCodes("Austria", "AT", "AUT", "040"));
        countries.add(new CountryISOCodes("Azerbaijan", "AZ", "AZE", "031"));
        countries.add(new CountryISOCodes("Bahamas", "BS", "BHS", "044"));
        countries.add(new CountryISOCodes("Bahrain", "BH", "BHR", "048"));
        countries.add(new CountryISOCodes("Bangladesh", "BD", "BGD", "050"));
        countries.add(new CountryISOCodes("Barbados", "BB", "BRB", "052"));
        countries.add(new CountryISOCodes("Belarus", "BY", "BLR", "112"));
        countries.add(new CountryISOCodes("Belgium", "BE", "BEL", "056"));
        countries.add(new CountryISOCodes("Belize", "BZ", "BLZ", "084"));
        countries.add(new CountryISOCodes("Benin", "BJ", "BEN", "204"));
        countries.add(new CountryISOCodes("Bermuda", "BM", "BMU", "060"));
        countries.add(new CountryISOCodes("Bhutan", "BT", "BTN", "064"));
        countries.add(new CountryISOCodes("Bolivia", "BO", "BOL", "068"));
        countries.add(new CountryISOCodes("Bosnia and Herzegovina", "BA", "BIH", "070"));
        countries.add(new CountryISOCodes("Botswana", "BW", "BWA", "072"));
        countries.add(new CountryISOCodes("Bouvet Island", "BV", "BVT", "074"));
        countries.add(new CountryISOCodes("Brazil", "BR", "BRA", "076"));
        countries.add(new CountryISOCodes("British Virgin Islands", "VG", "VGB", "092"));
        countries.add(new CountryISOCodes("British Indian Ocean Territory", "IO", "IOT", "086"));
        countries.add(new CountryISOCodes("Brunei Darussalam", "BN", "BRN", "096"));
        countries.add(new CountryISOCodes("Bulgaria", "BG", "BGR", "100"));
        countries.add(new CountryISOCodes("Burkina Faso", "BF", "BFA", "854"));
        countries.add(new CountryISOCodes("Burundi", "BI", "BDI", "108"));
        countries.add(new CountryISOCodes("Cambodia", "KH", "KHM", "116"));
        countries.add(new CountryISOCodes("Cameroon", "CM", "CMR", "120"));
        countries.add(new CountryISOCodes("Canada", "CA", "CAN", "124"));
        countries.add(new CountryISOCodes("Cape Verde", "CV", "CPV", "132"));
        countries.add(new CountryISOCodes("Cayman Islands", "KY", "CYM", "136"));
        countries.add(new CountryISOCodes("Central African Republic", "CF", "CAF", "140"));
        countries.add(new CountryISOCodes("Chad", "TD", "TCD", "148"));
        countries.add(new CountryISOCodes("Chile", "CL", "CHL", "152"));
        countries.add(new CountryISOCodes("China", "CN", "CHN", "156"));
        countries.add(new CountryISOCodes("Hong Kong, SAR China", "HK", "HKG", "344"));
        countries.add(new CountryISOCodes("Macao, SAR China", "MO", "MAC", "446"));
        countries.add(new CountryISOCodes("Christmas Island", "CX", "CXR", "162"));
        countries.add(new CountryISOCodes("Cocos (Keeling) Islands", "CC", "CCK", "166"));
        countries.add(new CountryISOCodes("Colombia", "CO", "COL", "170"));
        countries.add(new CountryISOCodes("Comoros", "KM", "COM", "174"));
        countries.add(new CountryISOCodes("Congo (Brazzaville)", "CG", "COG", "178"));
        countries.add(new CountryISOCodes("Congo, (Kinshasa)", "CD", "COD", "180"));
        countries.add(new CountryISOCodes("Cook Islands", "CK", "COK", "184"));
        countries.add(new CountryISOCodes("Costa Rica", "CR", "CRI", "188"));
        countries.add(new CountryISOCodes("Côte d'Ivoire", "CI", "CIV", "384"));
        countries.add(new CountryISOCodes("Croatia", "HR", "HRV", "191"));
        countries.add(new CountryISOCodes("Cuba", "CU", "CUB", "192"));
        countries.add(new CountryISOCodes("Cyprus", "CY", "CYP", "196"));
        countries.add(new CountryISOCodes("Czech Republic", "CZ", "CZE", "203"));
        countries.add(new CountryISOCodes("Denmark", "DK", "DNK", "208"));
        countries.add(new CountryISOCodes("Djibouti", "DJ", "DJI", "262"));
        countries.add(new CountryISOCodes("Dominica", "DM", "DMA", "212"));
        countries.add(new CountryISOCodes("Dominican Republic", "DO", "DOM", "214"));
        countries.add(new CountryISOCodes("Ecuador", "EC", "ECU", "218"));
        countries.add(new CountryISOCodes("Egypt", "EG", "EGY", "818"));
        countries.add(new CountryISOCodes("El Salvador", "SV", "SLV", "222"));
        countries.add(new CountryISOCodes("Equatorial Guinea", "GQ", "GNQ", "226"));
        countries.add(new CountryISOCodes("Eritrea", "ER", "ERI", "232"));
        countries.add(new CountryISOCodes("Estonia", "EE", "EST", "233"));
        countries.add(new CountryISOCodes("Ethiopia", "ET", "ETH", "231"));
        countries.add(new CountryISOCodes("Falkland Islands (Malvinas)", "FK", "FLK", "238"));
        countries.add(new CountryISOCodes("Faroe Islands", "FO", "FRO", "234"));
        countries.add(new CountryISOCodes("Fiji", "FJ", "FJI", "242"));
        countries.add(new CountryISOCodes("Finland", "FI", "FIN", "246"));
        countries.add(new CountryISOCodes("France", "FR", "FRA", "250"));
        countries.add(new CountryISOCodes("French Guiana", "GF", "GUF", "254"));
        countries.add(new CountryISOCodes("French Polynesia", "PF", "PYF", "258"));
        countries.add(new CountryISOCodes("French Southern Territories", "TF", "ATF", "260"));
        countries.add(new CountryISOCodes("Gabon", "GA", "GAB", "266"));
        countries.add(new CountryISOCodes("Gambia", "GM", "GMB", "270"));
        countries.add(new CountryISOCodes("Georgia", "GE", "GEO", "268"));
        countries.add(new CountryISOCodes("Germany", "DE", "DEU", "276"));
        countries.add(new CountryISOCodes("Ghana", "GH", "GHA", "288"));
        countries.add(new CountryISOCodes("Gibraltar", "GI", "GIB", "292"));
        countries.add(new CountryISOCodes("Greece", "GR", "GRC", "300"));
        countries.add(new CountryISOCodes("Greenland", "GL", "GRL", "304"));
        countries.add(new CountryISOCodes("Grenada", "GD", "GRD", "308"));
        countries.add(new CountryISOCodes("Guadeloupe", "GP", "GLP", "312"));
        countries.add(new CountryISOCodes("Guam", "GU", "GUM", "316"));
        countries.add(new CountryISOCodes("Guatemala", "GT", "GTM", "320"));
        countries.add(new CountryISOCodes("Guernsey", "GG", "GGY", "831"));
        countries.add(new CountryISOCodes("Guinea", "GN", "GIN", "324"));
        countries.add(new CountryISOCodes("Guinea-Bissau", "GW", "GNB", "624"));
        countries.add(new CountryISOCodes("Guyana", "GY", "GUY", "328"));
        countries.add(new CountryISOCodes("Haiti", "HT", "HTI", "332"));
        countries.add(new CountryISOCodes("Heard and Mcdonald Islands", "HM", "HMD", "334"));
        countries.add(new CountryISOCodes("Holy See (Vatican City State)", "VA", "VAT", "336"));
        countries.add(new CountryISOCodes("Honduras", "HN", "HND", "340"));
        countries.add(new CountryISOCodes("Hungary", "HU", "HUN", "348"));
        countries.add(new CountryISOCodes("Iceland", "IS", "ISL", "352"));
        countries.add(new CountryISOCodes("India", "IN", "IND", "356"));
        countries.add(new CountryISOCodes("Indonesia", "ID", "IDN", "360"));
        countries.add(new CountryISOCodes("Iran, Islamic Republic of", "IR", "IRN", "364"));
        countries.add(new CountryISOCodes("Iraq", "IQ", "IRQ", "368"));
        countries.add(new CountryISOCodes("Ireland", "IE", "IRL", "372"));
        countries.add(new CountryISOCodes("Isle of Man", "IM", "IMN", "833"));
        countries.add(new CountryISOCodes("Israel", "IL", "ISR", "376"));
        countries.add(new CountryISOCodes("Italy", "IT", "ITA", "380"));
        countries.add(new CountryISOCodes("Jamaica", "JM", "JAM", "388"));
        countries.add(new CountryISOCodes("Japan", "JP", "JPN", "392"));
        countries.add(new CountryISOCodes("Jersey", "JE", "JEY", "832"));
        countries.add(new CountryISOCodes("Jordan", "JO", "JOR", "400"));
        countries.add(new CountryISOCodes("Kazakhstan", "KZ", "KAZ", "398"));
        countries.add(new CountryISOCodes("Kenya", "KE", "KEN", "404"));
        countries.add(new CountryISOCodes("Kiribati", "KI", "KIR", "296"));
        countries.add(new CountryISOCodes("Korea (North)", "KP", "PRK", "408"));
        countries.add(new CountryISOCodes("Korea (South)", "KR", "KOR", "410"));
        countries.add(new CountryISOCodes("Kuwait", "KW", "KWT", "414"));
        countries.add(new CountryISOCodes("Kyrgyzstan", "KG", "KGZ", "417"));
        countries.add(new CountryISOCodes("Lao PDR", "LA", "LAO", "418"));
        countries.add(new CountryISOCodes("Latvia", "LV", "LVA", "428"));
        countries.add(new CountryISOCodes("Lebanon", "LB", "LBN", "422"));
        countries.add(new CountryISOCodes("Lesotho", "LS", "LSO", "426"));
        countries.add(new CountryISOCodes("Liberia", "LR", "LBR", "430"));
        countries.add(new CountryISOCodes("Libya", "LY", "LBY", "434"));
        countries.add(new CountryISOCodes("Liechtenstein", "LI", "LIE", "438"));
        countries.add(new CountryISOCodes("Lithuania", "LT", "LTU", "440"));
        countries.add(new CountryISOCodes("Luxembourg", "LU", "LUX", "442"));
        countries.add(new CountryISOCodes("Macedonia, Republic of", "MK", "MKD", "807"));
        countries.add(new CountryISOCodes("Madagascar", "MG", "MDG", "450"));
        countries.add(new CountryISOCodes("Malawi", "MW", "MWI", "454"));
        countries.add(new CountryISOCodes("Malaysia", "MY", "MYS", "458"));
        countries.add(new CountryISOCodes("Maldives", "MV", "MDV", "462"));
        countries.add(new CountryISOCodes("Mali", "ML", "MLI", "466"));
        countries.add(new CountryISOCodes("Malta", "MT", "MLT", "470"));
        countries.add(new CountryISOCodes("Marshall Islands", "MH", "MHL", "584"));
        countries.add(new CountryISOCodes("Martinique", "MQ", "MTQ", "474"));
        countries.add(new CountryISOCodes("Mauritania", "MR", "MRT", "478"));
        countries.add(new CountryISOCodes("Mauritius", "MU", "MUS", "480"));
        countries.add(new CountryISOCodes("Mayotte", "YT", "MYT", "175"));
        countries.add(new CountryISOCodes("Mexico", "MX", "MEX", "484"));
        countries.add(new CountryISOCodes("Micronesia, Federated States of", "FM", "FSM", "583"));
        countries.add(new CountryISOCodes("Moldova", "MD", "MDA", "498"));
        countries.add(new CountryISOCodes("Monaco", "MC", "MCO", "492"));
        countries.add(new CountryISOCodes("Mongolia", "MN", "MNG", "496"));
        countries.add(new CountryISOCodes("Montenegro", "ME", "MNE", "499"));
        countries.add(new CountryISOCodes("Montserrat", "MS", "MSR", "500"));
        countries.add(new CountryISOCodes("Morocco", "MA", "MAR", "504"));
        countries.add(new CountryISOCodes("Mozambique", "MZ", "MOZ", "508"));
        countries.add(new CountryISOCodes("Myanmar", "MM", "MMR", "104"));
        countries.add(new CountryISOCodes("Namibia", "NA", "NAM", "516"));
        countries.add(new CountryISOCodes("Nauru", "NR", "NRU", "520"));
        countries.add(new CountryISOCodes("Nepal", "NP", "NPL", "524"));
        countries.add(new CountryISOCodes("Netherlands", "NL", "NLD", "528"));
        countries.add(new CountryISOCodes("Netherlands Antilles", "AN", "ANT", "530"));
        countries.add(new CountryISOCodes("New Caledonia", "NC", "NCL", "540"));
        countries.add(new CountryISOCodes("New Zealand", "NZ", "NZL", "554"));
        countries.add(new CountryISOCodes("Nicaragua", "NI", "NIC", "558"));
        countries.add(new CountryISOCodes("Niger", "NE", "NER", "562"));
        countries.add(new CountryISOCodes("Nigeria", "NG", "NGA", "566"));
        countries.add(new CountryISOCodes("Niue", "NU", "NIU", "570"));
        countries.add(new CountryISOCodes("Norfolk Island", "NF", "NFK", "574"));
        countries.add(new CountryISOCodes("Northern Mariana Islands", "MP", "MNP", "580"));
        countries.add(new CountryISOCodes("Norway", "NO", "NOR", "578"));
        countries.add(new CountryISOCodes("Oman", "OM", "OMN", "512"));
        countries.add(new CountryISOCodes("Pakistan", "PK", "PAK", "586"));
        countries.add(new CountryISOCodes("Palau", "PW", "PLW", "585"));
        countries.add(new CountryISOCodes("Palestinian Territory", "PS", "PSE", "275"));
        countries.add(new CountryISOCodes("Panama", "PA", "PAN", "591"));
        countries.add(new CountryISOCodes("Papua New Guinea", "PG", "PNG", "598"));
        countries.add(new CountryISOCodes("Paraguay", "PY", "PRY", "600"));
        countries.add(new CountryISOCodes("Peru", "PE", "PER", "604"));
        countries.add(new CountryISOCodes("Philippines", "PH", "PHL", "608"));
        countries.add(new CountryISOCodes("Pitcairn", "PN", "PCN", "612"));
        countries.add(new CountryISOCodes("Poland", "PL", "POL", "616"));
        countries.add(new CountryISOCodes("Portugal", "PT", "PRT", "620"));
        countries.add(new CountryISOCodes("Puerto Rico", "PR", "PRI", "630"));
        countries.add(new CountryISOCodes("Qatar", "QA", "QAT", "634"));
        countries.add(new CountryISOCodes("Réunion", "RE", "REU", "638"));
        countries.add(new CountryISOCodes("Romania", "RO", "ROU", "642"));
        countries.add(new CountryISOCodes("Russian Federation", "RU", "RUS", "643"));
        countries.add(new CountryISOCodes("Rwanda", "RW", "RWA", "646"));
        countries.add(new CountryISOCodes("Saint-Barthélemy", "BL", "BLM", "652"));
        countries.add(new CountryISOCodes("Saint Helena", "SH", "SHN", "654"));
        countries.add(new CountryISOCodes("Saint Kitts and Nevis", "KN", "KNA", "659"));
        countries.add(new CountryISOCodes("Saint Lucia", "LC", "LCA", "662"));
        countries.add(new CountryISOCodes("Saint-Martin (French part)", "MF", "MAF", "663"));
        countries.add(new CountryISOCodes("Saint Pierre and Miquelon", "PM", "SPM", "666"));
        countries.add(new CountryISOCodes("Saint Vincent and Grenadines", "VC", "VCT", "670"));
        countries.add(new CountryISOCodes("Samoa", "WS", "WSM", "882"));
        countries.add(new CountryISOCodes("San Marino", "SM", "SMR", "674"));
        countries.add(new CountryISOCodes("Sao Tome and Principe", "ST", "STP", "678"));
        countries.add(new CountryISOCodes("Saudi Arabia", "SA", "SAU", "682"));
        countries.add(new CountryISOCodes("Senegal", "SN", "SEN", "686"));
        countries.add(new CountryISOCodes("Serbia", "RS", "SRB", "688"));
        countries.add(new CountryISOCodes("Seychelles", "SC", "SYC", "690"));
        countries.add(new CountryISOCodes("Sierra Leone", "SL", "SLE", "694"));
        countries.add(new CountryISOCodes("Singapore", "SG", "SGP", "702"));
        countries.add(new CountryISOCodes("Slovakia", "SK", "SVK", "703"));
        countries.add(new CountryISOCodes("Slovenia", "SI", "SVN", "705"));
        countries.add(new CountryISOCodes("Solomon Islands", "SB", "SLB", "090"));
        countries.add(new CountryISOCodes("Somalia", "SO", "SOM", "706"));
        countries.add(new CountryISOCodes("South Africa", "ZA", "ZAF", "710"));
        countries.add(new CountryISOCodes("South Georgia and the South Sandwich Islands", "GS", "SGS", "239"));
        countries.add(new CountryISOCodes("South Sudan", "SS", "SSD", "728"));
        countries.add(new CountryISOCodes("Spain", "ES", "ESP", "724"));
        countries.add(new CountryISOCodes("Sri Lanka", "LK", "LKA", "144"));
        countries.add(new CountryISOCodes("Sudan", "SD", "SDN", "729"));
        countries.add(new CountryISOCodes("Suriname", "SR", "SUR", "740"));
        countries.add(new CountryISOCodes("Svalbard and Jan Mayen Islands", "SJ", "SJM", "744"));
        countries.add(new CountryISOCodes("Swaziland", "SZ", "SWZ", "748"));
        countries.add(new CountryISOCodes("Sweden", "SE", "SWE", "752"));
        countries.add(new CountryISOCodes("Switzerland", "CH", "CHE", "756"));
        countries.add(new CountryISOCodes("Syrian Arab Republic (Syria)", "SY", "SYR", "760"));
        countries.add(new CountryISOCodes("Taiwan, Republic of China", "TW", "TWN", "158"));
        countries.add(new CountryISOCodes("Tajikistan", "TJ", "TJK", "762"));
        countries.add(new CountryISOCodes("Tanzania, United Republic of", "TZ", "TZA", "834"));
        countries.add(new CountryISOCodes("Thailand", "TH", "THA", "764"));
        countries.add(new CountryISOCodes("Timor-Leste", "TL", "TLS", "626"));
        countries.add(new CountryISOCodes("Togo", "TG", "TGO", "768"));
        countries.add(new CountryISOCodes("Tokelau", "TK", "TKL", "772"));
        countries.add(new CountryISOCodes("Tonga", "TO", "TON", "776"));
        countries.add(new CountryISOCodes("Trinidad and Tobago", "TT", "TTO", "780"));
        countries.add(new CountryISOCodes("Tunisia", "TN", "TUN", "788"));
        countries.add(new CountryISOCodes("Turkey", "TR", "TUR", "792"));
        countries.add(new CountryISOCodes("Turkmenistan", "TM", "TKM", "795"));
        countries.add(new CountryISOCodes("Turks and Caicos Islands", "TC", "TCA", "796"));
        countries.add(new CountryISOCodes("Tuvalu", "TV", "TUV", "798"));
        countries.add(new CountryISOCodes("Uganda", "UG", "UGA", "800"));
        countries.add(new CountryISOCodes("Ukraine", "UA", "UKR", "804"));
        countries.add(new CountryISOCodes("United Arab Emirates", "AE", "ARE", "784"));
        countries.add(new CountryISOCodes("United Kingdom", "GB", "GBR", "826"));
        countries.add(new CountryISOCodes("United States of America", "US", "USA", "840"));
        countries.add(new CountryISOCodes("US Minor Outlying Islands", "UM", "UMI", "581"));
        countries.add(new CountryISOCodes("Uruguay", "UY", "URY", "858"));
        countries.add(new CountryISOCodes("Uzbekistan", "UZ", "UZB", "860"));
        countries.add(new CountryISOCodes("Vanuatu", "VU", "VUT", "548"));
        countries.add(new CountryISOCodes("Venezuela (Bolivarian Republic)", "VE", "VEN", "862"));
        countries.add(new CountryISOCodes("Viet Nam", "VN", "VNM", "704"));
        countries.add(new CountryISOCodes("Virgin Islands, US", "VI", "VIR", "850"));
        countries.add(new CountryISOCodes("Wallis and Futuna Islands", "WF", "WLF", "876"));
        countries.add(new CountryISOCodes("Western Sahara", "EH", "ESH", "732"));
        countries.add(new CountryISOCodes("Yemen", "YE", "YEM", "887"));
        countries.add(new CountryISOCodes("Zambia", "ZM", "ZMB", "894"));
        countries.add(new CountryISOCodes("Zimbabwe", "ZW", "ZWE", "716"));

        // Linear scan over the whole list, so a code with no matching row costs one comparison per
        // row before the fallback below is reached.
        for (CountryISOCodes country : countries) {
            // equalsIgnoreCase lets mixed-case input such as "Deu" match. The call is made on the
            // argument, not on the row, which is why a null argument throws here instead of simply
            // failing to match.
            if (alpha3Code.equalsIgnoreCase(country.alpha3)) {
                // Returns at the first hit, so rows after the match are never examined.
                return country.countryName;
            }
        }
        // Reached only when no row matched. toUpperCase() with no argument uses the JVM default
        // locale, so the same input can upper-case differently on machines with different default
        // locales.
        return alpha3Code.toUpperCase();
    }

    /**
     * Looks for the first place in the address where five digits are followed by a space and
     * upper-case city text. It returns a two-element array of postal code and city, or null when
     * the address is empty or nothing matches. A null address throws NullPointerException at the
     * isEmpty check. Example: "12 RUE HAUTE 75001 PARIS" gives {"75001", "PARIS"}, because find()
     * skips the leading "12 RUE HAUTE " where no five-digit run starts.
     */
    static String[] parseZipAndCity(String address){
        // Allocated before the checks, but returned only when a match is found; every other path
        // returns null, so callers never receive an array with empty slots.
        String[] fields = new String[2];
        // Skips the regex work for an empty string and goes straight to the null return below.
        if (!address.isEmpty()) {
            // Group 1 is exactly five digits with no word boundary around them. In "123456 LYON",
            // the first try at "12345" fails because "6" follows instead of a space, and the next
            // start gives zip "23456". Group 2 repeats tokens made of upper-case letters or a
            // digit run. Each token may be followed by a dot, an optional space and more capitals
            // (so "ST. DENIS" stays in one token) and then an optional space. An optional
            // parenthesised block of capitals may close the city. Only capitals count as letters,
            // so in "75001 Paris" the city group ends after "P". The pattern is compiled again on
            // each call.
            Pattern pattern = Pattern.compile("(\\d{5}) ((([A-Z]+|\\d+)(\\. ?[A-Z]+)? ?)+(\\([A-Z]+\\))?)");
            // The matcher is local to this call, so a match found here never depends on an earlier
            // parse.
            Matcher matcher = pattern.matcher(address);
            // find() rather than matches() lets the postal code sit anywhere in the line with any
            // text before it or after the city. Only the first match is used, even if the address
            // holds several five-digit runs followed by a space.
            if (matcher.find()) {
                fields[0] = matcher.group(1); // zipcode
                // The city repeat and the optional space after each token are greedy, so a space
                // after the last token is kept in the city text. "75001 PARIS CEDEX 08" gives
                // "PARIS CEDEX 08", and "75001 PARIS (FR)" gives "PARIS (FR)".
                fields[1] = matcher.group(2); // city
                return fields;
            }
        }
        // Reached for an empty address and for any address with no five digits followed by a space
        // and at least one upper-case letter or digit.
        return null;
    }

}
