package com.solralio.vim.api.device_requests.print;

import com.solralio.vim.api.common.content.ContentPredefined;
import com.solralio.vim.api.common.content.ContentText;

/**
 * Class describing the contents of a {@link PrintRequestData}.
 */
public class PrintContent {
    /**
     * Indicates how the print content should be interpreted by the printer driver.
     *
     * @return print format. May be null.
     */
    public PrintFormatType getFormat() {
        return format;
    }

    /**
     * Canvas styled text and images.
     *
     * @return canvas styled text and images.
     */
    public ContentText getText() {
        return text;
    }

    /**
     * Content of Predefined type.
     *
     * @return predefined contents.
     */
    public ContentPredefined getPredefined() {
        return predefined;
    }

    @Override
    public String toString() {
        // Only the field matching the format is printed; a null format prints neither text nor
        // predefined content.
        return "PrintContent{"
                + "format=" + format
                + (format == PrintFormatType.Text ? ", text=" + (text == null ? "null" :
                (System.lineSeparator() + text.getPlainText())) : "")
                + (format == PrintFormatType.Predefined ? ", predefined=" + predefined : "")
                + '}';
    }

    private final PrintFormatType format;
    private final ContentText text;
    private final ContentPredefined predefined;

    /**
     * The format and content fields are not checked against each other, so for example Text format
     * may come with a null text.
     */
    private PrintContent(Builder b) {
        this.format = b.format;
        this.text = b.text;
        this.predefined = b.predefined;
    }

    /**
     * Builder used to simplify creation of {@link PrintContent} object.
     */
    public static final class Builder {
        private PrintFormatType format;
        private ContentText text;
        private ContentPredefined predefined;

        public Builder() {
        }

        public final Builder format(PrintFormatType format) {
            this.format = format;
            return this;
        }

        public final Builder text(ContentText text) {
            this.text = text;
            return this;
        }

        public final Builder predefined(ContentPredefined predefined) {
            this.predefined = predefined;
            return this;
        }

        public final PrintContent build() {
            return new PrintContent(this);
        }
    }
}
