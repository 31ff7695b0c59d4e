/*
 * Runs the cart's information step: it builds Shopify Storefront GraphQL mutations and REST calls
 * for web checkout, order lookup, payment-customer setup, profile and address updates, store
 * options and the cart's buyer identity. Each public method starts one asynchronous request and
 * returns at once. Results arrive later in callbacks, which call the view held by the presenter to
 * hide progress and pass on a result or an error. Several methods read or write shared static
 * state in Constants, such as discounts, checkout display mode, the guest order and cart buyer
 * data, and updateCartBuyerIdentity also reads and rewrites the cart saved through UserHelper.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.Information;

import com.google.gson.JsonElement;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;
import com.ixlero.ownsdk.ApiClient.RestApiClient;
import com.ixlero.ownsdk.ApiClient.SafePayClient;
import com.ixlero.ownsdk.ApiClient.ShopSmartApiClient;
import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.Data.AddressData;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.CartBuyerData;
import com.ixlero.ownsdk.Data.Order.OrderData;
import com.ixlero.ownsdk.Data.User;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps no state of its own beyond the view, so one instance can start several requests, and each
 * request reports to the view on its own.
 */
public class InformationPresenter {



    /**
     * Receives every result and error. It is set once in the constructor and used by each callback
     * without a null check, so it must not be null.
     */
    InformationMvpView informationMvpView;

    public InformationPresenter(InformationMvpView informationMvpView) {
        this.informationMvpView = informationMvpView;
    }

    /**
     * Creates a new Shopify cart from the given items with cartCreate and passes its checkout URL
     * and id to the view. Discount codes, cart lines, buyer identity and two app attributes are
     * all put into one CartInput before the single request is sent.
     */
    public void webCheckOut(User user, ArrayList<CartData> profileItems) {
        List<Storefront.CartLineInput> lines = new ArrayList<>();
        ArrayList<String> discounts_codes =new ArrayList<>();

        // Scans the shared discount list and keeps at most one code, because the loop breaks right
        // after the first add. Example: entries [inactive, active with auto_apply "0", active with
        // auto_apply "1", active with auto_apply "1"] send only the third entry's code. A JSON
        // error stops the scan, and checkout still goes ahead with whatever was found, which may
        // be nothing.
        if (Constants.app_discounts != null && Constants.app_discounts.length() > 0) {
            try {
                for (int i = 0; i < Constants.app_discounts.length(); i++) {
                    JSONObject jResult = Constants.app_discounts.getJSONObject(i);
                    // Entries whose "info" is missing or null are skipped. A missing
                    // discount_status, auto_apply or discount_code key makes getString throw,
                    // which ends the whole scan through the catch below.
                    if (!jResult.isNull("info")) {
                        JSONObject disObj = jResult.getJSONObject("info");
                        if (disObj.getString("discount_status").equals("Active")) {
                            if (disObj.getString("auto_apply").equals("1")) {
                                discounts_codes.add(disObj.getString("discount_code"));
                                break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for(CartData cartData :profileItems){
            // Each line uses the selected variant's original id as the merchandise ID and the
            // item's quantity. An empty item list still sends a cart with no lines.
            Storefront.CartLineInput item=new Storefront.CartLineInput(new ID(cartData.getSelectVariant().getOriginalId()));
            item.setQuantity(cartData.getProductQuantity());
            lines.add(item);

        }
        String user_email="";
        String user_phone="";
        List<Storefront.DeliveryAddressInput> addresses=new ArrayList<>();
        // In "cart" mode no buyer details are gathered: email and phone stay empty and the address
        // list stays empty. In any other mode, the user's email, phone and first order address are
        // used. That branch reads element 0 of the order address list, so the user must have at
        // least one order address, or get(0) throws before any request is sent.
        if(Constants.checkout_display_time.equals("cart")){
            user_email =  "";
            user_phone =  "";
        }else{
            user_email=user.getEmail();
            user_phone=user.getPhone_number();
            addresses.add(new Storefront.DeliveryAddressInput()
                    .setDeliveryAddress(new Storefront.MailingAddressInput()
                            .setAddress1(user.getOrderAddressDataArrayList().get(0).getStreetAddress())
                            .setAddress2(user.getOrderAddressDataArrayList().get(0).getStreetAddressOptional())
                            .setCity(user.getOrderAddressDataArrayList().get(0).getCityName())
                            .setCountry(user.getOrderAddressDataArrayList().get(0).getCountryName())
                            .setFirstName(user.getFirst_name())
                            .setLastName(user.getLast_name())
                            .setPhone(user.getPhone_number())
                            .setProvince(user.getOrderAddressDataArrayList().get(0).getProvince())
                            .setZip(user.getOrderAddressDataArrayList().get(0).getPostalCode())));
        }

        List<Storefront.CartDeliveryPreferenceInput> delivery_preferences=new ArrayList<>();
        List<Storefront.PreferenceDeliveryMethodType> delivery_method_types=new ArrayList<>();
        delivery_method_types.add(Storefront.PreferenceDeliveryMethodType.SHIPPING);
        delivery_preferences.add(new Storefront.CartDeliveryPreferenceInput().setDeliveryMethod(delivery_method_types));

        Storefront.CartBuyerIdentityInput cartBuyerIdentityInput;
        // In "cart" mode only the empty address list is set on the buyer identity. Phone and email
        // are left unset rather than sent as empty strings.
        if(Constants.checkout_display_time.equals("cart")){
            cartBuyerIdentityInput =  new Storefront.CartBuyerIdentityInput()
                    .setDeliveryAddressPreferences(addresses);
        }else{
            cartBuyerIdentityInput =  new Storefront.CartBuyerIdentityInput()
                    .setPhone(user_phone)
                    .setEmail(user_email)
                    .setDeliveryAddressPreferences(addresses);
        }



        // Two attributes tag the cart with the platform "android" and the app version taken from
        // Constants.version_name.
        List<Storefront.AttributeInput> cartAttributeInputs = new ArrayList<>();
        cartAttributeInputs.add(new Storefront.AttributeInput("minionfy_app_type", "android"));
        cartAttributeInputs.add(new Storefront.AttributeInput("minionfy_app_version", Constants.version_name));

        Storefront.CartInput cartInputBuilder=new Storefront.CartInput().setAttributes(cartAttributeInputs).setLines(lines).setDiscountCodes(discounts_codes).setBuyerIdentity(cartBuyerIdentityInput);

        // Asks only for the checkout URL, the discount codes with their applicable flag, and the
        // user errors' field and message.
        Storefront.MutationQuery mutation=Storefront.mutation(root ->root.cartCreate(args->args.input(cartInputBuilder),query -> query.cart(cartQuery->cartQuery.checkoutUrl().discountCodes(codeQuery->codeQuery.applicable().code())).userErrors(error->error.field().message())));
        // The callback runs later. A transport failure, a response with GraphQL errors and a
        // payload with user errors each hide progress and report an error. For user errors, only
        // the first message is shown. The lambda returns Unit.INSTANCE because the client's
        // callback expects a Kotlin Unit value.
        ShopifyClient.getGraphClient().mutateGraph(mutation).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                final GraphCallResult.Success result1 = ((GraphCallResult.Success) result);
                if (result1.getResponse().getHasErrors()) {
                    informationMvpView.onHideProgress();
                    informationMvpView.onFailure("Error",result1.getResponse().getFormattedErrorMessage());
                }else{
                    // When the payload is null and no errors are present, the code falls through
                    // this check and makes no view call.
                    if (((Storefront.Mutation)result1.getResponse().getData()).getCartCreate() != null) {
                        Storefront.CartCreatePayload checkout_data = ((Storefront.Mutation)result1.getResponse().getData()).getCartCreate();
                        if(checkout_data.getUserErrors().size() >0){
                            informationMvpView.onHideProgress();
                            informationMvpView.onFailure("Error",checkout_data.getUserErrors().get(0).getMessage());
                        }else{
                            Storefront.Cart cartObj = checkout_data.getCart();
                            // The cart id is passed as text through String.valueOf. The view gets
                            // the URL before progress is hidden.
                            informationMvpView.onWebCheckOut(user,cartObj.getCheckoutUrl(),String.valueOf(cartObj.getId()));
                            informationMvpView.onHideProgress();
                        }
                    }
                }
            } else {
                informationMvpView.onHideProgress();
                informationMvpView.onFailure("Error", "There was an error communicating with the server. Please try again");
            }
            return Unit.INSTANCE;
        });

    }


    public void checkLoyaltyCustomerExisting(){

    }


    /**
     * Asks the order REST endpoint for the order linked to a checkout id, sending the payment API
     * key with the user's email and phone. Every outcome ends in onOrderFromCheckOut. Each failure
     * path first resets Constants.guestOrder to an empty OrderData and passes that on, so the view
     * must tell success from failure by the order's content.
     */
    public void getOrderFromCheckoutId(User user, String checkout_id, boolean isUser_logged_in) {
        RestApiClient.getClient(RestApiClient.order_url).getFetchOrderFromId(RestApiClient.payment_api_key, checkout_id,user.getEmail(), user.getPhone_number()).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response != null && response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        // Success needs a "status" key that is not null and whose string value is
                        // "1". A response without "data" makes getJSONObject throw, which leads to
                        // the empty-order path in the catch.
                        if (!jsonObject.isNull("status") && jsonObject.getString("status").equals("1")) {
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            // Constants.updateOrderTags is given the original id read from
                            // Constants.guestOrder right after parseOrderObject has run on the
                            // data object.
                            Constants.parseOrderObject(dataJson);
                            Constants.updateOrderTags(Constants.guestOrder.getOriginal_id());
                            // For a logged-in user, the shared guest order is reset before it is
                            // handed over, so the view receives an empty OrderData even on
                            // success. Only a guest receives the parsed order.
                            if (isUser_logged_in) {
                                Constants.guestOrder = new OrderData();
                            }
                            informationMvpView.onHideProgress();
                            informationMvpView.onOrderFromCheckOut(Constants.guestOrder);
                        } else {
                            if (!jsonObject.isNull("errors")) {
                                JSONObject err_jsonObject = jsonObject.getJSONObject("errors");
                                Iterator<String> temp = err_jsonObject.keys();
                                while (temp.hasNext()) {
                                    String key = temp.next();
                                    if (err_jsonObject.getString(key).length() > 0) {
                                        String value = err_jsonObject.getString(key);
                                        break;
                                    }
                                }
                            }
                            // Any status other than "1" clears the shared guest order and passes
                            // the empty object on. This is the same as the parse-error, empty-body
                            // and transport-failure paths below.
                            Constants.guestOrder = new OrderData();
                            informationMvpView.onHideProgress();
                            informationMvpView.onOrderFromCheckOut(Constants.guestOrder);
                        }
                    } catch (JSONException e) {
                        Constants.guestOrder = new OrderData();
                        informationMvpView.onHideProgress();
                        informationMvpView.onOrderFromCheckOut(Constants.guestOrder);
                    }
                } else {
                    Constants.guestOrder = new OrderData();
                    informationMvpView.onHideProgress();
                    informationMvpView.onOrderFromCheckOut(Constants.guestOrder);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // A network or transport failure ends the same way as a bad response: an empty
                // order, progress hidden, then onOrderFromCheckOut.
                Constants.guestOrder = new OrderData();
                informationMvpView.onHideProgress();
                informationMvpView.onOrderFromCheckOut(Constants.guestOrder);
            }
        });
    }

    /**
     * Registers the user as a customer through SafePayClient at its dev_url, sending name, email,
     * phone, the shop country code, a true flag and the payment API key. On status "1", the
     * returned token is stored on the user, payment methods are fetched for it, and the
     * "customer_token" customer metafield is updated. After that, progress is hidden and the view
     * receives the updated user.
     */
    public void createGuestSafePayCustomer(User user) {
        SafePayClient.getClient(SafePayClient.dev_url).createCustomer(user.getFirst_name(), user.getLast_name(),
                user.getEmail(), user.getPhone_number(), Constants.shop_country_code, true, RestApiClient.payment_api_key).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response != null && response.body() != null) {
                    try {
                        JSONObject customerObj = new JSONObject(response.body().toString());

                        // getString throws when "status" is absent, so such a body goes to the
                        // catch instead of the error branch.
                        if (customerObj.getString("status").equals("1")) {
                            String token = customerObj.getString("token");
                            user.setSafePayPaymentToken(token);
                            Constants.getPaymentMethods(token);
                            Constants.updateCustomerMetafields("customer_token",user,null,0);
                            informationMvpView.onHideProgress();
                            informationMvpView.onResponseSafePayGuest(user);
                        } else {
                            // Chooses the error text in order. First comes a non-empty "error"
                            // string. Next comes the first non-empty value among the "errors"
                            // object's keys, in iteration order. Last comes
                            // Constants.getReturnError for the HTTP code. Example:
                            // {"status":"0","errors":{"email":"","phone":"taken"}} yields "taken"
                            // when keys come back as email, then phone.
                            String err_string = "";
                            if (!customerObj.isNull("error") && customerObj.getString("error").length() > 0) {
                                err_string = customerObj.getString("error");
                            } else {
                                if (!customerObj.isNull("errors")) {
                                    JSONObject err_jsonObject = customerObj.getJSONObject("errors");
                                    Iterator<String> temp = err_jsonObject.keys();
                                    while (temp.hasNext()) {
                                        String key = temp.next();
                                        if (err_jsonObject.getString(key).length() > 0) {
                                            err_string = err_jsonObject.getString(key);
                                            break;
                                        }
                                    }
                                }
                            }
                            informationMvpView.onHideProgress();
                            if (err_string.isEmpty()) {
                                informationMvpView.onFailure("Error",Constants.getReturnError("" + response.code()));
                            } else {
                                informationMvpView.onFailure("Error",err_string);
                            }
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON, or that lacks "status" or "token", ends
                        // here. Progress is hidden and the view is given an error.
                        e.printStackTrace();
                        informationMvpView.onHideProgress();
                        informationMvpView.onFailure("Error",Constants.getReturnError("" + response.code()));
                    }
                } else {
                    // Retrofit gives a null body for responses that are not successful, so the
                    // message is built from the HTTP status code passed as text, for example
                    // "404".
                    informationMvpView.onHideProgress();
                    informationMvpView.onFailure("Error",Constants.getReturnError("" + response.code()));
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                informationMvpView.onHideProgress();
                // The throwable's message is passed unchanged and may be null.
                informationMvpView.onFailure("Error",t.getMessage());
            }
        });
    }

    public void updateProfile(User user) {
        // Only the first name, last name and phone are sent. The access token comes from the
        // stored current user, not from the user argument. Only a failure reaches the view, as
        // the caller shows no progress for this request.
        Storefront.CustomerUpdateInput input = new Storefront.CustomerUpdateInput()
                .setFirstName(user.getFirst_name())
                .setLastName(user.getLast_name())
                .setPhone(user.getPhone_number());
        // Requests the customer's id and display name along with each user error's field, code and
        // message. Only the user errors are read in the callback.
        Storefront.MutationQuery mutationQuery = Storefront.mutation(mutation -> mutation
                .customerUpdate(
                        UserHelper.getCurrentUser().getAccess_token(),
                        input,
                        customerResponse -> customerResponse.customerUserErrors(errors -> errors.field().code().message())
                                .customer(customer -> customer.id().displayName())
                ));
        // An error is reported when the response carries GraphQL errors or the payload lists
        // customer user errors; for user errors, only the first message is shown. The data and
        // payload are checked for null before their errors are read. A success with no user errors
        // leads to no view call.
        ShopifyClient.getGraphClient().mutateGraph(mutationQuery).enqueue(graphResult -> {
            if (graphResult instanceof GraphCallResult.Success) {
                final GraphCallResult.Success result = ((GraphCallResult.Success) graphResult);
                if (result.getResponse().getHasErrors()) {
                    informationMvpView.onHideProgress();
                    informationMvpView.onFailure("Error",result.getResponse().getFormattedErrorMessage());
                } else if (result.getResponse().getData() != null
                        && ((Storefront.Mutation) result.getResponse().getData()).getCustomerUpdate() != null
                        && ((Storefront.Mutation) result.getResponse().getData()).getCustomerUpdate().getCustomerUserErrors().size() > 0) {
                    informationMvpView.onHideProgress();
                    informationMvpView.onFailure("Error",((Storefront.Mutation) result.getResponse().getData()).getCustomerUpdate().getCustomerUserErrors().get(0).getMessage());
                }
            } else {
                informationMvpView.onHideProgress();
                informationMvpView.onFailure("Error", "There was an communicating error. Please try again.");
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Adds an address to the customer's account with customerAddressCreate, using the access token
     * on the given user. Name and phone come from the user, not from the address. Province is not
     * sent. On success, the address object gets its new ids and is passed to onAddressCreated.
     */
    public void createAddress(User user, AddressData addressData) {
        Storefront.MailingAddressInput mailingAddressInput = new Storefront.MailingAddressInput()
                .setAddress1(addressData.getStreetAddress())
                .setAddress2(addressData.getStreetAddressOptional())
                .setCity(addressData.getCityName())
                .setCountry(addressData.getCountryName())
                .setFirstName(user.getFirst_name())
                .setLastName(user.getLast_name())
                .setPhone(user.getPhone_number())
                .setZip(addressData.getPostalCode());

        Storefront.MutationQuery mutationQuery = Storefront.mutation(mutation -> mutation
                .customerAddressCreate(user.getAccess_token(),
                        mailingAddressInput,
                        customerAddressCreate -> customerAddressCreate.customerAddress(customerAddress -> customerAddress
                                .address1()
                                .address2()
                                .city()
                                .country()
                                .zip()
                                .company()
                                .latitude()
                                .longitude())
                                .customerUserErrors(errors -> errors
                                        .field()
                                        .message())
                ));
        ShopifyClient.getGraphClient().mutateGraph(mutationQuery).enqueue(graphResult -> {
            if (graphResult instanceof GraphCallResult.Success) {
                final GraphCallResult.Success result = ((GraphCallResult.Success) graphResult);
                if (result.getResponse().getHasErrors()) {
                    informationMvpView.onHideProgress();
                    informationMvpView.onFailure("Error",result.getResponse().getFormattedErrorMessage());
                } else {
                    if (result.getResponse().getData() != null && ((Storefront.Mutation) result.getResponse().getData()).getCustomerAddressCreate() != null) {
                        List<Storefront.CustomerUserError> error = ((Storefront.Mutation) result.getResponse().getData()).getCustomerAddressCreate().getCustomerUserErrors();
                        if (error.size() > 0) {
                            informationMvpView.onHideProgress();
                            informationMvpView.onFailure("Error",error.get(0).getMessage());
                        } else {
                            Storefront.CustomerAddressCreatePayload address_data = ((Storefront.Mutation) result.getResponse().getData()).getCustomerAddressCreate();
                            // originalId keeps the full GraphQL id as text. id is the decoded form
                            // of that text up to the first '?'. Example: a decoded value of
                            // "abc?x=1" gives "abc", and a value without '?' is kept whole.
                            addressData.setOriginalId(address_data.getCustomerAddress().getId().toString());
                            addressData.setId(Constants.decodeString(address_data.getCustomerAddress().getId().toString()).split("\\?")[0]);
                            informationMvpView.onHideProgress();
                            informationMvpView.onAddressCreated(addressData);
                        }
                    } else {
                        // Data or a payload that is null, with no errors, is reported as a
                        // communication error, so the view always hears back on this path.
                        informationMvpView.onHideProgress();
                        informationMvpView.onFailure("Error", "There was an communicating error. Please try again.");
                    }
                }
            } else {
                informationMvpView.onHideProgress();
                informationMvpView.onFailure("Error", "There was an communicating error. Please try again.");
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Fetches store options from ShopSmartApiClient's store_url, passing one fixed string
     * argument, and hands the raw body text to the view. An empty body or a transport failure only
     * hides progress; no error message reaches the view.
     */
    public void getShopSmartOptions() {
        ShopSmartApiClient.getClient(ShopSmartApiClient.store_url).getStoreOptions("_shopify_y=YOUR_SHOPIFY_Y;secure_customer_sig=;_orig_referrer=;storefront_digest=YOUR_STOREFRONT_DIGEST;tech_andaz_checkout_id=YOUR_CHECKOUT_ID;_landing_page=%2Fpassword;_shopify_essential=YOUR_SHOPIFY_ESSENTIAL;_shopify_s=YOUR_SHOPIFY_S;_shopify_sa_p=;_shopify_sa_t=2025-01-31T06%3A23%3A18.841Z;_tracking_consent=%7B%22con%22%3A%7B%22CMP%22%3A%7B%22a%22%3A%22%22%2C%22m%22%3A%22%22%2C%22p%22%3A%22%22%2C%22s%22%3A%22%22%7D%7D%2C%22v%22%3A%222.1%22%2C%22region%22%3A%22PKPB%22%2C%22reg%22%3A%22%22%2C%22purposes%22%3A%7B%22a%22%3Atrue%2C%22p%22%3Atrue%2C%22m%22%3Atrue%2C%22t%22%3Atrue%7D%2C%22display_banner%22%3Afalse%2C%22sale_of_data_region%22%3Afalse%2C%22consent_id%22%3A%22YOUR_CONSENT_ID%22%7D;keep_alive=YOUR_KEEP_ALIVE;localization=US;tech_andaz_buyer_ip=null")
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (response != null && response.body() != null) {
                            // The body is passed as its JSON text, and the view receives it before
                            // progress is hidden.
                            informationMvpView.onShopSmartOptionResponse(response.body().toString());
                            informationMvpView.onHideProgress();
                        } else {
                            informationMvpView.onHideProgress();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        informationMvpView.onHideProgress();
                    }
                });
    }

    /**
     * Updates the saved cart's buyer identity with the user's email, phone, first order address
     * and the country code from Constants.ip_country_code. It then copies what the cart returns
     * into Constants.cartBuyerData and saves the cart's id and checkout URL again. The cart id
     * comes from the "cart_id" key of the cart saved by UserHelper. If reading it fails, the id
     * stays an empty string and the request is still sent.
     */
    public void updateCartBuyerIdentity(User user) {
        String Cart_id = "";
        try {
            JSONObject jsonObject = new JSONObject(UserHelper.getShopifyCart().toString());
            Cart_id = jsonObject.getString("cart_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Only the first order address is sent, so the user must have at least one, or get(0)
        // throws before the request.
        List<Storefront.DeliveryAddressInput> addresses=new ArrayList<>();
        addresses.add(new Storefront.DeliveryAddressInput()
                .setDeliveryAddress(new Storefront.MailingAddressInput()
                        .setAddress1(user.getOrderAddressDataArrayList().get(0).getStreetAddress())
                        .setAddress2(user.getOrderAddressDataArrayList().get(0).getStreetAddressOptional())
                        .setCity(user.getOrderAddressDataArrayList().get(0).getCityName())
                        .setCountry(user.getOrderAddressDataArrayList().get(0).getCountryName())
                        .setFirstName(user.getFirst_name())
                        .setLastName(user.getLast_name())
                        .setPhone(user.getPhone_number())
                        .setProvince(user.getOrderAddressDataArrayList().get(0).getProvince())
                        .setZip(user.getOrderAddressDataArrayList().get(0).getPostalCode())));

        Storefront.CartBuyerIdentityInput cartBuyerIdentityInput=new Storefront.CartBuyerIdentityInput();
        // The country is mapped to the Storefront enum from the code stored in
        // Constants.ip_country_code.
        cartBuyerIdentityInput.setCountryCode(Storefront.CountryCode.fromGraphQl(Constants.ip_country_code));
        cartBuyerIdentityInput.setEmail(user.getEmail());
        cartBuyerIdentityInput.setPhone(user.getPhone_number());
        cartBuyerIdentityInput.setDeliveryAddressPreferences(addresses);
        // The customer access token is attached only when the stored current user's login value is
        // the string "true", which links the cart to that account.
        if(UserHelper.getCurrentUser().getLogin().equals("true")){
            cartBuyerIdentityInput.setCustomerAccessToken(UserHelper.getCurrentUser().getAccess_token());
        }

        // Copied into a final local so the mutation lambda can capture it; Cart_id itself is
        // reassigned inside the try.
        final String cartId = Cart_id;

        // Sends Constants.directives with the mutation. The query asks for the checkout URL,
        // discount codes, note, the buyer's email, phone and country, the name and address fields
        // of each CartDeliveryAddress, warnings, and user errors. Warnings are requested but not
        // read below.
        Storefront.MutationQuery mutation=Storefront.mutation(Constants.directives,root ->root.cartBuyerIdentityUpdate(new ID(cartId),cartBuyerIdentityInput,codeQuery-> codeQuery.cart(cartQuery->
                cartQuery.checkoutUrl().discountCodes(query->query.applicable().code()).note().buyerIdentity(query->query.email().phone().countryCode())
                        .delivery(query->query.addresses(selectableAddressQuery->selectableAddressQuery.address(selectableAddressUnionQuery->selectableAddressUnionQuery.onCartDeliveryAddress(addressQuery->addressQuery.address1().address2().city().countryCode().provinceCode().zip().firstName().lastName())))))
        .warnings(cartWarningQuery->cartWarningQuery.code().message()).userErrors(query1->query1.code().message().field())));

        ShopifyClient.getGraphClient().mutateGraph(mutation).enqueue(graphResult -> {
            if (graphResult instanceof GraphCallResult.Success) {
                final GraphCallResult.Success result = ((GraphCallResult.Success) graphResult);
                if (result.getResponse().getHasErrors()) {
                    informationMvpView.onHideProgress();
                    informationMvpView.onFailure("Error",result.getResponse().getFormattedErrorMessage());
                }else{
                    if (((Storefront.Mutation)result.getResponse().getData()).getCartBuyerIdentityUpdate() != null) {
                        Storefront.CartBuyerIdentityUpdatePayload checkout_data = ((Storefront.Mutation)result.getResponse().getData()).getCartBuyerIdentityUpdate();
                        if(checkout_data.getUserErrors().size() >0){
                            informationMvpView.onHideProgress();
                            informationMvpView.onFailure("Error",checkout_data.getUserErrors().get(0).getMessage());
                        }else{

                            Storefront.Cart cartObj = checkout_data.getCart();

                            //copy the cart's buyer identity and first delivery address into cartBuyerData
                            if(cartObj.getBuyerIdentity()!=null){
                                // A fresh CartBuyerData replaces the shared one only when the cart
                                // returns a buyer identity. Fields that come back null keep the
                                // new object's defaults.
                                Constants.cartBuyerData = new CartBuyerData();
                                Storefront.CartBuyerIdentity buyer_data = cartObj.getBuyerIdentity();
                                if(buyer_data.getEmail()!=null){
                                    Constants.cartBuyerData.setEmail(buyer_data.getEmail());
                                }
                                if(buyer_data.getPhone()!=null){
                                    Constants.cartBuyerData.setPhone_number(buyer_data.getPhone());
                                }
                                if(buyer_data.getCountryCode()!=null){
                                    Constants.cartBuyerData.setCountry_code(buyer_data.getCountryCode().toString());
                                }
                            }
                            if(cartObj.getDelivery()!=null){
                                Storefront.CartDelivery deliveryObj = cartObj.getDelivery();
                                if(deliveryObj.getAddresses()!=null){
                                    // Only the first delivery address is copied, because the loop
                                    // breaks after one pass. Each entry is cast to
                                    // CartDeliveryAddress. address1 fills both the original and
                                    // the street address. Its first and last names go onto the
                                    // buyer data, not the address. Province and country code are
                                    // requested but not copied.
                                    List<Storefront.CartSelectableAddress> delivery_addresses = deliveryObj.getAddresses();
                                    Constants.cartBuyerData.orderAddressDataArrayList = new ArrayList<>();
                                    for(Storefront.CartSelectableAddress selectableAddress :delivery_addresses){
                                        Storefront.CartDeliveryAddress deliveryAddress = (Storefront.CartDeliveryAddress) selectableAddress.getAddress();
                                        AddressData addressData = new AddressData();
                                        if(deliveryAddress.getAddress1()!=null){
                                            addressData.setOriginalAddress(deliveryAddress.getAddress1());
                                            addressData.setStreetAddress(deliveryAddress.getAddress1());
                                        }
                                        if(deliveryAddress.getAddress2()!=null){
                                            addressData.setStreetAddressOptional(deliveryAddress.getAddress2());
                                        }
                                        if(deliveryAddress.getCity()!=null){
                                            addressData.setCityName(deliveryAddress.getCity());
                                        }
                                        if(deliveryAddress.getZip()!=null){
                                            addressData.setPostalCode(deliveryAddress.getZip());
                                        }

                                        Constants.cartBuyerData.getOrderAddressDataArrayList().add(addressData);
                                        if(deliveryAddress.getFirstName()!=null){
                                            Constants.cartBuyerData.setFirst_name(deliveryAddress.getFirstName());
                                        }
                                        if(deliveryAddress.getLastName()!=null){
                                            Constants.cartBuyerData.setLast_name(deliveryAddress.getLastName());
                                        }

                                        break;
                                    }
                                }
                            }
                            // When no buyer identity came back, any CartBuyerData left from an
                            // earlier call is kept, and only a null one is replaced. This ensures
                            // the note can be set below.
                            if(Constants.cartBuyerData ==null){
                                Constants.cartBuyerData = new CartBuyerData();
                            }
                            // A null or empty note leaves any note already in the buyer data as it
                            // was.
                            if(cartObj.getNote()!=null && !cartObj.getNote().isEmpty()){
                                Constants.cartBuyerData.setNote(cartObj.getNote());
                            }


                            // Saves the returned cart id and checkout URL, so later reads of the
                            // stored cart use this cart. The view is then told about the update,
                            // and only after that is progress hidden.
                            UserHelper.saveShopifyCart(cartObj.getId().toString(),cartObj.getCheckoutUrl());
                            informationMvpView.onCartBuyerIdentityUpdate(user);
                            informationMvpView.onHideProgress();

                        }
                    }
                }
            } else {
                // A transport failure hides progress and reports a fixed communication message;
                // Constants.cartBuyerData and the saved cart are left unchanged.
                informationMvpView.onHideProgress();
                informationMvpView.onFailure("Error","There was an error communicating. Please try again");
            }
            return Unit.INSTANCE;
        });
    }
}
