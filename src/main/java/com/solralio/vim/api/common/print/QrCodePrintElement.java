package com.solralio.vim.api.common.print;

import com.solralio.vim.internal.converters.ByteUtils;

/**
 * The class containing the spec for a print element to create a QR code.
 */
public class QrCodePrintElement extends PrintElement {

    private final String value;
    private final int height;
    private final int width;
    private final QrCodeErrorCorrectionType errorCorrection;

    public String getValue() {
        return value;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public QrCodeErrorCorrectionType getErrorCorrection() {
        return errorCorrection;
    }

    /**
     * Returns a description of the object.
     *
     * @return A string containing information about the object.
     */
    @Override
    public String toString() {
        return "QrCodePrintElement{"
                + "value='"
                + value + '\''
                + ", height="
                + height
                + ", width="
                + width
                + ", errorCorrection="
                + errorCorrection
                + '}';
    }

    private QrCodePrintElement(Builder builder) {
        this.value = builder.value;
        this.height = builder.height;
        this.width = builder.width;
        this.errorCorrection = builder.errorCorrection;
    }

    /**
     * Builder data type.
     */
    public static class Builder {

        /**
         * Upper limit on value length in characters; since the value must also be ASCII, character
         * count equals byte count.
         */
        private static final int QR_CODE_MAX_LENGTH_ALPHANUMERIC = 4296;

        private String value;
        private int height = 300;
        private int width = 300;
        /**
         * Left null by default, unlike the size fields, so build() fails unless errorCorrection()
         * has been called.
         */
        private QrCodeErrorCorrectionType errorCorrection;

        /**
         * Creates an QrCodePrintElement builder object.
         */
        public Builder() {
        }

        /**
         * Sets the value of the QR Code print element.
         *
         * The value has a maximum length of 4296 characters and must be ASCII encodable.
         *
         * @param value the value of the QR Code print element. Must not be null or empty.
         *
         * @return this builder.
         */
        public Builder value(String value) {
            this.value = value;
            return this;
        }

        /**
         * Sets the height of the QR Code print element.
         *
         * The default height is 300; the height must be at least 10.
         *
         * @param height the height of the QrCodePrintElement.
         *
         * @return this builder.
         */
        public Builder height(int height) {
            this.height = height;
            return this;
        }

        /**
         * Sets the width of the QR Code print element.
         *
         * The default width is 300; the width must be at least 10.
         *
         * @param width the width of the QrCodePrintElement.
         *
         * @return this builder.
         */
        public Builder width(int width) {
            this.width = width;
            return this;
        }

        /**
         * Sets the error correction level of the QR Code print element.
         * See {@link QrCodeErrorCorrectionType} for available error correction types.
         *
         * @param errorCorrection the error correction type of the QrCodePrintElement
         *                        Must not be null.
         *
         * @return this builder.
         */
        public Builder errorCorrection(QrCodeErrorCorrectionType errorCorrection) {
            this.errorCorrection = errorCorrection;
            return this;
        }

        /**
         * Returns a QrCodePrintElement instance.
         *
         * @return QrCodePrintElement object.
         */
        public QrCodePrintElement build() {
            // Value, size and error correction are checked in that order, so when several are
            // invalid only the first failure is reported.
            validateValue();

            validateSize();

            validateErrorCorrection();

            return new QrCodePrintElement(this);
        }

        private void validateValue() {
            if (value == null || value.isEmpty()) {
                throw new IllegalArgumentException("Value is required.");
            }

            // A value of exactly 4296 characters passes; one of 4297 characters throws.
            if (value.length() > QR_CODE_MAX_LENGTH_ALPHANUMERIC) {
                throw new IllegalArgumentException("Value is too long: " + value.length());
            }

            if (!ByteUtils.canEncodeAscii(value)) {
                throw new IllegalArgumentException("Value must be ASCII encodable.");
            }
        }

        private void validateSize() {
            if (height < 10 || width < 10) {
                throw new IllegalArgumentException("Invalid size: " + height + " " + width);
            }
        }

        private void validateErrorCorrection() {
            if (errorCorrection == null) {
                throw new IllegalArgumentException("Error correction is required.");
            }
        }
    }
}
