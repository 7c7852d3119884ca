/*
 * Supported currency codes, with a case-insensitive lookup by name.
 */
package no.obsavik.mobile.pos.util;

public enum Currency {
    EUR,
    NOK,
    SEK,
    DKK,
    GBP,
    USD,
    HKD,
    ISK;

    /**
     * The match ignores case, so "nok" gives NOK; unknown or null input returns null.
     */
    public static Currency fromString(String currency){
        for(final Currency c : Currency.values()){
            if(c.name().equalsIgnoreCase(currency)){
                return c;
            }
        }
        return null;
    }

}
