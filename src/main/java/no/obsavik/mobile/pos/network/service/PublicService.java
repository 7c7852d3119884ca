package no.obsavik.mobile.pos.network.service;

import java.util.List;

import no.obsavik.mobile.pos.auth.AuthResponse;
import no.obsavik.mobile.pos.auth.AuthenticationAccountRequest;
import no.obsavik.mobile.pos.auth.AuthenticationSecurityCodeRequest;
import no.obsavik.mobile.pos.auth.AuthenticationUsernamePasswordRequest;
import no.obsavik.mobile.pos.data.Account;
import no.obsavik.mobile.pos.data.VersionInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Calls made before or while logging in; the tenant lookup is the licence check.
 */
public interface PublicService {

    @POST
    Call<Long> getTenant(@Url String url, @Body AuthenticationUsernamePasswordRequest request) throws Exception;

    @POST("/api/security/auth/securitycode")
    Call<Account> auth(@Body AuthenticationSecurityCodeRequest request) throws Exception;

    @POST("/api/security/auth/accounts")
    Call<List<Account>> auth(@Body AuthenticationAccountRequest request) throws Exception;

    @POST("/api/security/auth/login")
    Call<Account> auth(@Body AuthenticationUsernamePasswordRequest request) throws Exception;

    @GET("/api/security/auth/web")
    Call<AuthResponse> webAuth() throws Exception;

    @GET("/api/public/version")
    Call<VersionInfo> version(@Query("appId") String appId, @Query("license") String license, @Query("sdk") int sdk) throws Exception;
}
