package no.obsavik.mobile.pos.network.service;

import java.util.List;
import java.util.Map;

import no.obsavik.mobile.pos.data.CustomPaymentType;

import retrofit2.Call;
import retrofit2.http.GET;

public interface SettingsService {

    @GET("/api/settings")
    Call<Map<String, String>> loadSettings() throws Exception;

    @GET("/api/settings/paymenttypes")
    Call<List<CustomPaymentType>> loadCustomPaymentTypes() throws Exception;

    @GET("/api/settings/sms/balance")
    Call<Long> getSmsBalance() throws Exception;

    @GET("/api/settings/sms/templates")
    Call<List<String>> getSmsTemplates() throws Exception;
}
