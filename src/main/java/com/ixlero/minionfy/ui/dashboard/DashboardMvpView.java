package com.ixlero.minionfy.ui.dashboard;

import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Event.Event;

import java.util.ArrayList;

/** What DashboardPresenter reports back to the dashboard after its Storefront cart calls. */
public interface DashboardMvpView {
    void onCreateCartApiResponse(Event.CartAPI data, ArrayList<VariantData> variantData);

    void onUpdateCartApiResponse(Event.CartAPI data, ArrayList<VariantData> variantData);

    void onDeleteCartApiResponse(Event.CartAPI data);

    void onHideProgress();

    void onFailure(String errorMessage);
}
