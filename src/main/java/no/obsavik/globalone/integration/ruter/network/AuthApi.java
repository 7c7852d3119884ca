/*
 * Declares a Retrofit call that posts form-encoded grant_type and scope fields, with a
 * caller-built Authorization header, to a full caller-supplied URL and emits the parsed token.
 */
package no.obsavik.globalone.integration.ruter.network;

import io.reactivex.Observable;

import no.obsavik.globalone.integration.ruter.model.AuthorizationToken;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface AuthApi {

    @FormUrlEncoded
    @POST
    Observable<AuthorizationToken> login(@Url String url, @Header("Authorization") String headerAuthorization, @Field("grant_type") String grantType, @Field("scope") String scope);
}
