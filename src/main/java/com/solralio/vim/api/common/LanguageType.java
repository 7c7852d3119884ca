package com.solralio.vim.api.common;

/**
 * Supported languages with their ISO 639-1 language codes.
 */
public enum LanguageType {

    /**
     * English.
     */
    English("en"),

    /**
     * Norwegian.
     */
    Norwegian("no"),

    /**
     * Swedish.
     */
    Swedish("sv"),

    /**
     * Danish.
     */
    Danish("da"),

    /**
     * Finnish.
     */
    Finnish("fi");

    /**
     * Holds the two-letter ISO 639-1 code given in each constant's declaration, for example "sv"
     * for Swedish.
     */
    private final String ISO639_1_Language;

    LanguageType(final String iso639Code) {
        this.ISO639_1_Language = iso639Code;
    }

    /**
     * returns the ISO 639-1 code of this language.
     *
     * @return ISO 639-1 language code
     */
    public final String getISO639_1_Language() {
        return this.ISO639_1_Language;
    }

}
