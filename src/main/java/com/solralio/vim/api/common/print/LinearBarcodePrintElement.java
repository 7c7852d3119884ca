package com.solralio.vim.api.common.print;

import com.solralio.vim.api.common.BarcodeType;
import com.solralio.vim.internal.converters.ByteUtils;

/**
 * The class containing the spec for a print element to create a linear barcode.
 */
public class LinearBarcodePrintElement extends PrintElement {

    private final BarcodeType type;
    private final String value;
    private final int height;
    private final int width;

    public BarcodeType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Returns a description of the object.
     *
     * @return A string containing information about the object.
     */
    @Override
    public String toString() {
        return "LinearBarcodePrintElement{"
                + "type="
                + type
                + ", getValue='"
                + value + '\''
                + ", height="
                + height
                + ", width="
                + width
                + '}';
    }

    private LinearBarcodePrintElement(Builder builder) {
        this.type = builder.type;
        this.value = builder.value;
        this.height = builder.height;
        this.width = builder.width;
    }

    /**
     * Builder data type.
     */
    public static class Builder {

        /**
         * Maximum value lengths for each barcode type, checked in validateBarcodeValue; any type
         * that is not listed gets no length check.
         */
        private static final int UPCA_MAX_LENGTH = 17;
        private static final int UPCE_MAX_LENGTH = 8;
        private static final int EAN8_MAX_LENGTH = 8;
        private static final int EAN13_MAX_LENGTH = 19;
        private static final int CODE25_MAX_LENGTH = 16;
        private static final int CODE128_MAX_LENGTH = 128;

        private BarcodeType type;
        private String value;
        /**
         * Defaults give a wide, short strip, 300 wide by 100 high; both must stay at least 10.
         */
        private int height = 100;
        private int width = 300;

        /**
         * Creates a LinearBarcodePrintElement builder object.
         */
        public Builder() {
        }

        /**
         * Sets the type of barcode used in the print element.
         *
         * @param type the type of the barcode print element.
         *             Must not be {@link BarcodeType#Unknown} or {@link BarcodeType#PDF417}.
         *
         * @return this builder.
         */
        public Builder type(BarcodeType type) {
            this.type = type;
            return this;
        }

        /**
         * Sets the value of the barcode.
         *
         * @param value the value of the barcode print element. Must not be null.
         *
         * @return this builder.
         */
        public Builder value(String value) {
            this.value = value;
            return this;
        }

        /**
         * Sets the height of the barcode print element.
         *
         * @param height the height of the barcode print element.
         *
         * @return this builder.
         */
        public Builder height(int height) {
            this.height = height;
            return this;
        }

        /**
         * Sets the width of the barcode print element.
         *
         * @param width the width of the barcode print element.
         *
         * @return this builder.
         */
        public Builder width(int width) {
            this.width = width;
            return this;
        }

        /**
         * Returns a LinearBarcodePrintElement instance.
         *
         * @return LinearBarcodePrintElement object.
         */
        public LinearBarcodePrintElement build() {
            // The type must be validated first, because the value checks branch on the type and
            // assume it is non-null and supported.
            validateBarcodeType();

            validateBarcodeValue();

            validateSize();

            return new LinearBarcodePrintElement(this);
        }

        private void validateBarcodeType() {
            if (type == null) {
                throw new IllegalArgumentException("Type is required.");
            }

            if (type == BarcodeType.Unknown || type == BarcodeType.PDF417) {
                throw new IllegalArgumentException("Type '" + type + "' not supported for printing.");
            }

        }

        private void validateBarcodeValue() {
            if (value == null || value.isEmpty()) {
                throw new IllegalArgumentException("Value is required.");
            }

            // For example, EAN8 with a 9-character value fails here, while the same value is
            // accepted as EAN13, whose limit is 19.
            if ((type == BarcodeType.EAN8 && value.length() > EAN8_MAX_LENGTH)
                    || (type == BarcodeType.EAN13 && value.length() > EAN13_MAX_LENGTH)
                    || (type == BarcodeType.UPCA && value.length() > UPCA_MAX_LENGTH)
                    || (type == BarcodeType.UPCE && value.length() > UPCE_MAX_LENGTH)
                    || (type == BarcodeType.Code25 && value.length() > CODE25_MAX_LENGTH)
                    || (type == BarcodeType.Code128 && value.length() > CODE128_MAX_LENGTH)) {
                throw new IllegalArgumentException(type + " value is too long: " + value.length());
            }

            // Every supported type except Code128 must be all digits, so "12A4" is rejected for
            // EAN13 but allowed for Code128.
            if (type != BarcodeType.Code128 && !ByteUtils.isNumeric(value)) {
                throw new IllegalArgumentException("Value must be numeric for barcode type '"
                        + type + "'.");
            }

            // Code128 is the only type that accepts non-digits, and they must still be ASCII
            // encodable.
            if (type == BarcodeType.Code128 && !ByteUtils.canEncodeAscii(value)) {
                throw new IllegalArgumentException("Value must be ASCII encodable for barcode type '"
                        + type + "'.");
            }
        }

        private void validateSize() {
            if (height < 10 || width < 10) {
                throw new IllegalArgumentException("Invalid size: " + height + " " + width);
            }
        }
    }
}
