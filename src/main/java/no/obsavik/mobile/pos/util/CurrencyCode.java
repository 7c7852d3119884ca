package no.obsavik.mobile.pos.util;

import java.util.Currency;
import java.util.Locale;

/**
 * ISO 4217 lookups.
 */
public class CurrencyCode {

    /**
     * The currency's display name, e.g. "NOK" gives "Norwegian Krone"; an unknown code is returned
     * as is.
     */
    public static String getCurrencyName(String code) {
        try {
            // Currency.getInstance throws for an unknown code and for null; both fall into the
            // catch, so null comes back as null.
            return Currency.getInstance(code).getDisplayName(Locale.getDefault());
        } catch (Exception e) {
            return code;
        }
    }

    /**
     * The numeric code of an alphabetic one, e.g. "NOK" gives 578; 0 for an unknown code.
     */
    public static int Alphabetic2Numeric(String code) {
        // 0 is no ISO numeric code, so it stands for any lookup that failed.
        try {
            return Currency.getInstance(code).getNumericCode();
        } catch (Exception e) {
            return 0;
        }
    }
}
