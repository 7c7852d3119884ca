/*
 * Retrofit interface that fetches a Config from a full URL given on each call, not from the
 * client's base URL.
 */
package no.obsavik.mobile.pos.network.service;

import no.obsavik.mobile.pos.data.cfg.Config;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ConfigService {
    @GET
    Call<Config> loadConfig(@Url String url) throws Exception;
}
