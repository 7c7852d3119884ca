/*
 * Result of a token request, built through the nested Builder. It pairs the originating
 * TokenRequest with a Success or Failure result and, depending on that result, a Token or an error
 * code with an optional reason. build validates the combination first, then the private
 * constructor copies the five builder fields, and toString uses the result to decide which of
 * those fields to print.
 */
package com.solralio.vim.api.common.token;

public class TokenResponse {

    private final TokenRequest tokenRequest;
    private final TokenResultType result;
    private final Token token;
    private final TokenFailureErrorType error;
    private final String additionalReason;

    public TokenRequest getTokenRequest() {
        return tokenRequest;
    }

    public TokenResultType getResult() {
        return result;
    }

    public Token getToken() {
        return token;
    }

    public TokenFailureErrorType getError() {
        return error;
    }

    public String getAdditionalReason() {
        return additionalReason;
    }

    @Override
    public String toString() {
        return "TokenResponse{" +
                "tokenRequest=" + tokenRequest +
                ", result=" + result +
                (result == TokenResultType.Success ? ", token=" + token : "") +
                (result == TokenResultType.Failure ? ", error=" + error : "") +
                (result == TokenResultType.Failure ? ", additionalReason='" + additionalReason + '\'' : "") +
                '}';
    }

    private TokenResponse(Builder builder) {
        tokenRequest = builder.tokenRequest;
        result = builder.result;
        token = builder.token;
        error = builder.error;
        additionalReason = builder.additionalReason;
    }

    public static final class Builder {
        private TokenRequest tokenRequest;
        private TokenResultType result;
        private Token token;
        private TokenFailureErrorType error;
        private String additionalReason;

        public Builder() {
        }

        public final Builder tokenRequest(TokenRequest tokenRequest) {
            this.tokenRequest = tokenRequest;
            return this;
        }

        public final Builder tokenResult(TokenResultType val) {
            result = val;
            return this;
        }

        public final Builder token(Token val) {
            token = val;
            return this;
        }

        public final Builder tokenError(TokenFailureErrorType error) {
            this.error = error;
            return this;
        }

        /**
         * The reason is never validated and may stay null, even for Failure.
         */
        public final Builder tokenAdditionalReason(String additionalReason) {
            this.additionalReason = additionalReason;
            return this;
        }

        public final TokenResponse build() {
            validateParameters();
            return new TokenResponse(this);
        }

        private void validateParameters() {
            if (tokenRequest == null) {
                throw new IllegalArgumentException("Token request is required.");
            }

            // Checks run in the order request, result, error. A Failure result without tokenError
            // throws even when a reason is given, while a Success result needs no token, so token
            // may still be null.
            if (result == null) {
                throw new IllegalArgumentException("Token result is required.");
            } else if (result == TokenResultType.Failure && error == null) {
                throw new IllegalArgumentException("Token error condition is required when tokenResult=Failure.");
            }
        }
    }
}
