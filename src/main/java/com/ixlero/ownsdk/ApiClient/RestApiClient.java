/*
 * Builds Retrofit clients that share one OkHttpClient and keep the service addresses as mutable
 * static settings. getClient turns a base URL into an ApiInterface proxy. SafePayClient and
 * ShopSmartApiClient reuse retrofit() for their own interfaces. Every endpoint answers a raw Gson
 * JsonElement, so callers parse the result themselves.
 */
package com.ixlero.ownsdk.ApiClient;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit client of the app's own backend (server time) and order portal (orders, discount codes,
 * customer tags). The URLs and key are settings; by default they point at the local stand-in server.
 */
public class RestApiClient {
    /**
     * The derived URLs here and in the other clients are built from local_host once, at class
     * load, so changing local_host later leaves them as they were.
     */
    public static final int LOCAL_PORT = 8797;
    public static String local_host = "http://localhost:" + LOCAL_PORT + "/";
    /**
     * Retrofit rejects a base URL that does not end in '/'. Relative paths such as "time" resolve
     * under it.
     */
    public static String base_url = local_host + "app/";
    public static String order_url = local_host + "portal/";
    public static String payment_api_key = "local-store-key";

    /**
     * A single client, so every Retrofit instance built by retrofit() shares its connection pool
     * and threads.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public interface ApiInterface {
        @GET("api/ip")
        Call<JsonElement> getWorldTime();

        @GET("time")
        Call<JsonElement> getTimeFromServer();

        @GET("customers/verify")
        Call<JsonElement> getCustomerTagVerification(@Query("api_key") String apiKey, @Query("email") String email,
                                                     @Query("phone") String phone);

        /**
         * The order goes as a JSON body through the org.json converter in retrofit(), while the
         * key, sync id and channel travel in the query string.
         */
        @POST("orders")
        Call<JsonElement> placeOrderViaPortal(@Query("api_key") String apiKey, @Query("sync_id") String syncId,
                                              @Query("sales_channel") String salesChannel, @Body JSONObject order);

        @GET("discounts")
        Call<JsonElement> getDiscountCode(@Query("api_key") String apiKey, @Query("code") String discountCode);

        @GET("orders/checkout")
        Call<JsonElement> getFetchOrderFromId(@Query("api_key") String apiKey, @Query("checkout_id") String checkoutId,
                                              @Query("email") String email, @Query("phone") String phone);
    }

    /**
     * Builds a new Retrofit instance on each call, so callers should keep the proxy rather than
     * call this per request.
     */
    public static ApiInterface getClient(String baseUrl) {
        return retrofit(baseUrl).create(ApiInterface.class);
    }

    /**
     * Retrofit on OkHttp with Gson answers; org.json bodies are sent as their JSON text. Answers are handed
     * to the callbacks on the main thread, as Retrofit does on Android.
     */
    static Retrofit retrofit(String baseUrl) {
        // Converter factories are tried in the order they are added, so this one must come before
        // Gson. It claims only JSONObject parameters and returns null for every other type, which
        // leaves those to Gson.
        Converter.Factory jsonObjectBody = new Converter.Factory() {
            @Override
            public Converter<?, RequestBody> requestBodyConverter(java.lang.reflect.Type type, java.lang.annotation.Annotation[] parameterAnnotations,
                                                                  java.lang.annotation.Annotation[] methodAnnotations, Retrofit retrofit) {
                if (type != JSONObject.class) return null;
                // The body is the object's toString() JSON text, sent with the UTF-8 JSON media
                // type.
                return (Converter<JSONObject, RequestBody>) value -> RequestBody.create(JSON, value.toString());
            }
        };
        // The executor posts to the main looper, so response callbacks may touch views directly.
        Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder().baseUrl(baseUrl).client(httpClient).callbackExecutor(main::post)
                .addConverterFactory(jsonObjectBody)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
