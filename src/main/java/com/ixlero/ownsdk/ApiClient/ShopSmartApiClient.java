/*
 * Calls the loyalty service, passing a Cookie header on every request, through a client that also
 * watches the answers. When a store options answer reports success, its data object is copied into
 * Constants.shopSmartOptionsObject for other code to read. getClient reuses RestApiClient's
 * Retrofit setup but swaps in this file's own OkHttpClient with that interceptor.
 */
package com.ixlero.ownsdk.ApiClient;

import com.google.gson.JsonElement;
import com.ixlero.ownsdk.Utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** Retrofit client of the loyalty service (members, one-time codes, rewards, redeem). store_url is a setting. */
public class ShopSmartApiClient {
    /**
     * Base for every LoyaltyInterface path. It ends with '/', as Retrofit requires, and is fixed
     * from local_host at class load.
     */
    public static String store_url = RestApiClient.local_host + "loyalty/";

    public interface LoyaltyInterface {
        @GET("store/options")
        Call<JsonElement> getStoreOptions(@Header("Cookie") String cookie);

        @FormUrlEncoded
        @POST("customers/exists")
        Call<JsonElement> getCustomerExisting(@Header("Cookie") String cookie, @Field("phone") String phone,
                                              @Field("source") String source, @Field("cart_id") String orderKey);

        /** The checkout screen sends the new member's gender and date of birth (yyyy-MM-dd). */
        @FormUrlEncoded
        @POST("customers/update")
        Call<JsonElement> updateCustomerDetails(@Header("Cookie") String cookie, @Field("phone") String phone,
                                                @Field("cart_id") String orderKey, @Field("gender") String gender,
                                                @Field("dob") String dateOfBirth, @Field("source") String source);

        @FormUrlEncoded
        @POST("otp/send")
        Call<JsonElement> sendOTP(@Header("Cookie") String cookie, @Field("phone") String phone);

        @FormUrlEncoded
        @POST("otp/verify")
        Call<JsonElement> verifyOTP(@Header("Cookie") String cookie, @Field("phone") String phone, @Field("otp") String otp);

        @GET("customers/info")
        Call<JsonElement> getLoyaltyInfo(@Header("Cookie") String cookie, @Query("phone") String phone, @Query("flag") String flag);

        @FormUrlEncoded
        @POST("redeem")
        Call<JsonElement> redeem(@Header("Cookie") String cookie, @Field("phone") String phone, @Field("cart_id") String orderKey,
                                 @Field("amount") String amount, @Field("flag") String flag, @Field("source") String source);
    }

    /** Keeps the store options' data in Constants.shopSmartOptionsObject when the service answers them with success. */
    private static final OkHttpClient keepOptions = new OkHttpClient.Builder().addInterceptor(chain -> {
        // The request always goes through; the code below only inspects the answer.
        okhttp3.Response response = chain.proceed(chain.request());
        // Matched by path suffix, so the base URL and query string do not affect the check.
        if (chain.request().url().encodedPath().endsWith("/store/options")) {
            try {
                // peekBody copies at most 65536 bytes without consuming the body, so Retrofit
                // still reads the whole answer. A longer body is read only in part, its parse
                // throws, and nothing is kept.
                JSONObject answer = new JSONObject(response.peekBody(65536).string());
                // All three conditions must hold: error false, with a missing error counting as
                // true; code 200; and message exactly "Success". For example, error false with
                // code 200 and message "Success" stores data. If data is absent or not an object,
                // null is stored. On any other answer the previously stored options stay.
                if (!answer.optBoolean("error", true) && answer.optInt("code") == 200 && answer.optString("message").equals("Success"))
                    Constants.shopSmartOptionsObject = answer.optJSONObject("data");
            } catch (JSONException e) {
                // An answer that is not JSON is only logged, and the response is still returned
                // unchanged.
                e.printStackTrace();
            }
        }
        return response;
    }).build();

    public static LoyaltyInterface getClient(String baseUrl) {
        // newBuilder keeps the base URL, converters and main-thread executor from
        // RestApiClient.retrofit and replaces only the HTTP client.
        return RestApiClient.retrofit(baseUrl).newBuilder().client(keepOptions).build().create(LoyaltyInterface.class);
    }
}
