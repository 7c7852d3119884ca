package com.solralio.vim.api.common.content;

/**
 * A class represents possible formatted text for a client.
 *
 * @see Builder
 */

public class FormattedText {

    private final String text;

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "FormattedText{" +
            "text='" + text + '\'' +
            '}';
    }

    /**
     * No validation, so text may be null or empty.
     */
    private FormattedText(final Builder builder) {
        this.text = builder.text;
    }

    public static final class Builder {

        private String text;

        /**
         * Formatted text.
         *
         * @param text formatted text
         */
        public final Builder text(final String text) {
            this.text = text;
            return this;
        }

        public final FormattedText build() {
            return new FormattedText(this);
        }
    }
}
