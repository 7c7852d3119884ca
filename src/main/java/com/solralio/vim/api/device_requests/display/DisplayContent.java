/*
 * Immutable description of one piece of display content: a format tag plus three payload slots,
 * filled through the nested Builder and copied into final fields when build is called. Nothing
 * ties the tag to the slots at build time, so any mix of set and unset payloads is accepted. Only
 * toString reads the tag, to choose which payload to show.
 */
package com.solralio.vim.api.device_requests.display;

import com.solralio.vim.api.common.content.ContentPredefined;
import com.solralio.vim.api.common.content.ContentText;
import com.solralio.vim.api.common.signature_capture.Signature;

/**
 * Content to be shown on a display, interpreted according to its {@link DisplayFormatType}.
 */
public class DisplayContent {
    public DisplayFormatType getFormat() {
        return format;
    }

    public ContentText getText() {
        return text;
    }

    public ContentPredefined getPredefined() {
        return predefined;
    }

    public Signature getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        // Only the payload selected by format is appended, and the others are left out even when
        // set. For Text, a null text prints as "null"; otherwise a line separator comes before the
        // plain text so multi-line content starts on its own line. A null format matches none of
        // the branches and gives just "DisplayContent{format=null}".
        return "DisplayContent{"
                + "format=" + format
                + (format == DisplayFormatType.Text ? ", text=" + (text == null ? "null" :
                (System.lineSeparator() + text.getPlainText())) : "")
                + (format == DisplayFormatType.Predefined ? ", predefined=" + predefined : "")
                + (format == DisplayFormatType.Signature ? ", signature=" + signature : "")
                + '}';
    }

    private final DisplayFormatType format;
    private final ContentText text;
    private final ContentPredefined predefined;
    private final Signature signature;

    /**
     * Each builder value is read once here, so later builder calls do not change an instance that
     * is already built.
     */
    private DisplayContent(Builder b) {
        this.format = b.format;
        this.text = b.text;
        this.predefined = b.predefined;
        this.signature = b.signature;
    }

    /**
     * Builder used to simplify creation of {@link DisplayContent} object.
     */
    public static final class Builder {
        private DisplayFormatType format;
        private ContentText text;
        private ContentPredefined predefined;
        public Signature signature;

        public Builder() {
        }

        public final Builder format(DisplayFormatType format) {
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

        public final Builder signature(Signature signature) {
            this.signature = signature;
            return this;
        }

        public final DisplayContent build() {
            return new DisplayContent(this);
        }
    }
}
