package no.obsavik.mobile.pos.network.service;

import java.util.List;

import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLock;
import no.obsavik.mobile.pos.data.OrderPointer;
import no.obsavik.mobile.pos.data.OrderResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Parked (open) orders kept by the back office.
 */
public interface CartService {

    /**
     * Retrofit omits a null query parameter, so a null unlockTable is not sent.
     */
    @POST("/api/cart/orders")
    Call<OrderResponse> uploadOrders(@Body List<Order> orders, @Query("unlockTable") Boolean unlockTable) throws Exception;

    /**
     * A null lastDate is omitted from the query.
     */
    @GET("/api/cart/orders/notproduced")
    Call<List<OrderPointer>> loadNotProducedOrders(@Query("lastDate") String lastDate) throws Exception;

    @GET("/api/cart/order/uuid/{uuid}")
    Call<Order> loadOrderByUuid(@Path("uuid") String uuid) throws Exception;

    @GET("/api/cart/order/{id}")
    Call<Order> loadOrderById(@Path("id") Long id) throws Exception;

    /**
     * Null filters are omitted, so any combination of customer, area and table can be queried.
     */
    @GET("/api/cart/orders")
    Call<List<OrderPointer>> loadOrders(@Query("customerId") String customerId, @Query("area") Integer area, @Query("table") Integer table) throws Exception;

    /**
     * Primitive parameters, so area and table are always sent.
     */
    @GET("/api/cart/orders/table")
    Call<List<Order>> loadTableOrders(@Query("area") int area, @Query("table") int table) throws Exception;

    @DELETE("/api/cart/order/uuid/{uuid}")
    Call<Message> deleteOrder(@Path("uuid") String uuid) throws Exception;

    @POST("/api/cart/orders/unlock")
    Call<Message> unlockOrders(@Query("area") int area, @Query("table") int table) throws Exception;

    @GET("/api/cart/order/uuid/{uuid}/lock")
    Call<OrderLock> loadOrderLock(@Path("uuid") String uuid) throws Exception;

    @POST("/api/cart/orders/merge")
    Call<Order> mergeCustomerOrders(@Query("customerName") String customerName, @Body List<OrderPointer> orders) throws Exception;

    /**
     * The order with sourceUuid is merged into the order with targetUuid; the merged order is
     * returned.
     */
    @POST("/api/cart/orders/merge/{source}/{target}")
    Call<Order> mergeOrders(@Path("source") String sourceUuid, @Path("target") String targetUuid) throws Exception;
}
