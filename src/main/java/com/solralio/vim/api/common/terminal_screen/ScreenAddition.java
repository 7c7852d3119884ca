/*
 * Screen addition pairing a ScreenAdditionType with a reference id. It is created only through the
 * nested Builder, whose build rejects a missing type or a missing or empty reference id before
 * constructing the immutable object.
 */
package com.solralio.vim.api.common.terminal_screen;

public class ScreenAddition {

    private final ScreenAdditionType type;
    private final String referenceId;

    public ScreenAdditionType getType() {
        return type;
    }

    public String getReferenceId() {
        return referenceId;
    }

    @Override
    public String toString() {
        return "ScreenAddition{" +
                "type=" + type +
                ", referenceId='" + referenceId + '\'' +
                '}';
    }

    private ScreenAddition(Builder builder) {
        type = builder.type;
        referenceId = builder.referenceId;
    }

    public static class Builder {
        private ScreenAdditionType type;
        private String referenceId;

        public Builder type(ScreenAdditionType type) {
            this.type = type;
            return this;
        }

        public Builder referenceId(String referenceId) {
            this.referenceId = referenceId;
            return this;
        }

        public ScreenAddition build() {
            // Type is checked first, so a builder with neither field set reports the missing type.
            validateType();
            validateReferenceId();

            return new ScreenAddition(this);
        }

        private void validateType() {
            if (type == null) {
                throw new IllegalArgumentException("Type is required.");
            }
        }

        private void validateReferenceId() {
            // A null or zero-length id is refused, but a blank id such as a single space passes.
            if (referenceId == null || referenceId.isEmpty()) {
                throw new IllegalArgumentException("ReferenceId is required.");
            }
        }
    }

}
