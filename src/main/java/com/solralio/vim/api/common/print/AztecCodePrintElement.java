package com.solralio.vim.api.common.print;

import com.solralio.vim.internal.converters.ByteUtils;

/**
 * The class containing the spec for a print element to create an Aztec code.
 */
public class AztecCodePrintElement extends PrintElement {

    private final String value;
    private final int height;
    private final int width;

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
        return "AztecCodePrintElement{"
                + "value='"
                + value + '\''
                + ", height="
                + height
                + ", width="
                + width
                + '}';
    }

    private AztecCodePrintElement(Builder builder) {
        this.value = builder.value;
        this.height = builder.height;
        this.width = builder.width;
    }

    /**
     * Builder data type.
     */
    public static class Builder {

        /**
         * Upper limit on value length in characters; a value of 3833 characters is rejected in
         * build().
         */
        private static final int AZTEC_CODE_MAX_LENGTH = 3832;

        private String value;
        /**
         * Height and width default to 300, and both must end up at least 10 or build() throws.
         */
        private int height = 300;
        private int width = 300;

        /**
         * Creates an AztecCodePrintElement builder object.
         */
        public Builder() {
        }

        /**
         * Sets the value of the Aztec Code print element.
         *
         * The value has a maximum length of 3832 characters and must be ASCII encodable.
         *
         * @param value the value of the Aztec Code print element. Must not be null or empty.
         *
         * @return this builder.
         */
        public Builder value(String value) {
            this.value = value;
            return this;
        }

        /**
         * Sets the height of the Aztec Code print element.
         *
         * The default height is 300; the height must be at least 10.
         *
         * @param height the height of the AztecCode print element.
         *
         * @return this builder.
         */
        public Builder height(int height) {
            this.height = height;
            return this;
        }

        /**
         * Sets the width of the Aztec Code print element.
         *
         * The default width is 300; the width must be at least 10.
         *
         * @param width the width of the AztecCodePrintElement.
         *
         * @return this builder.
         */
        public Builder width(int width) {
            this.width = width;
            return this;
        }

        /**
         * Returns a AztecCodePrintElement instance.
         *
         * @return AztecCodePrintElement object.
         */
        public AztecCodePrintElement build() {
            // Checks run on the builder's current state at build time, so setter order does not
            // matter and invalid values fail here rather than in the setters.
            validateAztecCodeValue();
            validateSize();

            return new AztecCodePrintElement(this);
        }

        private void validateAztecCodeValue() {
            if (value == null || value.isEmpty()) {
                throw new IllegalArgumentException("Value is required.");
            }

            // Length is counted in Java chars; since the next check requires ASCII, this is the
            // same as the byte count for any value that passes.
            if (value.length() > AZTEC_CODE_MAX_LENGTH) {
                throw new IllegalArgumentException("Value is too long: " + value.length());
            }

            if (!ByteUtils.canEncodeAscii(value)) {
                throw new IllegalArgumentException("Value must be ASCII encodable.");
            }
        }

        private void validateSize() {
            // Checks only the lower bound; there is no upper limit, and an invalid height is
            // reported together with the width, for example "Invalid size: 5 300".
            if (height < 10 || width < 10) {
                throw new IllegalArgumentException("Invalid size: " + height + " " + width);
            }
        }
    }
}
