package no.obsavik.mobile.pos.network.service;

import java.util.List;

import no.obsavik.mobile.pos.data.BundleComponent;
import no.obsavik.mobile.pos.data.Product;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Products with the customer's prices when a customer id is given.
 */
public interface ProductService {

    @POST("/api/product/list")
    Call<List<Product>> loadProducts(@Body List<String> productIds, @Query("customerId") String customerId) throws Exception;

    @GET("/api/product/barcode/{barcode}")
    Call<Product> loadProductByBarcode(@Path("barcode") String barcode, @Query("customerId") String customerId) throws Exception;

    @GET("/api/product/{id}")
    Call<Product> loadProductById(@Path("id") String id, @Query("customerId") String customerId) throws Exception;

    @GET("/api/product/{id}/bundle")
    Call<List<BundleComponent>> loadBundleComponents(@Path("id") String id, @Query("customerId") String customerId) throws Exception;

    @GET("/api/product/search")
    Call<List<Product>> searchProducts(@Query("q") String query, @Query("customerId") String customerId) throws Exception;

    @GET("/api/product/serial/{serial}")
    Call<Boolean> serialExists(@Path("serial") String serial) throws Exception;

    @POST("/api/product")
    Call<Product> saveProduct(@Body Product product) throws Exception;
}
