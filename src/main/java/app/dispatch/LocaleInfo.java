/*
 * Holds a Locale together with a label, a code and a region, all fixed at construction.
 */
package app.dispatch;

import java.util.Locale;

public final class LocaleInfo {
    private final String label;
    private final String code;
    private final Locale locale;
    private final String region;

    public LocaleInfo(String label, String code, Locale locale, String region) {
        this.label = label;
        this.code = code;
        this.locale = locale;
        this.region = region;
    }

    public final Locale getLocale() {
        return locale;
    }

    public final String getCode() {
        return code;
    }

    public final String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        // Prints the label and code, for example "English - en". The locale and region are left
        // out.
        return label + " - " + code;
    }
}
