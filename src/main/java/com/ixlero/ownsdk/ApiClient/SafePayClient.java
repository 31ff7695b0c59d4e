/*
 * Declares the card payment endpoints as a Retrofit interface. It builds proxies through
 * RestApiClient.retrofit, so they share that HTTP client, the JSONObject body converter and
 * main-thread callbacks.
 */
package com.ixlero.ownsdk.ApiClient;

import com.google.gson.JsonElement;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** Retrofit client of the card payment service (customers, card vault, saved cards, charges). URLs are settings. */
public class SafePayClient {
    /**
     * Base for the customers, charges and saved-card calls. Both URLs are computed from local_host
     * once, at class load.
     */
    public static String dev_url = RestApiClient.local_host + "safepay/";
    /**
     * A separate base, so addCard posts to the sessions path under the vault rather than under
     * dev_url.
     */
    public static String embedded_card_vault_url = RestApiClient.local_host + "safepay/vault/";

    public interface SafePayInterface {
        @FormUrlEncoded
        @POST("customers")
        Call<JsonElement> createCustomer(@Field("first_name") String firstName, @Field("last_name") String lastName,
                                         @Field("email") String email, @Field("phone") String phone,
                                         @Field("country_code") String countryCode, @Field("is_guest") boolean isGuest,
                                         @Field("api_key") String apiKey);

        /**
         * Tokens, scheme, order key and API key go in the query string, while the order travels as
         * the JSON body.
         */
        @POST("charges")
        Call<JsonElement> charge_customer(@Query("customer_token") String customerToken,
                                          @Query("payment_method_token") String cardToken, @Query("platform") String platform,
                                          @Query("scheme") String scheme, @Query("order_key") String orderKey,
                                          @Query("api_key") String apiKey, @Body JSONObject order);

        /** On embedded_card_vault_url: opens a vault session; the answer's url is the card form page. */
        @FormUrlEncoded
        @POST("sessions")
        Call<JsonElement> addCard(@Field("api_key") String apiKey, @Field("customer_token") String customerToken);

        @GET("payment-methods")
        Call<JsonElement> paymentMethods(@Query("customer_token") String customerToken, @Query("api_key") String apiKey);

        /**
         * A DELETE with no body: the card to remove is named by its token in the query.
         */
        @DELETE("payment-methods")
        Call<JsonElement> deletePaymentMethod(@Query("customer_token") String customerToken,
                                              @Query("payment_method_token") String cardToken, @Query("api_key") String apiKey);
    }

    /**
     * The base URL chooses the service, either dev_url or embedded_card_vault_url.
     */
    public static SafePayInterface getClient(String baseUrl) {
        return RestApiClient.retrofit(baseUrl).create(SafePayInterface.class);
    }
}
