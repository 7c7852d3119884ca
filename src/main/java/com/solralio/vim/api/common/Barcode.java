package com.solralio.vim.api.common;

/**
 * Contains the data represented by a barcode (1D or 2D)
 */
public class Barcode {

    private final BarcodeType type;
    private final String value;

    /**
     * Returns the barcode type.
     *
     * @return BarcodeType
     */
    public BarcodeType getType() {
        return type;
    }

    /**
     * Returns the barcode value.
     *
     * @return String
     */
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Barcode{"
                + "type=" + type
                + ", value='" + value + '\''
                + '}';
    }

    /**
     * Fields are copied once from the builder, so later builder changes do not affect an already
     * built Barcode.
     */
    private Barcode(final Builder builder) {
        this.type = builder.type;
        this.value = builder.value;
    }

    /**
     * builder for Barcode data containing a BarcodeType and value.
     */
    public static final class Builder {

        private BarcodeType type;
        private String value;

        public final Builder barcodeType(final BarcodeType barcodeType) {
            this.type = barcodeType;
            return this;
        }

        public final Builder barcodeValue(final String barcodeValue) {
            this.value = barcodeValue;
            return this;
        }

        /**
         * No validation is done here: type and value may both be null, and toString then prints
         * "null" for them.
         */
        public final Barcode build() {
            return new Barcode(this);
        }

    }


}
