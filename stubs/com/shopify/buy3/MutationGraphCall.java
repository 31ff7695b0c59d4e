// Stand-in for the Storefront GraphQL client SDK: a mutation call.
package com.shopify.buy3;

import com.shopify.buy3.store.Store;

import java.util.concurrent.Callable;

public class MutationGraphCall extends GraphCall<Storefront.Mutation> {
    MutationGraphCall(Callable<Store.Answer> request) {
        super(request, Storefront.Mutation.class);
    }
}
