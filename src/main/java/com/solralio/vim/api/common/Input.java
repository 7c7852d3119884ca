package com.solralio.vim.api.common;

/**
 * Input data such as a scanned barcode.
 */
public class Input {

    private final InputType inputType;
    private final Barcode barcode;

    /**
     * Returns the input type.
     *
     * @return InputType
     */
    public InputType getInputType() {
        return inputType;
    }

    /**
     * Returns the barcode value.
     *
     * @return Barcode
     */
    public Barcode getBarcode() {
        return barcode;
    }

    @Override
    public String toString() {
        return "Input{"
                + "inputType=" + inputType
                + ", barcode=" + barcode
                + '}';
    }

    /**
     * Both fields are taken as set on the builder, so either may be null.
     */
    private Input(final Builder builder) {
        this.inputType = builder.inputType;
        this.barcode = builder.barcode;
    }

    /**
     * builder to build inputType and barcode for data-entry result.
     */
    public static final class Builder {

        private InputType inputType;
        private Barcode barcode;

        public final Builder inputType(final InputType inputType) {
            this.inputType = inputType;
            return this;
        }

        public final Builder barcode(final Barcode barcode) {
            this.barcode = barcode;
            return this;
        }

        /**
         * Nothing is checked, so an Input with no type or no barcode can be built.
         */
        public final Input build() {
            return new Input(this);
        }
    }
}
