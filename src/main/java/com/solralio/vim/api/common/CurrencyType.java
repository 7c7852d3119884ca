package com.solralio.vim.api.common;

/**
 * Supported currencies.
 *
 */
public enum CurrencyType {

    /**
     * Euro.
     */
    EUR,

    /**
     * Norwegian krone.
     */
    NOK,

    /**
     * Swedish krona.
     */
    SEK,

    /**
     * Danish krone.
     */
    DKK,

    /**
     * United Kingdom Pound.
     */
    GBP,

    /**
     * U.S. Dollar.
     */
    USD,

    /**
     * Hong Kong dollar.
     */
    HKD,

    /**
     * Icelandic krona.
     */
    ISK
}
