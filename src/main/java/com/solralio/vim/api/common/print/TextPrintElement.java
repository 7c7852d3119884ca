package com.solralio.vim.api.common.print;

import com.solralio.vim.api.common.text_formatting.TextAlignment;
import com.solralio.vim.api.common.text_formatting.TextHeight;
import com.solralio.vim.api.common.text_formatting.TextStyle;
import com.solralio.vim.api.common.text_formatting.TextWidth;
import com.solralio.vim.internal.converters.ByteUtils;

/**
 * The class containing the spec for a 'Text' print element.
 */
public class TextPrintElement extends PrintElement {

    private final String text;
    private final TextStyle textStyle;
    private final TextHeight textHeight;
    private final TextWidth textWidth;
    private final TextAlignment textAlignment;
    private final boolean endOfLineFlag;

    public String getText() {
        return text;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public TextHeight getTextHeight() {
        return textHeight;
    }

    public TextWidth getTextWidth() {
        return textWidth;
    }

    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    public boolean getEndOfLineFlag() {
        return endOfLineFlag;
    }

    /**
     * Returns a description of the object.
     *
     * @return A string containing information about the object.
     */
    @Override
    public String toString() {
        return "TextPrintElement{"
                + "text='"
                + text + '\''
                + ", textStyle="
                + textStyle
                + ", textHeight="
                + textHeight
                + ", textWidth="
                + textWidth
                + ", textAlignment="
                + textAlignment
                + ", endOfLineFlag="
                + endOfLineFlag
                + '}';
    }

    private TextPrintElement(Builder builder) {
        this.text = builder.text;
        this.textStyle = builder.textStyle;
        this.textHeight = builder.textHeight;
        this.textWidth = builder.textWidth;
        this.textAlignment = builder.textAlignment;
        this.endOfLineFlag = builder.endOfLineFlag;
    }

    /**
     * Builder data type.
     */
    public static class Builder {

        private String text;
        /**
         * Style, height, width and alignment have defaults, but their setters accept null, and
         * build() does not check them.
         */
        private TextStyle textStyle = TextStyle.Normal;
        private TextHeight textHeight = TextHeight.SingleHeight;
        private TextWidth textWidth = TextWidth.SingleWidth;
        private TextAlignment textAlignment = TextAlignment.Left;
        /**
         * Defaults to true, so each element ends its own line unless the caller passes false to
         * continue on the same line.
         */
        private boolean endOfLineFlag = true;

        /**
         * Creates an TextPrintElement builder object.
         */
        public Builder() {
        }

        /**
         * Sets the text for the text print element.
         *
         * @param text the text.
         *
         * @return this builder.
         */
        public Builder text(String text) {
            this.text = text;
            return this;
        }

        /**
         * Sets the text style to be used in the text print element.
         * See {@link com.solralio.vim.api.common.text_formatting.TextStyle} for available style options.
         *
         * @param textStyle the text style.
         *
         * @return this builder.
         */
        public Builder textStyle(TextStyle textStyle) {
            this.textStyle = textStyle;
            return this;
        }

        /**
         * Sets the text height to be used in the text print element.
         * See {@link com.solralio.vim.api.common.text_formatting.TextHeight} for available height options.
         *
         * @param textHeight the text height.
         *
         * @return this builder.
         */
        public Builder textHeight(TextHeight textHeight) {
            this.textHeight = textHeight;
            return this;
        }

        /**
         * Sets the text width to be used in the text print element.
         * See {@link com.solralio.vim.api.common.text_formatting.TextWidth} for available width options.
         *
         * @param textWidth the text width.
         *
         * @return this builder.
         */
        public Builder textWidth(TextWidth textWidth) {
            this.textWidth = textWidth;
            return this;
        }

        /**
         * Sets the text alignment to be used in the text print element.
         * See {@link com.solralio.vim.api.common.text_formatting.TextAlignment} for available alignment options.
         *
         * @param textAlignment the text alignment.
         *
         * @return this builder.
         */
        public Builder textAlignment(TextAlignment textAlignment) {
            this.textAlignment = textAlignment;
            return this;
        }

        /**
         * Sets the flag used to determine if the printed text be following or terminating the current
         * output line.
         *
         * The default value is true, which is printed text is terminating the output line.
         *
         * @param endOfLineFlag the flag controlling whether the printed text is terminating the current line
         *                      (true), or following on the same line (false).
         *
         * @return this builder.
         */
        public Builder endOfLineFlag(boolean endOfLineFlag) {
            this.endOfLineFlag = endOfLineFlag;
            return this;
        }

        /**
         * Returns a TextPrintElement instance.
         *
         * @return TextPrintElement object.
         */
        public TextPrintElement build() {
            // Only the text is validated; the formatting fields are passed through unchecked.
            validateText();

            return new TextPrintElement(this);
        }

        private void validateText() {
            // An empty string is allowed here, unlike the barcode elements, so an element can
            // print nothing and still end the line.
            if (text == null) {
                throw new IllegalArgumentException("Text is required.");
            }

            // Text only has to be UTF-8 encodable, which is looser than the ASCII rule that the
            // code elements apply.
            if (!ByteUtils.canEncodeUtf8(text)) {
                // The failing text is included in the exception message, so its content can show
                // up wherever the exception is logged.
                throw new IllegalArgumentException("Not possible to UTF-8 encode text: " + text);
            }
        }


    }
}
