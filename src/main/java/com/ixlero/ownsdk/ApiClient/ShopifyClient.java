package com.ixlero.ownsdk.ApiClient;

import com.shopify.buy3.GraphClient;

/**
 * Holds the one Storefront GraphQL client. The shop domain and storefront access token are settings
 * (the settings loader sets them before the first call); the client is rebuilt when they change.
 */
public class ShopifyClient {
    public static String shop_domain = "demo-shop.myshopify.com";
    public static String storefront_access_token = "local-storefront-token";
    /** The hosted payment gateway page that the checkout posts its order form to. */
    public static String payment_url = RestApiClient.local_host + "payment/";

    private static GraphClient graphClient;

    public static synchronized GraphClient getGraphClient() {
        if (graphClient == null || !graphClient.getShopDomain().equals(shop_domain)
                || !graphClient.getAccessToken().equals(storefront_access_token)) {
            graphClient = new GraphClient(shop_domain, storefront_access_token);
        }
        return graphClient;
    }
}
