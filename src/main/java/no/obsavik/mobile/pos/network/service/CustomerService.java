package no.obsavik.mobile.pos.network.service;

import java.util.List;

import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.data.CustomerNote;
import no.obsavik.mobile.pos.data.CustomerReminder;
import no.obsavik.mobile.pos.data.CustomerResponse;
import no.obsavik.mobile.pos.data.Loan;
import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.data.SmsMessage;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CustomerService {

    @GET("/api/customer/search")
    Call<List<Customer>> searchCustomers(@Query("q") String term) throws Exception;

    @GET("/api/customer/intouch/search")
    Call<List<Customer>> searchIntouchCustomers(@Query("q") String term) throws Exception;

    @GET("/api/customer/{id}")
    Call<Customer> loadCustomerById(@Path("id") String id) throws Exception;

    @GET("/api/customer/barcode/{barcode}")
    Call<Customer> loadCustomerByBarcode(@Path("barcode") String barcode) throws Exception;

    @GET("/api/customer/vipps/{token}")
    Call<Customer> loadCustomerByVippsToken(@Path("token") String token) throws Exception;

    @GET("/api/customer/{id}/loans")
    Call<List<Loan>> loadLoans(@Path("id") String customerId) throws Exception;

    @POST("/api/customer/loan")
    Call<Message> saveLoan(@Body Loan loan) throws Exception;

    @POST("/api/customer")
    Call<CustomerResponse> uploadCustomer(@Body Customer customer) throws Exception;

    @GET("/api/customer/{id}/notes")
    Call<List<CustomerNote>> loadCustomerNotes(@Path("id") String customerId) throws Exception;

    @POST("/api/customer/{id}/notes")
    Call<Message> uploadCustomerNote(@Path("id") String customerId, @Body CustomerNote note) throws Exception;

    @POST("/api/customer/{id}/reminder")
    Call<Message> sendCustomerReminder(@Path("id") String customerId, @Body CustomerReminder reminder) throws Exception;

    @POST("/api/customer/invite")
    Call<CustomerResponse> invite(@Body List<SmsMessage> messages) throws Exception;
}
