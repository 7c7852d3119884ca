/*
 * User id and password credentials for authentication, built only through the nested Builder.
 * build() calls validateParameters, which rejects a missing or empty user id and then a missing or
 * empty password, before the private constructor copies both strings.
 */
package com.solralio.vim.api.common.credentials;

/**
 * A class represents user/pass credentials used during authentication.
 *
 * @see Builder
 */

public class UserPassCredentials extends Credentials {

    private final String userId;
    private final String password;

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        // The password is printed as a fixed mask, so logging the object never shows its value,
        // while the user id is printed as stored.
        return "UserPassCredentials{" +
            "userId='" + userId + '\'' +
            ", password='***'" +
            '}';
    }

    private UserPassCredentials(final Builder builder) {
        this.userId = builder.userId;
        this.password = builder.password;
    }

    public static final class Builder {

        private String userId;
        private String password;

        /**
         * Id of user.
         *
         * @param userId Id of user
         */
        public final Builder userId(final String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Password of user.
         *
         * @param password Password of user
         */
        public final Builder password(final String password) {
            this.password = password;
            return this;
        }

        public final UserPassCredentials build() {
            validateParameters();
            return new UserPassCredentials(this);
        }

        private void validateParameters() {
            // The user id is checked first, so its message wins when both values are missing.
            validateUserId();
            validatePassword();
        }

        private void validateUserId() {
            // isEmpty rejects only a zero-length string, so a whitespace-only value such as " "
            // passes.
            if (null == userId || userId.isEmpty()) {
                throw new IllegalArgumentException("userId is required.");
            }
        }

        private void validatePassword() {
            if (null == password || password.isEmpty()) {
                throw new IllegalArgumentException("password is required.");
            }
        }
    }

}
