package com.solralio.vim.api.common.content;

/**
 * A class represents possible details referencing a predefined content that is already stored on the terminal.
 *
 * @see Builder
 */

public class ContentPredefined {

    /**
     * A primitive int, so an unset builder yields 0 rather than null.
     */
    private final int referenceId;

    public int getReferenceId() {
        return referenceId;
    }

    @Override
    public String toString() {
        return "ContentPredefined{" +
            "referenceId=" + referenceId +
            "}";
    }

    private ContentPredefined(final Builder builder) {
        this.referenceId = builder.referenceId;
    }

    public static final class Builder {

        private int referenceId;

        /**
         * Identifier of predefined content.
         *
         * @param referenceId an identifier of predefined content.
         */
        public final Builder referenceId(final int referenceId) {
            this.referenceId = referenceId;
            return this;
        }

        /**
         * No validation; the default reference id 0 is accepted.
         */
        public final ContentPredefined build() {
            return new ContentPredefined(this);
        }
    }
}
