/*
 * Fixed lookup tables for a booking form: a list of half-hour time slots, plus two enums of
 * languages and countries that pair a short code with display text and extra data. Each enum's
 * toString joins code and description with a hyphen. Each static valueOF scans the constants in
 * declaration order and returns the first one whose fields equal the given string, so when two
 * constants share a value the earlier one always wins. On a miss, Language.valueOF returns null
 * and Country.valueOF returns Country.Others.
 */
package com.ixnoro.reservation.model;

public class CodeTables {

    /**
     * Nineteen slot labels from 9:00 am to 6:00 pm in 30-minute steps; the field is public, static
     * and not final, so any code can replace it or edit its entries.
     */
    public static String[] request_times = {"9:00 am", "9:30 am", "10:00 am", "10:30 am", "11:00 am", "11:30 am",
            "12:00 pm", "12:30 pm", "1:00 pm", "1:30 pm", "2:00 pm", "2:30 pm", "3:00 pm", "3:30 pm", "4:00 pm", "4:30 pm", "5:00 pm","5:30 pm","6:00 pm"};

    /**
     * Returns the shared array itself, so a caller that writes into it changes the slots for every
     * other reader.
     */
    public static String[] getRequest_times() {
        return request_times;
    }

    /**
     * Each language carries a code, a display description and a short locale string; valueOF
     * matches on either the code or the locale.
     */
    public enum Language {
        English("ENG", "English", "en"),
        Chinese("CMN", "Mandarin", "cn"),
        Indonesian("IND", "Bahasa Indonesia", "in"),
        Malaysian("MSA", "Bahasa Malaysia", "ms"),
        Hokkien("NAN", "Hokkien", "hk"),
        Tamil("TAM", "Tamil", "tm"),
        Cantonese("YUE", "Cantonese", "cn"),
        Korean("KOR", "Korean", "kr"),
        Japanese("JPN", "Japanese", "jp"),
        Teochew("TEO", "Teochew", "tw"),
        Hakka("HAK", "Hakka", "ha"),
        Hainanese("HAI", "Hainanese", "hi"),
        Hindi("HIN", "Hindi", "hd"),
        Urdu("URD", "Urdu", "ur"),
        German("GER", "German", "de"),
        Punjabi("PUN", "Punjabi", "pu"),
        French("FRE", "French", "fr"),
        /**
         * From here the codes differ in case and length from the three-letter uppercase ones
         * above, and matching is case-sensitive, so spa finds Spanish but SPA finds nothing.
         */
        Spanish("spa", "Spanish", "sp"),
        Bahasa("bah", "Bahasa", "ba"),
        /**
         * This code is the whole word Thai, the same as the description, so a lookup must pass
         * that exact string or the locale th.
         */
        Thailand("Thai", "Thai", "th"),
        Vietnamese("Vietnamese", "Vietnamese", "vn"),
        Malayalam("Malayalam", "Malayalam", "ml");

        private final String code;
        private final String description;
        private final String locale;

        private Language(final String code, final String description, final String locale) {
            this.code = code;
            this.description = description;
            this.locale = locale;
        }

        /**
         * Gives strings such as ENG-English; Language.valueOF does not accept this form as input,
         * unlike Country.valueOF.
         */
        public String toString() {
            return code + "-" + description;
        }

        public String getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        public String getLocale() {
            return locale;
        }

        /**
         * Differs from the built-in valueOf, which matches constant names such as English rather
         * than codes. A null code skips the loop and returns null. For example cn matches Chinese
         * by locale before Cantonese is reached, while YUE finds Cantonese by its code.
         */
        public static Language valueOF(final String code) {
            if (code != null) {
                for (Language language : Language.values()) {
                    // Both fields are tested for each constant, but the loop order decides which
                    // constant wins when values repeat.
                    if (language.getCode().equals(code) || language.getLocale().equals(code)) {
                        return language;
                    }
                }
            }

            // Nothing matched, so callers get null and must handle it.
            return null;

        }
    }

    /**
     * Each country carries a code, a description, an international dialing prefix without the plus
     * sign, and a tld string that is non-empty only on the first ten constants.
     */
    public enum Country {
        /**
         * The ten regional entries come first, so a lookup of BN or 673 finds Brunei here before
         * the later Brunei_Darussalam.
         */
        Singapore("SG", "Singapore", "65", "sg"),
        Malaysia("MY", "Malaysia", "60", "my"),
        Indonesia("ID", "Indonesia", "62", "id"),
        Thailand("TH", "Thailand", "66", "th"),
        Philippines("PH", "Philippines", "63", "ph"),
        Brunei("BN", "Brunei", "673", "bn"),
        Vietnam("VN", "Vietnam", "84", "vn"),
        Cambodia("KH", "Cambodia", "855", "kh"),
        China("CN", "China", "86", "cn"),
        India("IN", "India", "91", "in"),
        Afghanistan("AF", "Afghanistan", "93", ""),
        Albania("AL", "Albania", "355", ""),
        Algeria("DZ", "Algeria", "213", ""),
        Angola("AO", "Angola", "244", ""),
        Argentina("AR", "Argentina", "54", ""),
        Armenia("AM", "Armenia", "374", ""),
        Aruba("AW", "Aruba", "297", ""),
        Australia("AU", "Australia", "61", ""),
        Australian_External_Territories("AUEXT", "Australian External Territories", "672", ""),
        Austria("AT", "Austria", "43", ""),
        Azerbaijan("AZ", "Azerbaijan", "994", ""),
        Bahrain("BH", "Bahrain", "973", ""),
        Bangladesh("BD", "Bangladesh", "880", ""),
        Barbuda("AI", "Barbuda", "1268", ""),
        Belarus("BY", "Belarus", "375", ""),
        Belgium("BE", "Belgium", "32", ""),
        Belize("BZ", "Belize", "501", ""),
        Benin("BJ", "Benin", "229", ""),
        Bhutan("BT", "Bhutan", "975", ""),
        Bolivia("BO", "Bolivia", "591", ""),
        Bosnia_Herzegovina("BA", "Bosnia/Herzegovina", "387", ""),
        Botswana("BW", "Botswana", "267", ""),
        Brazil("BR", "Brazil", "55", ""),
        /**
         * Shares code BN and prefix 673 with the earlier Brunei, so only the text Brunei
         * Darussalam or BN-Brunei Darussalam makes valueOF return this constant.
         */
        Brunei_Darussalam("BN", "Brunei Darussalam", "673", ""),
        Bulgaria("BG", "Bulgaria", "359", ""),
        Burkina_Faso("BF", "Burkina Faso", "226", ""),
        Burundi("BI", "Burundi", "257", ""),
        Cameroon("CM", "Cameroon", "237", ""),
        Cape_Verde_Islands("CV", "Cape Verde Islands", "238", ""),
        Central_African_Republic("CF", "Central African Republic", "236", ""),
        Chad("TD", "Chad", "235", ""),
        Chile("CL", "Chile", "56", ""),
        /**
         * Prefix 61 matches Australia first, so a lookup of 61 never yields this constant.
         */
        Cocos_Keeling_Islands("CC", "Cocos-Keeling Islands", "61", ""),
        Colombia("CO", "Colombia", "57", ""),
        Comoros("KM", "Comoros", "269", ""),
        Cook_Islands("CK", "Cook Islands", "682", ""),
        Costa_Rica("CR", "Costa Rica", "506", ""),
        Croatia("HR", "Croatia", "385", ""),
        Cuba("CU", "Cuba", "53", ""),
        Cyprus("CY", "Cyprus", "357", ""),
        Czech_Republic("CZ", "Czech Republic", "420", ""),
        Denmark("DK", "Denmark", "45", ""),
        Djibouti("DJ", "Djibouti", "253", ""),
        East_Timor("TL", "East Timor", "670", ""),
        Ecuador("EC", "Ecuador", "593", ""),
        Egypt("EG", "Egypt", "20", ""),
        El_Salvador("SV", "El Salvador", "503", ""),
        Eritrea("ER", "Eritrea", "291", ""),
        Estonia("EE", "Estonia", "372", ""),
        Ethiopia("ET", "Ethiopia", "251", ""),
        Falkland_Islands("FK", "Falkland Islands", "500", ""),
        Fiji_Islands("FJ", "Fiji Islands", "679", ""),
        Finland("FI", "Finland", "358", ""),
        France("FR", "France", "33", ""),
        French_Polynesia("PF", "French Polynesia", "689", ""),
        Gambia("GM", "Gambia", "220", ""),
        Georgia("GE", "Georgia", "995", ""),
        Germany("DE", "Germany", "49", ""),
        Ghana("GH", "Ghana", "233", ""),
        Gibraltar("GI", "Gibraltar", "350", ""),
        Greece("GR", "Greece", "30", ""),
        Greenland("GL", "Greenland", "299", ""),
        Guatemala("GT", "Guatemala", "502", ""),
        Guinea("GN", "Guinea", "224", ""),
        Guyana("GY", "Guyana", "592", ""),
        Haiti("HT", "Haiti", "509", ""),
        Honduras("HN", "Honduras", "504", ""),
        Hong_Kong("HK", "Hong Kong", "852", ""),
        Hungary("HU", "Hungary", "36", ""),
        Iceland("IS", "Iceland", "354", ""),
        Iran("IR", "Iran", "98", ""),
        Iraq("IQ", "Iraq", "964", ""),
        Ireland("IE", "Ireland", "353", ""),
        Israel("IL", "Israel", "972", ""),
        Italy("IT", "Italy", "39", ""),
        Ivory_Coast("CI", "Ivory Coast", "225", ""),
        Japan("JP", "Japan", "81", ""),
        Jordan("JO", "Jordan", "962", ""),
        /**
         * Prefix 7 is also Russia's; valueOF of 7 returns Kazakhstan because it is declared first.
         */
        Kazakhstan("KZ", "Kazakhstan", "7", ""),
        Kenya("KE", "Kenya", "254", ""),
        South_Korea("KR", "South Korea", "82", ""),
        Kuwait("KW", "Kuwait", "965", ""),
        Laos("LA", "Laos", "856", ""),
        Latvia("LV", "Latvia", "371", ""),
        Lebanon("LB", "Lebanon", "961", ""),
        Liberia("LR", "Liberia", "231", ""),
        Libya("LY", "Libya", "218", ""),
        Liechtenstein("LI", "Liechtenstein", "423", ""),
        Lithuania("LT", "Lithuania", "370", ""),
        Luxembourg("LU", "Luxembourg", "352", ""),
        Macao("MO", "Macao", "853", ""),
        Macedonia("MK", "Macedonia", "389", ""),
        Madagascar("MG", "Madagascar", "261", ""),
        Malawi("MW", "Malawi", "265", ""),
        Maldives("MV", "Maldives", "960", ""),
        Malta("MT", "Malta", "356", ""),
        Marshall_Islands("MH", "Marshall Islands", "692", ""),
        Martinique("MQ", "Martinique", "596", ""),
        Mauritania("MR", "Mauritania", "222", ""),
        Mexico("MX", "Mexico", "52", ""),
        Micronesia("FM", "Micronesia", "691", ""),
        Moldova("MD", "Moldova", "373", ""),
        Monaco("MC", "Monaco", "377", ""),
        Mongolia("MN", "Mongolia", "976", ""),
        Morocco("MA", "Morocco", "212", ""),
        Mozambique("MZ", "Mozambique", "258", ""),
        Myanmar("MM", "Myanmar", "95", ""),
        Nauru("NR", "Nauru", "674", ""),
        Nepal("NP", "Nepal", "977", ""),
        Netherlands("NL", "Netherlands", "31", ""),
        Netherlands_Antilles("AN", "Netherlands Antilles", "599", ""),
        New_Caledonia("NC", "New Caledonia", "687", ""),
        New_Zealand("NZ", "New Zealand", "64", ""),
        Nicaragua("NI", "Nicaragua", "505", ""),
        Niger("NE", "Niger", "227", ""),
        Nigeria("NG", "Nigeria", "234", ""),
        Norway("NO", "Norway", "47", ""),
        Oman("OM", "Oman", "968", ""),
        Pakistan("PK", "Pakistan", "92", ""),
        Palau("PW", "Palau", "680", ""),
        Panama("PA", "Panama", "507", ""),
        Papua_New_Guinea("PG", "Papua New Guinea", "675", ""),
        Paraguay("PY", "Paraguay", "595", ""),
        Peru("PE", "Peru", "51", ""),
        Poland("PL", "Poland", "48", ""),
        Portugal("PT", "Portugal", "351", ""),
        Qatar("QA", "Qatar", "974", ""),
        Romania("RO", "Romania", "40", ""),
        Russia("RU", "Russia", "7", ""),
        Rwandese_Republic("RW", "Rwandese Republic", "250", ""),
        St_Kitts_Nevis("KN", "St. Kitts/Nevis", "1869", ""),
        St_Lucia("LC", "St. Lucia", "758", ""),
        San_Marino("SM", "San Marino", "378", ""),
        Saudi_Arabia("SA", "Saudi Arabia", "966", ""),
        Senegal("SN", "Senegal", "221", ""),
        Sierra_Leone("SL", "Sierra Leone", "232", ""),
        Slovenia("SI", "Slovenia", "386", ""),
        Solomon_Islands("SB", "Solomon Islands", "677", ""),
        South_Africa("ZA", "South Africa", "27", ""),
        Spain("ES", "Spain", "34", ""),
        Sri_Lanka("LK", "Sri Lanka", "94", ""),
        Sudan("SD", "Sudan", "249", ""),
        Suriname("SR", "Suriname", "597", ""),
        Swaziland("SZ", "Swaziland", "268", ""),
        Sweden("SE", "Sweden", "46", ""),
        Switzerland("CH", "Switzerland", "41", ""),
        Syria("SY", "Syria", "963", ""),
        Taiwan("TW", "Taiwan", "886", ""),
        Tajikistan("TJ", "Tajikistan", "992", ""),
        Tanzania("TZ", "Tanzania", "255", ""),
        Tunisia("TN", "Tunisia", "216", ""),
        Turkey("TR", "Turkey", "90", ""),
        Turkmenistan("TM", "Turkmenistan", "993", ""),
        Uganda("UG", "Uganda", "256", ""),
        Ukraine("UA", "Ukraine", "380", ""),
        United_Arab_Emirates("AE", "United Arab Emirates", "971", ""),
        United_Kingdom("GB", "United Kingdom", "44", ""),
        United_States("US", "United States", "1", ""),
        Uruguay("UY", "Uruguay", "598", ""),
        Uzbekistan("UZ", "Uzbekistan", "998", ""),
        Vatican_City("VA", "Vatican City", "379", ""),
        Venezuela("VE", "Venezuela", "58", ""),
        Yemen("YE", "Yemen", "967", ""),
        Zambia("ZM", "Zambia", "260", ""),
        /**
         * Shares code TZ and prefix 255 with Tanzania, so only its description or its toString
         * text selects Zanzibar.
         */
        Zanzibar("TZ", "Zanzibar", "255", ""),
        Zimbabwe("ZW", "Zimbabwe", "263", ""),
        /**
         * The fallback that valueOF returns on a miss or on null; it can also be found directly by
         * Others, 00 or Others-Others.
         */
        Others("Others", "Others", "00", "");

        private final String code;
        private final String description;
        private final String phonecode;
        private final String tld;

        private Country(final String code, final String description, final String phonecode, final String tld) {
            this.code = code;
            this.description = description;
            this.phonecode = phonecode;
            this.tld = tld;
        }

        /**
         * Produces text such as SG-Singapore, which valueOF accepts back as input.
         */
        public String toString() {
            return code + "-" + description;
        }

        public String getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        public String getPhonecode() {
            return phonecode;
        }

        public String getTld() {
            return tld;
        }

        /**
         * Tries code, prefix, toString text and description on each constant in turn, so SG, 65,
         * SG-Singapore and Singapore all give Singapore.
         */
        public static Country valueOF(final String code) {
            if (code != null) {
                for (Country country : Country.values()) {
                    if (country.getCode().equals(code) ||
                            country.getPhonecode().equals(code) ||
                            country.toString().equals(code) ||
                            country.getDescription().equals(code)
                            ) {
                        return country;
                    }
                }
            }

            // Unlike Language.valueOF, a null or unmatched input yields Others, so this method
            // never returns null.
            return Country.Others;

        }
    }
}
