// Stand-in for the Storefront GraphQL client SDK: the client that sends queries and mutations to the shop.
package com.shopify.buy3;

import com.shopify.buy3.store.Store;

public class GraphClient {
    private final String shopDomain;
    private final String accessToken;

    public GraphClient(String shopDomain, String accessToken) {
        this.shopDomain = shopDomain;
        this.accessToken = accessToken;
    }

    public String getShopDomain() {
        return shopDomain;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public QueryGraphCall queryGraph(Storefront.QueryRootQuery query) {
        // Unlike the SDK, which sends the access token with each request, this stub never uses the
        // token.
        return new QueryGraphCall(() -> Store.get().execute(shopDomain, false, query.directives, query.selection));
    }

    public MutationGraphCall mutateGraph(Storefront.MutationQuery query) {
        return new MutationGraphCall(() -> Store.get().execute(shopDomain, true, query.directives, query.selection));
    }
}
