/*
 * Retrofit API declaring one HTTP DELETE call that removes an order by uuid, answering Boolean.
 */
package no.obsavik.mobile.pos.network.service;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Path;

public interface EventService {

    @DELETE("/api/event/obsavik/order/delete/{uuid}")
    Call<Boolean> obsavikEventOrderDeleted(@Path(value = "uuid") String uuid) throws Exception;

}
