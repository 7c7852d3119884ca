/*
 * Token request built through the nested Builder. Type is required, the retrieval type defaults to
 * CreateIfNotExisting, and brand priorities are collected one call at a time into an ordered list
 * with no nulls or duplicates. build checks the type, then the private constructor takes over the
 * builder's fields, and the brand list is exposed only through a read-only view.
 */
package com.solralio.vim.api.common.token;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TokenRequest {

    private final TokenType type;
    private final List<String> tokenBrandPriority;
    private final TokenRetrievalType retrievalType;
    private final String schemeId;
    private final EnrolmentType enrolmentType;

    public TokenType getType() {
        return type;
    }

    public TokenRetrievalType getRetrievalType() {
        return retrievalType;
    }

    public String getSchemeId() {
        return schemeId;
    }

    public List<String> getTokenBrandPriority() {
        // Wrapped in an unmodifiable view on each call, so callers cannot add or remove priorities
        // through the getter.
        return Collections.unmodifiableList(tokenBrandPriority);
    }

    public EnrolmentType getEnrolmentType() {
        return enrolmentType;
    }

    @Override
    public String toString() {
        return "TokenRequest{" +
                "type=" + type +
                ", retrievalType=" + retrievalType +
                ", schemeId='" + schemeId + '\'' +
                ", tokenBrandPriority=" + tokenBrandPriority +
                ", enrolmentType=" + enrolmentType +
                '}';
    }

    private TokenRequest(Builder builder) {
        type = builder.type;
        tokenBrandPriority = builder.tokenBrandPriority != null ? builder.tokenBrandPriority : Collections.emptyList();
        retrievalType = builder.retrievalType;
        schemeId = builder.schemeId;
        enrolmentType = builder.enrolmentType;
    }

    public static final class Builder {
        private TokenType type;
        /**
         * Used when retrievalType is never called. Passing null later replaces it with null, which
         * build does not check.
         */
        private TokenRetrievalType retrievalType = TokenRetrievalType.CreateIfNotExisting;
        private String schemeId;
        private final List<String> tokenBrandPriority = new ArrayList<>();
        private EnrolmentType enrolmentType;

        public Builder() {
        }

        public final Builder type(TokenType val) {
            type = val;
            return this;
        }

        public final Builder retrievalType(TokenRetrievalType val) {
            retrievalType = val;
            return this;
        }

        public final Builder schemeId(String val) {
            schemeId = val;
            return this;
        }

        public final Builder addTokenBrandPriority(String val) {
            // Nulls and repeats are dropped and first-insertion order is kept; for example, adding
            // A, B, A yields [A, B].
            if (val != null && !tokenBrandPriority.contains(val)) {
                tokenBrandPriority.add(val);
            }

            return this;
        }

        public final Builder enrolmentType(EnrolmentType enrolmentType) {
            this.enrolmentType = enrolmentType;
            return this;
        }

        public final TokenRequest build() {
            validateParameters();
            return new TokenRequest(this);
        }

        private void validateParameters() {
            // Only type is mandatory, so scheme id and enrolment type may stay null.
            if (type == null) {
                throw new IllegalArgumentException("Token type is required.");
            }
        }

    }
}
