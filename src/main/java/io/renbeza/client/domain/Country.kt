/*
 * Defines a fixed table of countries, each holding an alpha-2 code, an alpha-3 code, a numeric
 * code and an ordered set of language codes, and turns loose input into one of them. Lookups go
 * through the Countries companion. Digit-only text and numbers go to the numeric map, other text
 * of two or three characters goes to the alpha maps after upper-casing, and locales are looked up
 * by their country field. A caller-supplied function gives the fallback when nothing matches. Each
 * entry builds a Locale from a language and its alpha-2 code, and currency() and
 * forDisplayCountry() both start from that locale.
 */
package io.renbeza.client.domain

import java.util.Currency
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

// Top-level so it is already initialized while the enum entries are being constructed.
private val blankLanguages: Set<String> = setOf("")

// Steps by code point, so a digit outside the BMP counts as one character. An empty sequence
// returns true. Character.isDigit also accepts non-ASCII decimal digits, not only 0-9.
fun CharSequence.digitsOnly(): Boolean {
    var index = 0
    while (index < length) {
        // codePointAt joins a surrogate pair into one code point, and charCount then returns 2 so
        // the index skips the low half. An unpaired surrogate comes back as its own char value,
        // fails isDigit and ends the scan with false.
        val codePoint = Character.codePointAt(this, index)
        if (!Character.isDigit(codePoint)) return false
        index += Character.charCount(codePoint)
    }
    return true
}

/**
 * No entry passes the territory flag, so every entry resolves to the secondary constructor, which
 * supplies false. The codes become public read-only properties, and the vararg languages feed only
 * the language set built further down.
 */
@Suppress("unused", "SpellCheckingInspection")
enum class Country(
    val alpha2: String,
    val alpha3: String,
    val numeric: Int,
    private val territory: Boolean,
    vararg languages: String
) {

    Afghanistan("AF", "AFG", 4, "ps"),
    AlandIslands("AX", "ALA", 248, "sv"),
    Albania("AL", "ALB", 8, "sq"),
    Algeria("DZ", "DZA", 12, "ar"),
    AmericanSamoa("AS", "ASM", 16, "en", "sm"),
    Andorra("AD", "AND", 20, "ca"),
    Angola("AO", "AGO", 24, "pt"),
    Anguilla("AI", "AIA", 660, "en"),
    /**
     * With no language listed, language becomes the shared blankLanguages set, so locale() still
     * has a first element and does not throw on an empty set.
     */
    Antarctica("AQ", "ATA", 10),
    AntiguaAndBarbuda("AG", "ATG", 28, "en"),
    Argentina("AR", "ARG", 32, "es"),
    Armenia("AM", "ARM", 51, "hy"),
    Aruba("AW", "ABW", 533, "nl"),
    Australia("AU", "AUS", 36, "en"),
    Austria("AT", "AUT", 40, "de"),
    Azerbaijan("AZ", "AZE", 31, "az"),
    Bahamas("BS", "BHS", 44, "en"),
    Bahrain("BH", "BHR", 48, "ar", "en"),
    Bangladesh("BD", "BGD", 50, "bn"),
    Barbados("BB", "BRB", 52, "en"),
    Belarus("BY", "BLR", 112, "be", "ru"),
    Belgium("BE", "BEL", 56, "nl", "fr"),
    Belize("BZ", "BLZ", 84, "en"),
    Benin("BJ", "BEN", 204, "fr"),
    Bermuda("BM", "BMU", 60, "en"),
    Bhutan("BT", "BTN", 64, "dz"),
    Bolivia("BO", "BOL", 68, "es"),
    Bonaire("BQ", "BES", 535, "nl"),
    BosniaAndHerzegovina("BA", "BIH", 70, "sr"),
    Botswana("BW", "BWA", 72, "en"),
    BouvetIsland("BV", "BVT", 74, "no"),
    Brazil("BR", "BRA", 76, "pt"),
    BritishIndianOceanTerritory("IO", "IOT", 86, "en"),
    Brunei("BN", "BRN", 96, "ms"),
    Bulgaria("BG", "BGR", 100, "bg"),
    BurkinaFaso("BF", "BFA", 854, "fr"),
    Burundi("BI", "BDI", 108, "rn", "fr"),
    CaboVerde("CV", "CPV", 132, "pt"),
    Cambodia("KH", "KHM", 116, "km"),
    Cameroon("CM", "CMR", 120, "fr", "en"),
    Canada("CA", "CAN", 124, "en", "fr"),
    CaymanIslands("KY", "CYM", 136, "en"),
    CentralAfricanRepublic("CF", "CAF", 140, "fr", "sg"),
    Chad("TD", "TCD", 148, "ar", "fr"),
    Chile("CL", "CHL", 152, "es"),
    China("CN", "CHN", 156, "zh"),
    ChristmasIsland("CX", "CXR", 162),
    CocosIslands("CC", "CCK", 166, "en"),
    Colombia("CO", "COL", 170, "es"),
    Comoros("KM", "COM", 174, "fr", "ar"),
    Congo("CG", "COG", 178, "fr"),
    CookIslands("CK", "COK", 184, "en"),
    CostaRica("CR", "CRI", 188, "es"),
    Croatia("HR", "HRV", 191, "hr"),
    Cuba("CU", "CUB", 192, "es"),
    Curacao("CW", "CUW", 531, "nl", "en"),
    Cyprus("CY", "CYP", 196, "el"),
    Czechia("CZ", "CZE", 203, "cs"),
    DemocraticRepublicOfCongo("CD", "COD", 180, "fr"),
    Denmark("DK", "DNK", 208, "da"),
    Djibouti("DJ", "DJI", 262, "ar", "fr"),
    Dominica("DM", "DMA", 212, "en"),
    DominicanRepublic("DO", "DOM", 214, "es"),
    Ecuador("EC", "ECU", 218, "es"),
    Egypt("EG", "EGY", 818, "ar"),
    ElSalvador("SV", "SLV", 222, "es"),
    EquatorialGuinea("GQ", "GNQ", 226, "es", "fr", "pt"),
    Eritrea("ER", "ERI", 232),
    Estonia("EE", "EST", 233, "et"),
    Eswatini("SZ", "SWZ", 748, "ss", "en"),
    /**
     * Only the first listed language, here "aa", is used by locale() when called with no argument.
     * The others are reachable through language or by passing one to locale(language).
     */
    Ethiopia("ET", "ETH", 231, "aa", "am", "om", "so"),
    FalklandIslands("FK", "FLK", 238, "en"),
    FaroeIslands("FO", "FRO", 234, "fo", "da"),
    Fiji("FJ", "FJI", 242, "fj", "en"),
    Finland("FI", "FIN", 246, "fi"),
    France("FR", "FRA", 250, "fr"),
    FrenchGuiana("GF", "GUF", 254, "fr"),
    FrenchPolynesia("PF", "PYF", 258, "fr"),
    FrenchSouthernTerritories("TF", "ATF", 260, "fr"),
    Gabon("GA", "GAB", 266, "fr"),
    Gambia("GM", "GMB", 270, "en"),
    Georgia("GE", "GEO", 268, "ka"),
    Germany("DE", "DEU", 276, "de"),
    Ghana("GH", "GHA", 288, "en"),
    Gibraltar("GI", "GIB", 292, "en"),
    Greece("GR", "GRC", 300, "el"),
    Greenland("GL", "GRL", 304, "kl", "da"),
    Grenada("GD", "GRD", 308, "en"),
    Guadeloupe("GP", "GLP", 312, "fr"),
    Guam("GU", "GUM", 316, "en", "ch"),
    Guatemala("GT", "GTM", 320, "es"),
    Guernsey("GG", "GGY", 831, "en"),
    Guinea("GN", "GIN", 324, "fr"),
    GuineaBissau("GW", "GNB", 624, "pt"),
    Guyana("GY", "GUY", 328, "en"),
    Haiti("HT", "HTI", 332, "fr"),
    HeardIslandAndMcDonaldIslands("HM", "HMD", 334, "en"),
    HolySee("VA", "VAT", 336),
    Honduras("HN", "HND", 340, "es"),
    HongKong("HK", "HKG", 344, "zh", "en"),
    Hungary("HU", "HUN", 348, "hu"),
    Iceland("IS", "ISL", 352, "is"),
    India("IN", "IND", 356, "hi", "en"),
    Indonesia("ID", "IDN", 360, "in"),
    Iran("IR", "IRN", 364, "fa"),
    Iraq("IQ", "IRQ", 368, "ar", "ku"),
    Ireland("IE", "IRL", 372, "en", "ga"),
    IsleOfMan("IM", "IMN", 833, "en"),
    Israel("IL", "ISR", 376, "iw"),
    Italy("IT", "ITA", 380, "it"),
    IvoryCoast("CI", "CIV", 384, "fr"),
    Jamaica("JM", "JAM", 388, "en"),
    Japan("JP", "JPN", 392, "jp"),
    Jersey("JE", "JEY", 832, "en"),
    Jordan("JO", "JOR", 400, "ar"),
    Kazakhstan("KZ", "KAZ", 398, "kk", "ru"),
    Kenya("KE", "KEN", 404, "en", "sw"),
    Kiribati("KI", "KIR", 296, "en"),
    Korea("KR", "KOR", 410, "ko"),
    Kuwait("KW", "KWT", 414, "ar"),
    Kyrgyzstan("KG", "KGZ", 417, "ky", "ru"),
    Laos("LA", "LAO", 418, "lo"),
    Latvia("LV", "LVA", 428, "lv"),
    Lebanon("LB", "LBN", 422, "ar"),
    Lesotho("LS", "LSO", 426, "st", "en"),
    Liberia("LR", "LBR", 430, "en"),
    Libya("LY", "LBY", 434, "ar"),
    Liechtenstein("LI", "LIE", 438, "de"),
    Lithuania("LT", "LTU", 440, "lt"),
    Luxembourg("LU", "LUX", 442, "de", "fr"),
    Macao("MO", "MAC", 446, "zh", "pt"),
    Madagascar("MG", "MDG", 450, "mg", "fr"),
    Malawi("MW", "MWI", 454, "en"),
    Malaysia("MY", "MYS", 458, "ms"),
    Maldives("MV", "MDV", 462, "dv"),
    Mali("ML", "MLI", 466, "fr"),
    Malta("MT", "MLT", 470, "mt", "en"),
    MarshallIslands("MH", "MHL", 584, "en"),
    Martinique("MQ", "MTQ", 474, "fr"),
    Mauritania("MR", "MRT", 478, "ar"),
    Mauritius("MU", "MUS", 480),
    Mayotte("YT", "MYT", 175, "fr"),
    Mexico("MX", "MEX", 484, "es"),
    Micronesia("FM", "FSM", 583, "en"),
    Moldova("MD", "MDA", 498, "ro"),
    Monaco("MC", "MCO", 492, "fr"),
    Mongolia("MN", "MNG", 496, "mn"),
    Montenegro("ME", "MNE", 499, "sr"),
    Montserrat("MS", "MSR", 500, "en"),
    Morocco("MA", "MAR", 504, "ar"),
    Mozambique("MZ", "MOZ", 508, "pt"),
    Myanmar("MM", "MMR", 104, "my"),
    Namibia("NA", "NAM", 516, "en"),
    Nauru("NR", "NRU", 520, "na", "en"),
    Nepal("NP", "NPL", 524, "ne"),
    Netherlands("NL", "NLD", 528, "nl"),
    NewCaledonia("NC", "NCL", 540, "fr"),
    NewZealand("NZ", "NZL", 554, "en"),
    Nicaragua("NI", "NIC", 558, "es"),
    Niger("NE", "NER", 562, "fr"),
    Nigeria("NG", "NGA", 566, "en"),
    Niue("NU", "NIU", 570, "en"),
    NorfolkIsland("NF", "NFK", 574, "en"),
    NorthernMarianaIslands("MP", "MNP", 580, "en", "ch"),
    NorthKorea("KP", "PRK", 408, "ko"),
    NorthMacedonia("MK", "MKD", 807, "mk"),
    Norway("NO", "NOR", 578, "no", "nb", "nn"),
    Oman("OM", "OMN", 512, "ar"),
    Pakistan("PK", "PAK", 586, "ur", "en"),
    Palau("PW", "PLW", 585, "en", "jp"),
    Palestine("PS", "PSE", 275, "ar"),
    Panama("PA", "PAN", 591, "es"),
    PapuaNewGuinea("PG", "PNG", 598, "en", "ho"),
    Paraguay("PY", "PRY", 600, "es"),
    Peru("PE", "PER", 604, "es"),
    Philippines("PH", "PHL", 608, "en"),
    Pitcairn("PN", "PCN", 612, "en"),
    Poland("PL", "POL", 616, "pl"),
    Portugal("PT", "PRT", 620, "pt"),
    PuertoRico("PR", "PRI", 630, "es"),
    Qatar("QA", "QAT", 634, "ar"),
    Reunion("RE", "REU", 638, "fr"),
    Romania("RO", "ROU", 642, "ro"),
    Russia("RU", "RUS", 643, "ru"),
    Rwanda("RW", "RWA", 646, "rw", "fr", "en", "sw"),
    SaintBarthelemy("BL", "BLM", 652, "fr"),
    SaintHelena("SH", "SHN", 654, "en"),
    SaintKittsAndNevis("KN", "KNA", 659, "en"),
    SaintLucia("LC", "LCA", 662, "en"),
    SaintMartin("MF", "MAF", 663, "fr"),
    SaintPierreAndMiquelon("PM", "SPM", 666, "fr"),
    SaintVincentAndTheGrenadines("VC", "VCT", 670, "en"),
    Samoa("WS", "WSM", 882, "sm", "en"),
    SanMarino("SM", "SMR", 674, "it"),
    SaoTomeAndPrincipe("ST", "STP", 678, "pt"),
    SaudiArabia("SA", "SAU", 682, "ar"),
    Senegal("SN", "SEN", 686, "fr"),
    Serbia("RS", "SRB", 688, "sr"),
    Seychelles("SC", "SYC", 690, "en", "fr"),
    SierraLeone("SL", "SLE", 694, "en"),
    Singapore("SG", "SGP", 702, "zh", "en"),
    SintMaarten("SX", "SXM", 534, "en", "nl"),
    Slovakia("SK", "SVK", 703, "sk"),
    Slovenia("SI", "SVN", 705, "sl"),
    SolomonIslands("SB", "SLB", 90, "en"),
    Somalia("SO", "SOM", 706, "so", "ar"),
    SouthAfrica("ZA", "ZAF", 710, "en", "af"),
    SouthGeorgiaAndTheSouthSandwichIslands("GS", "SGS", 239, "en"),
    SouthSudan("SS", "SSD", 728, "ar", "en"),
    Spain("ES", "ESP", 724, "es"),
    SriLanka("LK", "LKA", 144, "si", "ta"),
    Sudan("SD", "SDN", 729, "ar", "en"),
    Suriname("SR", "SUR", 740, "nl"),
    Svalbard("SJ", "SJM", 744, "no"),
    Sweden("SE", "SWE", 752, "sv"),
    Switzerland("CH", "CHE", 756, "de", "fr", "it"),
    SyrianArabRepublic("SY", "SYR", 760, "ar"),
    Taiwan("TW", "TWN", 158, "zh"),
    Tajikistan("TJ", "TJK", 762, "tg", "ru"),
    Tanzania("TZ", "TZA", 834, "sw", "en"),
    Thailand("TH", "THA", 764, "th"),
    TimorLeste("TL", "TLS", 626, "pt"),
    Togo("TG", "TGO", 768, "fr"),
    Tokelau("TK", "TKL", 772, "en"),
    Tonga("TO", "TON", 776, "to", "en"),
    TrinidadAndTobago("TT", "TTO", 780, "en"),
    Tunisia("TN", "TUN", 788, "ar"),
    Turkey("TR", "TUR", 792, "tr"),
    Turkmenistan("TM", "TKM", 795, "tk"),
    TurksAndCaicosIslands("TC", "TCA", 796, "en"),
    Tuvalu("TV", "TUV", 798, "en"),
    Uganda("UG", "UGA", 800, "en", "sw"),
    Ukraine("UA", "UKR", 804, "uk"),
    UnitedArabEmirates("AE", "ARE", 784, "ar"),
    UnitedKingdom("GB", "GBR", 826, "en"),
    UnitedStatesMinorOutlyingIslands("UM", "UMI", 581, "en"),
    UnitedStatesOfAmerica("US", "USA", 840, "en", "es"),
    Uruguay("UY", "URY", 858, "es"),
    Uzbekistan("UZ", "UZB", 860, "uz"),
    Vanuatu("VU", "VUT", 548, "bi", "en", "fr"),
    Venezuela("VE", "VEN", 862, "es"),
    Vietnam("VN", "VNM", 704, "vi"),
    VirginIslandsGB("VG", "VGB", 92, "en"),
    VirginIslandsUS("VI", "VIR", 850, "en"),
    WallisAndFutuna("WF", "WLF", 876, "fr"),
    WesternSahara("EH", "ESH", 732),
    Yemen("YE", "YEM", 887, "ar"),
    Zambia("ZM", "ZMB", 894, "en"),
    Zimbabwe("ZW", "ZWE", 716, "en");

    companion object Countries {
        /**
         * Each map is built once, on the first lookup that needs it, under the default
         * synchronized lazy mode, and is only read afterwards. associateBy keeps the last entry
         * when two entries share a key.
         */
        private val alpha2: Map<String, Country> by lazy { values().associateBy { it.alpha2 } }

        private val alpha3: Map<String, Country> by lazy { values().associateBy { it.alpha3 } }

        private val numeric: Map<Int, Country> by lazy { values().associateBy { it.numeric } }

        private val byCurrency = ConcurrentHashMap<Currency, List<Country>>()

        // Only ISO 3166-1 numeric codes 0..999 are looked up.
        operator fun get(code: Int): Country? = if (code !in 0..999) null else numeric[code]

        // Accepts a country, a numeric or alpha code (as text or number), or a locale; falls back to the given function.
        operator fun get(value: Any?, function: (() -> Country)? = null): Country? = when {
            // An existing Country is passed through unchanged, so callers can feed either resolved
            // or raw values.
            value is Country -> value
            // The digit test comes before the general text branch, so "004" is parsed to 4 and
            // looked up numerically (Afghanistan) instead of being tried as an alpha-3 code. An
            // empty sequence also passes digitsOnly and reaches toInt.
            value is CharSequence && value.digitsOnly() -> try {
                get(value.toString().toInt())
            } catch (e: NumberFormatException) {
                // toInt throws for the empty string and for digit runs too large for Int, such as
                // "99999999999". Both become null here, so the function fallback still runs.
                null
            }
            // The argument is a String, so this call resolves to the single-argument String
            // overload below rather than back to this method.
            value is CharSequence -> get(value.toString())
            // toInt truncates fractions and wraps wide values: 276.9 becomes 276 (Germany), and
            // 4294967572L keeps its low 32 bits, which also gives 276.
            value is Number -> get(value.toInt())
            // Passes the fallback into the recursive call, so a locale whose country field is
            // empty or unknown gets the fallback from the inner call. The outer elvis then sees a
            // non-null result and does not invoke the function a second time.
            value is Locale -> get(value.country, function)
            else -> null
        } ?: function?.invoke()

        // Alpha-2 codes are tried before alpha-3 codes.
        operator fun get(code: String): Country? = when (code.length) {
            in 2..3 -> code.uppercase(Locale.US).let { alpha2[it] ?: alpha3[it] }
            else -> null
        }

        /**
         * Unlike the Any? overload, this only checks alpha codes. For example, of("276")
         * uppercases to "276", finds no alpha entry and throws with the message "!276". of("de")
         * returns Germany.
         */
        fun of(code: String): Country = get(code) ?: throw IllegalArgumentException("!$code")

        /**
         * The country of the device's default locale, or [fallback] if it has none.
         */
        fun defaultCountry(fallback: Country): Country = get(Locale.getDefault()) { fallback }!!
    }

    /**
     * Lets entries omit the territory flag by forwarding false, and spreads the vararg back into
     * the primary constructor's languages.
     */
    constructor(alpha2: String, alpha3: String, numeric: Int, vararg languages: String) : this(alpha2, alpha3, numeric, false, *languages)

    /**
     * Looks up Currencies with the default-language locale. When that lookup gives null, error()
     * throws IllegalStateException with the locale's text as its message.
     */
    fun currency(): Currency = Currencies[locale()] ?: error("${locale()}")

    /**
     * Only the region part of locale() matters to getDisplayCountry, so the result depends on
     * alpha2 and the given locale and not on this entry's language list.
     */
    fun forDisplayCountry(locale: Locale): String = locale().getDisplayCountry(locale)

    /**
     * JvmOverloads adds a no-argument overload for Java callers. Any language string is accepted,
     * even one not in language, and is paired with this entry's alpha-2 code.
     */
    @JvmOverloads
    fun locale(language: String = this.language.first()): Locale = Locale(language, alpha2)

    /**
     * LinkedHashSet keeps the declared order, so first() is the first language listed, and
     * repeated codes collapse into one. This initializer runs during construction even though it
     * appears below the methods that read it.
     */
    val language: Set<String> = when (languages.isEmpty()) {
        true -> blankLanguages
        false -> LinkedHashSet(languages.toList())
    }

    /**
     * String templates, logging and any code that prints an entry get the alpha-2 code, for
     * example "DE" rather than "Germany". get(String) accepts that text back.
     */
    override fun toString() = alpha2

}
