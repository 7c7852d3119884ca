package com.solralio.vim.api.common.content;

import java.util.Collections;
import java.util.List;

/**
 * A class represents possible details about text for a client.
 *
 * @see Builder
 */

public class ContentText {

    private final List<FormattedText> formattedTexts;

    public String getPlainText() {
        return buildPlainText();
    }

    @Override
    public String toString() {
        return "ContentText{" +
            "formattedTexts=" + formattedTexts +
            "}";
    }

    /**
     * A null list becomes an empty immutable list. A non-null list is stored as given, so later
     * changes by the caller show up here.
     */
    private ContentText(final Builder builder) {
        if (null != builder.formattedTexts) {
            this.formattedTexts = builder.formattedTexts;
        } else {
            this.formattedTexts = Collections.emptyList();
        }
    }

    /**
     * Texts are joined with no separator. A null text inside the list appends "null", and a null
     * element throws NullPointerException.
     */
    private String buildPlainText() {
        if (null == formattedTexts || formattedTexts.isEmpty()) {
            return "";
        }

        StringBuilder result = new StringBuilder();

        // Order follows the list, for example ["Total ", "10"] gives "Total 10".
        for (FormattedText ft : formattedTexts) {
            result.append(ft.getText());
        }

        return result.toString();
    }


    public static final class Builder {

        private List<FormattedText> formattedTexts;

        /**
         * List of formatted text parts; the plain text is their texts joined in order.
         *
         * @param formattedTexts a list of formatted text
         */
        public final Builder formattedTexts(final List<FormattedText> formattedTexts) {
            this.formattedTexts = formattedTexts;
            return this;
        }

        public final ContentText build() {
            return new ContentText(this);
        }
    }
}
