package no.obsavik.mobile.pos.network.service;

import java.util.List;

import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderPaymentResponse;
import no.obsavik.mobile.pos.data.OrderPointer;
import no.obsavik.mobile.pos.data.PosEventDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Completed orders: upload with payments, search and receipt copies.
 */
public interface OrderService {

    @POST("/api/order")
    Call<OrderPaymentResponse> uploadOrder(@Body Order order) throws Exception;

    @POST("/api/order/{id}/copyprinted")
    Call<String[]> orderCopyPrinted(@Path("id") Long id) throws Exception;

    @GET("/api/order/search")
    Call<List<OrderPointer>> searchOrders(@Query("text") String text, @Query("fromDate") String fromDate, @Query("toDate") String toDate,
                                          @Query("posId") String posId, @Query("sortBy") String sortBy, @Query("sortOrder") String sortOrder,
                                          @Query("fromIndex") String fromIndex, @Query("size") String size) throws Exception;

    @GET("/api/order/search")
    Call<List<OrderPointer>> searchOrders(@Query("fromDate") String fromDate, @Query("toDate") String toDate, @Query("text") String text,
                                          @Query("orderNo") String orderNo, @Query("product") String product, @Query("posId") String posNo,
                                          @Query("vendor") String vendor, @Query("salesperson") String salesperson, @Query("customer") String customer,
                                          @Query("table") String tableNo, @Query("fromAmount") String fromAmount, @Query("toAmount") String toAmount) throws Exception;

    @GET("/api/order/webshop")
    Call<List<OrderPointer>> searchWebshopOrders(@Query("lastDate") String lastDate) throws Exception;

    @GET("/api/order/uuid/{uuid}")
    Call<Order> loadOrderByUuid(@Path("uuid") String uuid) throws Exception;

    @GET("/api/order/{id}")
    Call<Order> loadOrderById(@Path("id") Long id) throws Exception;

    /**
     * The key is the shop id followed by the order number, with no separator.
     */
    @GET("/api/order/key/{key}")
    Call<Order> loadOrderByKey(@Path("key") String key) throws Exception;

    @GET("/api/order/alternative/{alternativeId}")
    Call<Order> loadOrderByAlternativeId(@Path("alternativeId") String alternativeId) throws Exception;

    @GET("/api/order/customer/{customerId}")
    Call<List<OrderPointer>> loadCustomerOrders(@Path("customerId") String customerId) throws Exception;

    @GET("/api/order/uuid/{uuid}/events")
    Call<List<PosEventDTO>> loadOrderEventsByUuid(@Path("uuid") String uuid) throws Exception;
}
