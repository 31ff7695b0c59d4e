// Stand-in for the Storefront GraphQL client SDK: a query call.
package com.shopify.buy3;

import com.shopify.buy3.store.Store;

import java.util.concurrent.Callable;

public class QueryGraphCall extends GraphCall<Storefront.QueryRoot> {
    QueryGraphCall(Callable<Store.Answer> request) {
        super(request, Storefront.QueryRoot.class);
    }
}
