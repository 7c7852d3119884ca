package no.obsavik.mobile.pos.network;

import okhttp3.OkHttpClient;

/**
 * For card terminals on the shop's network: the client keeps OkHttp's certificate and host name
 * checks, so a TLS connection goes only to a server that the system trusts.
 */
public class OkHttpClientBuilder {

    public static OkHttpClient.Builder getUnsafeOkHttpClient() {
        return new OkHttpClient.Builder();
    }
}
