/*
 * Sends a Storefront customerAccessTokenDelete mutation with the current user's access token and
 * reports the outcome to MoreMvpView. The graph client's callback is moved onto the main looper.
 * There hideProgress always comes first, then exactly one of onFailure, onUserError or onResponse.
 */
package com.ixlero.ownsdk.UI.Dashboard.more;

import android.os.Handler;
import android.os.Looper;

import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.Storefront;

import java.util.List;

import kotlin.Unit;

/** The settings tab's server calls: logout deletes the stored customer access token at the Storefront. */
public class MorePresenter {

    private final MoreMvpView view;
    private final Handler main = new Handler(Looper.getMainLooper());

    public MorePresenter(MoreMvpView view) {
        this.view = view;
    }

    public void logout() {
        Storefront.MutationQuery mutation = Storefront.mutation(m -> m
                .customerAccessTokenDelete(UserHelper.getCurrentUser().getAccess_token(), p -> p
                        .deletedAccessToken()
                        .userErrors(e -> e.field().message())));
        ShopifyClient.getGraphClient().mutateGraph(mutation).enqueue(result -> {
            main.post(() -> {
                view.hideProgress();
                // Any result other than Success is reported as the Storefront being unreachable.
                if (!(result instanceof GraphCallResult.Success)) {
                    view.onFailure();
                    return;
                }
                GraphResponse<Storefront.Mutation> response = ((GraphCallResult.Success<Storefront.Mutation>) result).getResponse();
                if (response.getHasErrors()) {
                    view.onUserError(response.getFormattedErrorMessage());
                    return;
                }
                // Only the first user error is shown. A null or empty list means the token was
                // deleted.
                List<Storefront.UserError> errors = response.getData().getCustomerAccessTokenDelete().getUserErrors();
                if (errors != null && !errors.isEmpty())
                    view.onUserError(errors.get(0).getMessage());
                else
                    view.onResponse();
            });
            // The callback is a Kotlin function, so it must return Unit.
            return Unit.INSTANCE;
        });
    }
}
