package com.ixlero.ownsdk.UI.Dashboard.more;

/** What MorePresenter tells the settings tab; every call comes on the UI thread, hideProgress first. */
public interface MoreMvpView {

    /** The Storefront refused the request; the message is its own. */
    void onUserError(String error);

    /** Signed out at the Storefront. */
    void onResponse();

    void hideProgress();

    /** The Storefront could not be reached. */
    void onFailure();
}
