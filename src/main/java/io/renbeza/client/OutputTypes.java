/*
 * Holds five OutputType constants: JSON, CSV, STRING and SHORT_STRING produce a String, and BUNDLE
 * produces an Android PersistableBundle. Each constant's toString gives an "out:" label, and that
 * label also forms its exception message. In the shown code, every outputFrom returns null for a
 * null output and throws IllegalStateException for any other output.
 */
package io.renbeza.client;

import android.os.PersistableBundle;

public final class OutputTypes {

    public static final OutputType<String> JSON = new OutputType<String>() {
        @Override
        public String outputFrom(Output output, Integer level, Integer indent, String prefix) {
            // A null output gives null; any other output throws, with the message "!" plus this
            // constant's label, for example "!out:json".
            if (output != null) throw new IllegalStateException("!" + this);
            return null;
        }

        @Override
        public String toString() {
            return "out:json";
        }
    };

    public static final OutputType<String> CSV = new OutputType<String>() {
        @Override
        public String outputFrom(Output output, Integer level, Integer indent, String prefix) {
            // Follows the same rule as JSON; only the label differs, so the message reads
            // "!out:csv".
            if (output != null) throw new IllegalStateException("!" + this);
            return null;
        }

        @Override
        public String toString() {
            return "out:csv";
        }
    };

    /**
     * BUNDLE produces a PersistableBundle rather than a String; the same null-or-throw rule
     * applies, with the message "!out:bundle".
     */
    public static final OutputType<PersistableBundle> BUNDLE = new OutputType<PersistableBundle>() {
        @Override
        public PersistableBundle outputFrom(Output output, Integer level, Integer indent, String prefix) {
            if (output != null) throw new IllegalStateException("!" + this);
            return null;
        }

        @Override
        public String toString() {
            return "out:bundle";
        }
    };

    public static final OutputType<String> STRING = new OutputType<String>() {
        @Override
        public String outputFrom(Output output, Integer level, Integer indent, String prefix) {
            if (output != null) throw new IllegalStateException("!" + this);
            return null;
        }

        @Override
        public String toString() {
            return "out:string";
        }
    };

    /**
     * In the shown code, SHORT_STRING differs from STRING only by its label, "out:short-string".
     */
    public static final OutputType<String> SHORT_STRING = new OutputType<String>() {
        @Override
        public String outputFrom(Output output, Integer level, Integer indent, String prefix) {
            if (output != null) throw new IllegalStateException("!" + this);
            return null;
        }

        @Override
        public String toString() {
            return "out:short-string";
        }
    };

    /**
     * The constructor is private, so INSTANCE below is the one instance; the constants are static
     * and do not need it.
     */
    private OutputTypes() {
    }

    public static final OutputTypes INSTANCE = new OutputTypes();

}
