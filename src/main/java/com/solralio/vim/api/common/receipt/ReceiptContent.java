/*
 * Immutable receipt body holding a format and a ContentText, built through its nested Builder
 * without any checks, so either field may be null.
 */
package com.solralio.vim.api.common.receipt;

import com.solralio.vim.api.common.content.ContentText;

public class ReceiptContent {

    private final ReceiptFormatType format;
    private final ContentText text;
    
    public ReceiptFormatType getFormat() {
        return format;
    }

    public ContentText getText() {
        return text;
    }

    @Override
    public String toString() {
        // The text part is printed only for the Text format: a null text shows as null, and any
        // other text as a line separator followed by getPlainText, so the body starts on its own
        // line. With a null format the text is left out.
        return "ReceiptContent{" +
                "format=" + format +
                (format == ReceiptFormatType.Text ? ", text=" + (text == null
                        ? "null" : System.lineSeparator() + text.getPlainText()) : "") +
                '}';
    }

    private ReceiptContent(Builder builder) {
        format = builder.format;
        text = builder.text;
    }

    public static final class Builder {
        private ReceiptFormatType format;
        private ContentText text;

        public Builder() {
        }

        public final Builder format(ReceiptFormatType format) {
            this.format = format;
            return this;
        }

        public final Builder text(ContentText val) {
            text = val;
            return this;
        }

        public final ReceiptContent build() {
            return new ReceiptContent(this);
        }
    }
}
