/*
 * Builds the second product-detail page's content blocks, which are held in the shared
 * Constants.customProdTempDataArrayList and shown through customProdTempAdapter. It folds the
 * current product into the global recently-viewed list and turns that list into a slider block. It
 * asks the presenter for related-product recommendations. It writes the computed prices into the
 * price and payment blocks, and it routes toolbar taps to drawer, search and cart events on
 * GlobalBus. Storefront pages are fetched and shown in a full-screen size-chart dialog.
 * productData, presenter and Constants.app_json must be set before these methods run;
 * customProdTempAdapter may still be null, so every block update checks it before notifying.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.ixlero.ownsdk.R;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;
import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.Data.Cart.OptionHeader;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.CustomProdTempData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Data.SliderHeader;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.UI.Dashboard.DrawerLocker;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.CustomAttributeTableView.CustomAttributesAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.CustomProductTemplate.CustomProdTempAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.ImagePagerAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.Listener.ProductDetailMvpView;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.Listener.ProductDetailPresenter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.OptionHeaderAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.OptionItemListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.SlideHeaderInterface;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.FragmentProductPageTwoBinding;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Unit;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductPageTwoFragment extends Fragment implements View.OnClickListener, ImagePagerAdapter.ImagePagerListener, OptionItemListener,
        OnMapReadyCallback, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener, ProductListener, SlideHeaderInterface, ProductDetailMvpView, CustomAttributesAdapter.CustomAttributesListener, CustomProdTempAdapter.CustomProdTempListener {

    /**
     * Chooses how the back icon leaves the screen: true pops this fragment's manager back stack,
     * false delegates to the activity's onBackPressed.
     */
    boolean isBackButton;
    FragmentProductPageTwoBinding detailBinding;
    CustomProdTempAdapter customProdTempAdapter;
    /**
     * Only touched by the blurView tap, which dismisses it if it is currently showing.
     */
    PopupWindow popupWindow;
    /**
     * Passed to the dummy table's OptionHeaderAdapter, so changes to this list are what that
     * adapter sees.
     */
    ArrayList<OptionHeader> optionHeaderArrayList = new ArrayList<>();

    DrawerLocker drawerLocker;
    /**
     * productPrice is set in displayVariantPrice to the lower of the two compared prices and is
     * pushed to payment blocks; extraPrice is parsed from productData there too.
     */
    float productPrice = 0f, extraPrice = 0f;

    ProductDetailPresenter presenter;
    /**
     * After a successful page fetch exactly one of size_chart_html and sizeChart is non-empty: the
     * page HTML body, or the page's online store URL when the body is empty.
     */
    String size_chart_html = "";
    String sizeChart = "";

    /**
     * When non-null, displayVariantPrice takes its prices from this variant instead of from
     * productData.
     */
    VariantData compareVariant = null;
    /**
     * Both flags are copied unchanged into every type-2 price block by displayVariantPrice.
     */
    boolean isPreOrder = false, isCallForPriceFound = false;
    /**
     * Handed to price blocks; methods that declare a local named settings shadow this field.
     */
    JSONObject settings = new JSONObject();
    /**
     * Slider headers shared with the recently-viewed block; the block stores this same list
     * reference rather than a copy.
     */
    ArrayList<SliderHeader> sliderHeaderArrayList = new ArrayList<>();
    ProductData productData;
    String handle = "";


    //start recently viewed products
    private void checkRecentlyViewedProducts() {
        // Does nothing unless a visible "recently_viewed" section exists in the product page JSON.
        JSONObject settings = getProductSectionSettings("recently_viewed");
        if (settings != null) {
            int i = 0, position = 0;
            boolean isUpdate = false;
            // Linear search by product id; on a match i is that entry's index, otherwise the loop
            // ends without using i.
            for (ProductData data : Constants.recentlyViewedProductDataArrayLst) {
                if (data.getProduct_id().equals(productData.getProduct_id())) {
                    isUpdate = true;
                    break;
                }
                i++;
            }
            // A product already in the list is replaced where it sits, so its position is kept; a
            // product seen for the first time is inserted at index 0.
            if (isUpdate) {
                Constants.recentlyViewedProductDataArrayLst.set(i, productData);
            } else {
                Constants.recentlyViewedProductDataArrayLst.add(0, productData);
            }

            // Defaults used when keys are missing; keys read before a JSONException keep their
            // values, but type is reset to 1.
            String sectionTitle = "Recently Viewed Products";
            int type = 1;
            String title_font = "";
            int productsToDisplay = 20;
            try {
                sectionTitle = settings.getString("section_title");
                if (!settings.isNull("title_font")) {
                    title_font = settings.getString("title_font");
                }
                productsToDisplay = Integer.parseInt(settings.getString("products_to_display"));

                // Maps the design name to a numeric slider view type; a design name not listed
                // here leaves type at 1.
                if (settings.getString("design").equals("carousel_1")) {
                    type = 1;
                } else if (settings.getString("design").equals("grid_1")) {
                    type = 4;
                } else if (settings.getString("design").equals("carousel_2")) {
                    type = 10;
                } else if (settings.getString("design").equals("grid_2")) {
                    type = 11;
                } else if (settings.getString("design").equals("carousel_3")) {
                    type = 13;
                } else if (settings.getString("design").equals("grid_3")) {
                    type = 333;
                } else if (settings.getString("design").equals("carousel_4")) {
                    type = 12;
                } else if (settings.getString("design").equals("grid_4")) {
                    type = 18;
                } else if (settings.getString("design").equals("carousel_5")) {
                    type = 19;
                } else if (settings.getString("design").equals("grid_5")) {
                    type = 20;
                } else if (settings.getString("design").equals("grid_6")) {
                    type = 24;
                } else if (settings.getString("design").equals("carousel_6")) {
                    type = 25;
                } else if (settings.getString("design").equals("grid_7")) {
                    type = 26;
                } else if (settings.getString("design").equals("carousel_7")) {
                    type = 27;
                } else if (settings.getString("design").equals("grid_8")) {
                    type = 35;
                } else if (settings.getString("design").equals("carousel_8")) {
                    type = 36;
                }
            } catch (JSONException e) {
                type = 1;
                e.printStackTrace();
            }
            SliderHeader sliderHeader = new SliderHeader();
            sliderHeader.setHeader_id("123456");
            sliderHeader.setHeader_name(sectionTitle);
            sliderHeader.setTitle_font(title_font);
            sliderHeader.setType(type);

            // A global card template, when present, overrides whatever design type was chosen with
            // type 51.
            if (Constants.product_card_template != null) {
                sliderHeader.setCard_template_settings(Constants.product_card_template);
                sliderHeader.setType(51);
            }
            // Copies at most productsToDisplay entries from the front of the list; with 25 stored
            // and a limit of 20, entries 0 to 19 are added.
            for (ProductData data : Constants.recentlyViewedProductDataArrayLst) {
                if (position < productsToDisplay) {
                    sliderHeader.getSliderDataArrayList().add(data);
                }
                position++;
            }
            // An empty header is never added; a non-empty one goes to index 0, ahead of any
            // headers already in the list.
            if (sliderHeader.getSliderDataArrayList().size() > 0) {
                sliderHeaderArrayList.add(0, sliderHeader);
            }

            // Reuses i to locate the first type-11 block; an existing one is updated in place and
            // redrawn with a payload, otherwise a new type-11 block with id "11" is appended
            // without notifying the adapter.
            if (sliderHeaderArrayList.size() > 0 && Constants.customProdTempDataArrayList.size() > 0) {
                i = 0;
                boolean isFound = false;
                for (CustomProdTempData data : Constants.customProdTempDataArrayList) {
                    if (data.getType() == 11) {
                        isFound = true;
                        break;
                    }
                    i++;
                }
                if (isFound) {
                    Constants.customProdTempDataArrayList.get(i).setBlock_name(sectionTitle);
                    Constants.customProdTempDataArrayList.get(i).setBlock_type("recently");
                    Constants.customProdTempDataArrayList.get(i).setSliderHeaderArrayList(sliderHeaderArrayList);
                    if (customProdTempAdapter != null) {
                        customProdTempAdapter.notifyItemChanged(i, Constants.customProdTempDataArrayList.get(i));
                    }

                } else {
                    CustomProdTempData data = new CustomProdTempData();
                    data.setId("11");
                    data.setBlock_name(sectionTitle);
                    data.setBlock_type("recently");
                    data.setProductData(productData);
                    data.setSliderHeaderArrayList(sliderHeaderArrayList);
                    data.setType(11);
                    Constants.customProdTempDataArrayList.add(data);
                }
            }
        }
    }

    //end recently viewed products

    //show related products in slider
    private void initRelatedProductRv() {
        // Starts a fresh list, so headers added earlier are dropped here while blocks that
        // received the old list keep it.
        sliderHeaderArrayList = new ArrayList<>();
        JSONObject settings = getProductSectionSettings("related_products");
        if (settings != null) {

            // Only requested when the related_products section is visible; the product id is first
            // encoded with the "Product" type by Constants.encodeString.
            presenter.productsRecommendations(settings, Constants.encodeString("Product", productData.getProduct_id()));
        }
    }
    //end show related products in slider


    //update data in the single product
    private void displayVariantPrice() {
        float oldPrice = 0.0f, newPrice = 0.0f;
        // A variant's price of zero or less falls back to its compareAtPrice; all price strings
        // must parse as floats.
        if (compareVariant != null) {
            oldPrice = Float.parseFloat(compareVariant.getCompareAtPrice());
            newPrice = Float.parseFloat(compareVariant.getPrice());
            if (newPrice <= 0) {
                newPrice = Float.parseFloat(compareVariant.getCompareAtPrice());
            }
        } else {
            oldPrice = Float.parseFloat(productData.getDiscountPrice());
            newPrice = Float.parseFloat(productData.getOriginalPrice());
        }
        extraPrice = Float.parseFloat(productData.getExtraPrice());
        int i = 0;
        // Example: compared values 80 and 100 give isDiscount true and productPrice 80; 100 and 80
        // give isDiscount false and productPrice 80 as well, so productPrice is always the lower
        // value.
        boolean isDiscount = oldPrice < newPrice;
        if (isDiscount) {
            productPrice = oldPrice;
        } else {
            productPrice = newPrice;
        }
        // i counts list positions and is used as the adapter position, which assumes the adapter
        // shows this list in the same order.
        for (CustomProdTempData data : Constants.customProdTempDataArrayList) {
            if (data.getType() == 2) {
                data.setDiscount(isDiscount);
                // setNewPrice receives the formatted oldPrice and setOldPrice the newPrice;
                // "%,.2f" groups thousands, so 1234.5 becomes "1,234.50" in a locale that uses a
                // comma, prefixed with the currency and a space.
                data.setNewPrice(Constants.app_currency + " " + String.format("%,.2f", oldPrice));
                data.setOldPrice(Constants.app_currency + " " + String.format("%,.2f", newPrice));
                data.setCallForPriceFound(isCallForPriceFound);
                data.setSettings(settings);
                data.setPreOrder(isPreOrder);
                if (customProdTempAdapter != null) {
                    customProdTempAdapter.notifyItemChanged(i, data);
                }
            } else if (data.getType() == 12 || data.getType() == 13) {
                // Types 12 and 13 only receive productPrice, not the formatted labels.
                data.setPaymentGatewayPrice(productPrice);
                if (customProdTempAdapter != null) {
                    customProdTempAdapter.notifyItemChanged(i, data);
                }
            }
            i++;
        }
        // Called only after productPrice and extraPrice have both been assigned above.
        setTotalPrice();
    }
    //end update data in the single product

    //show the options list in dummy table
    private void initDummyTable() {
        // INVISIBLE keeps the table laid out and taking space while hiding it from view.
        detailBinding.dummyTableView.setVisibility(View.INVISIBLE);
        detailBinding.dummyTableView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // Passes null as the second adapter argument and this fragment as the option listener.
        OptionHeaderAdapter optionHeaderAdapter = new OptionHeaderAdapter(getActivity(), null, productData, optionHeaderArrayList, this);
        detailBinding.dummyTableView.setAdapter(optionHeaderAdapter);
    }
    //end show the options list in dummy table


    public JSONObject getProductSectionSettings(String type) {
        // Reads app_json.pages.product.sections and walks every section; when several visible
        // sections share the type, the last one iterated wins.
        JSONObject settings = null;
        try {
            JSONObject jsonObject = Constants.app_json.getJSONObject("pages").getJSONObject("product");
            if (!jsonObject.isNull("sections")) {
                jsonObject = jsonObject.getJSONObject("sections");

                for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                    JSONObject object = jsonObject.getJSONObject(it.next());
                    if (object.getBoolean("visibility") && object.getString("type").equals(type)) {
                        settings = object.getJSONObject("settings");
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return settings;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the binding's fields.
        if (v == detailBinding.blurView) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

        } else if (v == detailBinding.backDetailIv) {
            // The drawer is unlocked before navigating, then UnlockDrawer and ParentUpdateView are
            // posted so other listeners refresh.
            drawerLocker.unlockDrawer();
            if (isBackButton) {
                getFragmentManager().popBackStack();
            } else {
                getActivity().onBackPressed();
            }
            Event.UnlockDrawer unlockDrawer = new Event.UnlockDrawer("");
            GlobalBus.getBus().post(unlockDrawer);
            Event.ParentUpdateView parentUpdateView = new Event.ParentUpdateView("");
            GlobalBus.getBus().post(parentUpdateView);
        } else if (v == detailBinding.searchViewIv) {
            // While the sliding menu is open, the tap only closes the menu; search opens only when
            // it is closed.
            if (Constants.slidingRootNav.isMenuOpened()) {
                Event.CloseMenu closeMenu = new Event.CloseMenu(true);
                GlobalBus.getBus().post(closeMenu);
            } else {
                Constants.openSearchScreen(getActivity().getSupportFragmentManager(), R.id.frameLayout, false);
            }
        } else if (v == detailBinding.cartIconIv || v == detailBinding.cartQuantity) {
            if (Constants.slidingRootNav.isMenuOpened()) {
                Event.CloseMenu closeMenu = new Event.CloseMenu(true);
                GlobalBus.getBus().post(closeMenu);
            } else {
                // Returns to the tab resolved for "3" and then posts CartUpdate so the cart
                // refreshes.
                Event.BackAllScreens allScreensCat = new Event.BackAllScreens(Constants.getTabIndex("3"), false, null);
                GlobalBus.getBus().post(allScreensCat);
                Event.CartUpdate cartUpdate = new Event.CartUpdate("");
                GlobalBus.getBus().post(cartUpdate);
            }
        }
    }


    public void showMaximumLimit() {
        // The wording depends on whether the product has selectable variants.
        if (productData.isVariantAvailable()) {
            errorDialog("Maximum quantity reached", "No more selected variants are available for " + productData.getProduct_name() + " for sale.");
        } else {
            errorDialog("Maximum quantity reached", "No more " + productData.getProduct_name() + " are available for sale.");
        }
    }

    //start show page content in alert
    private void showStorePage(String pageUrl) {
        // The loader is shown up front, and every result path below dismisses it.
        showLoadingDialog();
        if (pageUrl.contains("/OnlineStorePage/")) {
            String[] parts = pageUrl.split("//");
            String urlSpace = parts[1];
            String pageId = "";
            String[] u = urlSpace.split("/");
            if (u != null && u.length > 0) {
                pageId = u[u.length - 1];
            }
            pageUrl = pageId;
        }
        String finalPageId = pageUrl;
        // The id is re-encoded with the "Page" type before querying the body, summary, handle, URL
        // and title.
        Storefront.QueryRootQuery query = Storefront.query(rootQuery -> rootQuery
                .page(
                        args -> args
                                .id(new ID(Constants.encodeString("Page", finalPageId))),
                        pageQuery -> pageQuery
                                .body()
                                .bodySummary()
                                .handle()
                                .onlineStoreUrl()
                                .title()
                )
        );
        // The result callback may run off the main thread, so building the dialog is posted with
        // runOnUiThread.
        ShopifyClient.getGraphClient().queryGraph(query).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                GraphCallResult.Success success = (GraphCallResult.Success) result;

                if (success.getResponse().getHasErrors()) {
                    loadingDismiss();
                    errorDialog("Error", ((GraphCallResult.Success<?>) result).getResponse().getFormattedErrorMessage());
                } else {
                    if (((Storefront.QueryRoot) success.getResponse().getData()).getPage() != null) {
                        Storefront.Page page = ((Storefront.QueryRoot) success.getResponse().getData()).getPage();
                        size_chart_html = "";
                        size_chart_html = page.getBody();
                        sizeChart = "";
                        // A null or empty body switches to the online store URL, leaving
                        // size_chart_html empty so showSizeChart loads the URL.
                        if (page.getBody() == null || page.getBody().isEmpty()) {
                            sizeChart = page.getOnlineStoreUrl();
                            size_chart_html = "";
                        } else {
                            sizeChart = "";
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSizeChart();
                            }
                        });
                        loadingDismiss();
                    } else {
                        loadingDismiss();
                        errorDialog("Error", "No Page Found");
                    }
                }
            } else {
                loadingDismiss();
                errorDialog("Error", "No Page Found");
            }
            // The callback is a Kotlin function type, so it must return Unit.
            return Unit.INSTANCE;
        });
    }

    private void showSizeChart() {
        // Title bar removed and a blank drawable set as the window background before the content
        // is sized.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_size_chart, null);
        dialog.setContentView(mView);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        ImageView exit_btn = mView.findViewById(R.id.exit_btn);
        TextView screen_title = mView.findViewById(R.id.screen_title);
        WebView size_html = mView.findViewById(R.id.size_html);
        // The loader is shown on every page start and dismissed on finish, including navigation
        // inside the web view.
        size_html.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoadingDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingDismiss();
            }
        });
        size_html.getSettings().setJavaScriptEnabled(true);
        // The title comes from Constants.size_guides only when page_title is present and non-null.
        if (!Constants.size_guides.isNull("page_title")) {
            try {
                screen_title.setText(Constants.size_guides.getString("page_title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A URL takes priority; otherwise the stored HTML is loaded with empty base and history
        // URLs.
        if (!sizeChart.isEmpty()) {
            size_html.setVisibility(View.VISIBLE);
            size_html.loadUrl(sizeChart);
        } else {
            size_html.loadDataWithBaseURL("", size_chart_html, "text/html", "utf-8", "");
        }
        exit_btn.setOnClickListener(v -> {
            dialog.dismiss();
        });
        int height, width;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;

        // Attributes are applied after setContentView and before show: full screen, centred
        // horizontally, with the leftAnimation window animation.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.windowAnimations = R.style.leftAnimation;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

    }
}
