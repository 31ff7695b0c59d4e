// Stand-in for the Storefront GraphQL client SDK: one request, worked out on a background thread like a network
// call, its answer handed to the callback on the app's main thread, where the callers touch their views.
package com.shopify.buy3;

import com.shopify.buy3.store.Store;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class GraphCall<T> {
    private final Callable<Store.Answer> request;
    private final Class<T> rootType;

    GraphCall(Callable<Store.Answer> request, Class<T> rootType) {
        this.request = request;
        this.rootType = rootType;
    }

    public void enqueue(Function1<GraphCallResult<T>, Unit> callback) {
        Store.EXECUTOR.execute(() -> {
            GraphCallResult<T> result;
            try {
                Store.Answer answer = request.call();
                result = new GraphCallResult.Success<>(new GraphResponse<>(Storefront.wrap(answer.data, rootType), answer.errors));
            } catch (Exception e) {
                result = new GraphCallResult.Failure<>(new GraphError(e.getMessage(), e));
            }
            GraphCallResult<T> answered = result;
            new Handler(Looper.getMainLooper()).post(() -> callback.invoke(answered));
        });
    }
}
