package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * Gson-mapped token response; fields stay null when the JSON omits them, so callers must check
 * before use.
 */
@Data
public class AuthorizationToken {

    /**
     *  The type of access token.
     */
    @SerializedName("token_type")
    private String tokenType = null;

    /**
     *  Number of seconds until the access token expires.
     */
    @SerializedName("expires_in")
    private Integer expiresIn = null;

    /**
     *  The access token to be used in future requests.
     */
    @SerializedName("access_token")
    private String accessToken = null;


}
