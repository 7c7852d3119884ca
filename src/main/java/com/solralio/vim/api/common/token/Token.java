/*
 * Token value object built through the nested Builder. Type and value are required, while expiry,
 * scheme id and enrolment status are optional and may stay null. build validates first and only
 * then calls the private constructor, which copies the five builder fields, so every Token has a
 * non-null type and value.
 */
package com.solralio.vim.api.common.token;

import java.util.Date;

public class Token {

    private final TokenType type;
    private final String value;
    private final Date expiry;
    private final String schemeId;
    private final EnrolmentStatusType enrolmentStatus;

    public TokenType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public Date getExpiry() {
        return expiry;
    }

    public String getSchemeId() {
        return schemeId;
    }

    public EnrolmentStatusType getEnrolmentStatus() {
        return enrolmentStatus;
    }

    @Override
    public String toString() {
        return "Token{" +
                "type=" + type +
                ", value='" + value + '\'' +
                ", expiry=" + expiry +
                ", schemeId='" + schemeId + '\'' +
                ", enrolmentStatus=" + enrolmentStatus +
                '}';
    }

    private Token(Builder builder) {
        type = builder.type;
        value = builder.value;
        expiry = builder.expiry;
        schemeId = builder.schemeId;
        enrolmentStatus = builder.enrolmentStatus;
    }

    /**
     * Setters return this for chaining and may be called in any order; only build checks the
     * fields.
     */
    public static final class Builder {
        private TokenType type;
        private String value;
        private Date expiry;
        private String schemeId;
        private EnrolmentStatusType enrolmentStatus;

        public Builder() {
        }

        public final Builder type(TokenType val) {
            type = val;
            return this;
        }

        public final Builder value(String val) {
            value = val;
            return this;
        }

        public final Builder expiry(Date val) {
            expiry = val;
            return this;
        }

        public final Builder schemeId(String val) {
            schemeId = val;
            return this;
        }

        public final Builder enrolmentStatus(EnrolmentStatusType val) {
            enrolmentStatus = val;
            return this;
        }

        public final Token build() {
            // Validation runs before construction, so a missing type or value throws
            // IllegalArgumentException and no Token is built. Type is checked first, so a builder
            // missing both reports the type.
            validateParameters();
            return new Token(this);
        }

        private void validateParameters() {
            if (type == null) {
                throw new IllegalArgumentException("Token type is required.");
            }

            // Only null is refused, so an empty string is accepted as a value.
            if (value == null) {
                throw new IllegalArgumentException("Token value is required.");
            }
        }
    }
}
