/*
 * Authentication result with a success flag, token and refresh token, readable only through Lombok
 * getters.
 */
package no.obsavik.mobile.pos.auth;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class AuthResponse {
    boolean success;
    String token;
    String refreshToken;
}
