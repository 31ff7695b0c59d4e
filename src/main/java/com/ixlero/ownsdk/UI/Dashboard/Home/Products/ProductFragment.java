/*
 * Shows the product listing opened from Constants.sliderHeader and keeps it in step with the cart,
 * wishlist, filters and sort order. Setup resets list state, then initViews picks the data source:
 * products already carried by the header (isAllFound), a vendor or tag search, or a collection
 * fetched by id, by handle, or as metafield sections when categories exist. ProductPresenter does
 * the fetching and answers through the ProductMvpView callbacks, which rebuild
 * productMainDataArrayList (the rows of ProductMainAdapter) or append pages to it. Paging is gated
 * by the shared Constants.loading flag: each page trigger sets it false and onLoadMore sets it
 * back from its loadMore value. Cart, wishlist and call-for-price taps go out as GlobalBus events,
 * and cart responses come back through the subscribed getMessage handlers, which patch matching
 * products and refresh their rows.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.Products;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.bumptech.glide.Glide;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.ixlero.ownsdk.Application.BaseApp;
import com.ixlero.ownsdk.Data.BannerData;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.Cart.FilterData;
import com.ixlero.ownsdk.Data.Cart.FilterItems;
import com.ixlero.ownsdk.Data.Cart.FilterType;
import com.ixlero.ownsdk.Data.Cart.OptionData;
import com.ixlero.ownsdk.Data.Cart.OptionHeader;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.Collections.SortKeyData;
import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;
import com.ixlero.ownsdk.Data.FilterTagData;
import com.ixlero.ownsdk.Data.FontData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Data.ProductMainData;
import com.ixlero.ownsdk.Data.SearchCategoryData;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.DrawerLocker;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageOne.ProductPageOneFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo.ProductPageTwoFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.ProductDetailFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.product.ProductAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.DeviceUtils;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.databinding.FragmentProductBinding;
import com.ixlero.ownsdk.views_customs.CircleAnimationUtil;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single listener for all of its adapters. Product cells call the ProductListener
 * methods, the filter drawer calls onFilterHeader, category chips call onCategoryTap, section tags
 * call onFilterTag, and section-level load-more arrives through onLoadMoreProducts. The presenter
 * reports back through the ProductMvpView methods. All list state lives in instance fields that
 * those callbacks replace or mutate, so an adapter has to be rebuilt or given setData after its
 * field is reassigned to a new list.
 */
public class ProductFragment extends Fragment implements View.OnClickListener, ProductListener, FilterAdapter.FilterHeaderListener, ProductMvpView, SearchCategoriesAdapter.SearchCategoryListener, FilterTagAdapter.FilterTagListener, ProductMainAdapter.ProductMainListener {

    // UI Components
    FragmentProductBinding productBinding;
    /**
     * Two-column grid adapter created by initGridProducts over productDataArrayList, using the
     * design id in Constants.app_prod_design and this fragment as its ProductListener.
     */
    ProductAdapter productAdapter;
    /**
     * Vertical list adapter created by initListProducts over the same flat productDataArrayList.
     */
    ListProductAdapter listProductAdapter;
    /**
     * Adapter on mainProductRv and the one every cart and load handler notifies; the handlers
     * treat its positions as indexes into productMainDataArrayList. It stays null until
     * initMainProduct runs, and the result callbacks use that null to choose between building it
     * and calling setData. The location-update handler sets it back to null to force a rebuild.
     */
    ProductMainAdapter productMainAdapter;
    /**
     * Adapter of the right-hand filter drawer; every initFilters call recreates it, and the reset
     * button refreshes it.
     */
    FilterAdapter filterAdapter;
    /**
     * Adapter of the horizontal category chips over searchCategoryDataArrayList; onCategoryTap
     * pushes selection changes to it with setData.
     */
    SearchCategoriesAdapter categoriesAdapter;
    /**
     * Adapter of the section tag strip over filterTagDataArrayList. initFilterTagsRv recreates it,
     * and scrollCategorySelected and onFilterTag update it.
     */
    FilterTagAdapter filterTagAdapter;
    /**
     * Adapter of the sort popup, rebuilt each time the popup opens so that onSort can refresh it
     * after changing the selection.
     */
    SortOptionAdapter optionsAdapter;
    /**
     * Created in onCreateView before initViews, because initViews may issue the first request
     * through it.
     */
    ProductPresenter productPresenter;
    /**
     * Host activity seen as a DrawerLocker. It is assigned in onAttach and used in onDestroy to
     * unlock the drawer.
     */
    DrawerLocker drawerLocker;
    /**
     * Kept so onCategoryTap can call scrollToPositionWithOffset to center the tapped chip.
     */
    LinearLayoutManager searchCategoriesLayoutManager;
    /**
     * Kept so onFilterTag can center the tapped tag with scrollToPositionWithOffset.
     */
    LinearLayoutManager filterTagLayoutManager;
    /**
     * Layout manager of mainProductRv. The snap lookup in the scroll listener, the jump in
     * onFilterTag and the near-end check in onLoadMore all use it. It is null until
     * initMainProduct runs.
     */
    LinearLayoutManager mainProductLayoutManager;
    /**
     * Sort popup currently shown; reassigned on every open and dismissed from inside onSort.
     */
    PopupWindow popupWindow;
    /**
     * Only one loading dialog is tracked at a time, because showLoadingDialog dismisses the
     * previous one before creating another.
     */
    Dialog loadingDialog;

    // Flags / boolean states
    boolean isScreenLoad = true;
    /**
     * False shows grid cells and true shows list cells; the display-type button flips it and hands
     * it to ProductMainAdapter.
     */
    boolean isList = false;
    /**
     * Set true once the user starts dragging any of the three recycler views.
     */
    boolean isUserScrolling = false;
    /**
     * Read from the is_enabled key of Constants.product_filters in initViews. Together with a
     * non-empty filter list, it decides whether showFilterButton reveals the filter icon.
     */
    boolean isFilterEnabled = false;
    /**
     * When false, onCreateView makes the root view focusable and maps a released Back key to the
     * activity's back handling.
     */
    boolean fromManinScreen;
    /**
     * When true, initViews takes products and filters straight from Constants.sliderHeader and
     * issues no first request.
     */
    boolean isAllFound;

    // Counters / index
    int scrollCount = 0;
    /**
     * Index of the chip whose id matches collection_id, found in initViews; initSearchCategoriesRv
     * scrolls the chip strip to it.
     */
    int scrollCategoriesPosition = 0;

    // Query / data source
    String searchQuery = "";
    /**
     * Current collection id, sent with every collection request. It is set from the header in
     * initViews, from the tapped chip in onCategoryTap and from the resolved id in
     * onCollectionHandle.
     */
    String collection_id = "";

    /**
     * Section most recently passed to onLoadMoreProducts. In tag mode, onLoadMore matches rows to
     * it by id, so it must be set before such a page arrives.
     */
    ProductMainData productMainData;

    /**
     * Flat list of every product loaded for the current source, used as the base for the next page
     * request. Result callbacks replace it and onLoadMore appends to it.
     */
    ArrayList<ProductData> productDataArrayList = new ArrayList<>();
    /**
     * Labels of chosen filter items: an item name, or "min - max" for a price range.
     * getSelectedValues and the search button rebuild it, and initFilters reads it to re-mark
     * items after filters are reloaded.
     */
    ArrayList<String> selectedArrayList = new ArrayList<>();
    /**
     * Filter groups shown in the drawer. Filter type "1" marks a price range group; any other type
     * is a tag-style group.
     */
    ArrayList<FilterData> filterDataArrayList = new ArrayList<>();
    /**
     * Category chips, filled in initViews only for a collection whose header has
     * show_categorization "1". A non-empty list sends collection loads through
     * findCollectionMetafields.
     */
    ArrayList<SearchCategoryData> searchCategoryDataArrayList = new ArrayList<>();
    /**
     * Section tags from onMetaFieldsCollections. When this list is non-empty, paging runs per
     * section through onLoadMoreProducts and the automatic near-end loads are skipped.
     */
    ArrayList<FilterTagData> filterTagDataArrayList = new ArrayList<>();
    /**
     * Rows of mainProductRv. Rows with cell type 0 carry a product list and are the only rows the
     * cart and load handlers touch.
     */
    ArrayList<ProductMainData> productMainDataArrayList = new ArrayList<>();

    // Helpers
    SnapHelper snapHelper = new LinearSnapHelper();
    /**
     * Current sort choice, sent with every request. initViews seeds its key from the header, and
     * onSort replaces the whole object.
     */
    SortKeyData sortKeyData = new SortKeyData();

    // Default Constructor
    public ProductFragment() {

    }

    /**
     * Stores the two launch flags; see fromManinScreen and isAllFound for how each one changes
     * setup. The no-argument constructor leaves both false.
     */
    public ProductFragment(boolean fromManinScreen, boolean isAllFound) {
        this.fromManinScreen = fromManinScreen;
        this.isAllFound = isAllFound;
    }


    /**
     * Casts the host activity to DrawerLocker. If the host does not implement it, a
     * ClassCastException naming the context is thrown, so the fragment fails at attach time rather
     * than later in onDestroy.
     */
    @Override
    public void onAttach(@NonNull Activity context) {
        super.onAttach(context);

        try {
            drawerLocker = (DrawerLocker) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MyInterface");
        }
    }

    /**
     * Builds the view and runs setup in a fixed order. First the presenter, then a placeholder
     * product section, then initViews (which may start the first request and rebuild the category
     * list). Next come the chip and tag strips over the lists initViews left behind, then the
     * spinner image and the filter drawer.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment framework adds the returned root to the
        // container itself.
        productBinding = FragmentProductBinding.inflate(inflater, container, false);
        productPresenter = new ProductPresenter(this);

        // Opens the paging gate; the scroll listeners only request a page while Constants.loading
        // is true.
        Constants.loading = true;

        // Clears the global accumulated product list; the isAllFound branch of initViews refills
        // it from the header.
        Constants.allMainProductDataList = new ArrayList<>();
        // Placeholder: a single product section (cell type 0, id "1") so the handlers have a row
        // to work on before any result arrives. initViews or a result callback replaces this list.
        productMainDataArrayList = new ArrayList<>();
        ProductMainData mainData = new ProductMainData();
        mainData.setId("1");
        mainData.setCellName("");
        mainData.setCellType(0);
        productMainDataArrayList.add(mainData);

        initViews();

        // Must follow initViews, which assigns a new searchCategoryDataArrayList in the collection
        // branch; the adapter keeps whatever list reference it is given here.
        initSearchCategoriesRv();

        // Must also follow initViews, for the same list-reference reason, with
        // filterTagDataArrayList.
        initFilterTagsRv();

        Constants.sortKeyDataArrayList = null;

        // load spinner animation
        Glide.with(getActivity()).load(R.drawable.spinner_loading).into(productBinding.includeLayout.spinnerLoading);

        // init Filters
        initFilters();

        // The spinner drawable is loaded with Glide just above, and the filter drawer is bound to
        // whatever filterDataArrayList initViews set. This call then shows or hides the filter
        // icon for that list.
        showFilterButton();


        // Any touch on the content closes an open side menu through a CloseMenu event. Returning
        // false leaves the event unconsumed for the layout's own touch handling.
        productBinding.frameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (Constants.slidingRootNav.isMenuOpened()) {
                    Event.CloseMenu close = new Event.CloseMenu(true);
                    GlobalBus.getBus().post(close);
                }

                return false;
            }
        });


        // Only a screen not opened from the main screen takes focus and handles Back itself.
        if(!fromManinScreen) {

            productBinding.getRoot().setFocusableInTouchMode(true);
            productBinding.getRoot().requestFocus();
            productBinding.getRoot().setOnKeyListener((v, keyCode, event) -> {
                // Checking ACTION_UP makes one press trigger a single back navigation instead of
                // one for the down event and one for the up event.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().onBackPressed();
                    return true;
                }

                return false;
            });
        }

        return productBinding.getRoot();
    }

    /**
     * Subscribing in onResume with an isRegistered guard avoids the double registration that
     * EventBus rejects when the fragment resumes again. The matching unregister is in
     * onDestroyView.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!GlobalBus.getBus().isRegistered(this)) {
            GlobalBus.getBus().register(this);
        }

    }

    /**
     * Unlocks the host drawer and posts HomeTableUpdate "Home" to bus subscribers when the
     * fragment itself is destroyed, not merely when its view goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        drawerLocker.unlockDrawer();

        Event.HomeTableUpdate homeMessage = new Event.HomeTableUpdate("Home");
        GlobalBus.getBus().post(homeMessage);
    }

    /**
     * Unregisters here, the counterpart of the guarded register in onResume, so no bus event
     * reaches this fragment after its views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (GlobalBus.getBus().isRegistered(this)) {
            GlobalBus.getBus().unregister(this);
        }
    }

    @Subscribe
    public void getMessage(Event.UnlockDrawer message) {
        String status = message.getMessage();
        if (status.equals("Main")) {
        }
    }

    /**
     * Refreshes all product rows when the update targets "Product" and the global
     * Constants.isUpdateTable flag is still set. The cart handlers clear that flag before their
     * own targeted refresh.
     */
    @Subscribe
    public void getMessage(Event.HomeTableUpdate update) {
        String status = update.getMessage();

        if (status.equals("Product")) {
            if (Constants.isUpdateTable) {
                updateTableView();
            }
        }
    }

    /**
     * Handles cart responses meant for this screen. A create response copies the server's variant
     * state into every matching product, adjusts the cell quantity for plus, minus or a first add,
     * and then runs the follow-up. That follow-up is a cart event and toast, the limit dialog, the
     * add animation or the unavailable dialog. A delete response resets the product cell and
     * removes the line from the global cart.
     */
    @Subscribe
    public void getMessage(Event.CartAPI cartEvent) {

        // The bus calls subscribers on the posting thread by default, and adapter notifications
        // must run on the main thread, so the whole handling is posted there.
        getActivity().runOnUiThread(() -> {
            String status = cartEvent.getEventStatus();

            if (status.equals("createCartApiResponse") && cartEvent.getEventScreen().equals("productScreen")) {

                // Counts every row, product or not, so the value passed to notifyItemChanged is
                // the row's adapter position.
                int index = 0;
                // Replaced by the matched product and cart variant inside the loop, and read after
                // it to choose the follow-up.
                ProductData selectedProductData = new ProductData();
                VariantData selectedVariant = new VariantData();
                // Cleared so a later HomeTableUpdate "Product" event does not refresh every row on
                // top of the targeted refresh below.
                Constants.isUpdateTable = false;
                // Starts true so that only a plus press can report the stock limit.
                boolean isNotReached = true;
                for (ProductMainData productMainData : productMainDataArrayList) {

                    // Only cell type 0 rows hold products.
                    if (productMainData.getCellType() == 0) {
                        ArrayList<ProductData> productDataArrayList = productMainData.getProductDataArrayList();


                        for (ProductData productData : productDataArrayList) {
                            if (productData.getProduct_id().equals(cartEvent.getCartData().getProduct_id())) {

                                // The label lets the inner match break out of both variant loops
                                // at the first cart variant that also exists in the product.
                                variantLoop:
                                for (VariantData cartVariant : cartEvent.getVariantDataArrayList()) {
                                    for (VariantData productVariant : productData.getVariantDataArrayList()) {
                                        if (cartVariant.getVariantId().equals(productVariant.getVariantId())) {
                                            // Copies the server's view of the variant (cart line,
                                            // availability, stock, prices) into the product's own
                                            // variant, and mirrors the line id and prices on the
                                            // product.
                                            productVariant.setCart_line_id(cartVariant.getCart_line_id());
                                            productVariant.setAvailableForSale(cartVariant.getAvailableForSale());
                                            productVariant.setQuantityAvailable(cartVariant.getQuantityAvailable());
                                            productVariant.setCurrentlyNotInStock(cartVariant.getCurrentlyNotInStock());
                                            productVariant.setPrice(cartVariant.getPrice());
                                            productVariant.setCompareAtPrice(cartVariant.getCompareAtPrice());

                                            productData.setCart_line_id(cartVariant.getCart_line_id());
                                            productData.setOriginalPrice(cartVariant.getPrice());
                                            productData.setDiscountPrice(cartVariant.getCompareAtPrice());

                                            // Prices arrive as strings. A compare-at price below
                                            // the price marks a discount: compare-at "80" against
                                            // price "100" sets the flag, while equal or higher
                                            // values leave it as it was.
                                            float compareAtPrice = Float.parseFloat(cartVariant.getCompareAtPrice());
                                            float originalPrice = Float.parseFloat(cartVariant.getPrice());
                                            if (compareAtPrice < originalPrice) {
                                                productData.setDiscount(true);
                                            }

                                            // Only a variant marked "true" for sale with a
                                            // positive quantity changes the cart count; otherwise
                                            // only the availability string is copied.
                                            if (cartVariant.getAvailableForSale().equals("true") && Integer.parseInt(cartVariant.getQuantityAvailable()) > 0) {
                                                int productQuantity = productData.getCartQuantity();

                                                if (cartEvent.getCurrentBtn().equals("plus") || cartEvent.getCurrentBtn().equals("minus")) {
                                                    if (cartEvent.getCurrentBtn().equals("plus")) {
                                                        productQuantity = productQuantity + 1;
                                                        // Stock limit example: with 3 in the cart and 3
                                                        // available, plus gives 4 > 3. isNotReached becomes
                                                        // false, the count stays 3, and the limit dialog is
                                                        // shown below.
                                                        isNotReached = productQuantity <= Integer.parseInt(cartVariant.getQuantityAvailable());
                                                        if (isNotReached) {
                                                            productData.setCartQuantity(productQuantity);
                                                        }
                                                    } else {
                                                        // Minus lowers the cell count by one. A removal is
                                                        // sent by onMinus as a delete request and handled in
                                                        // the delete branch instead.
                                                        --productQuantity;
                                                        productData.setCartQuantity(productQuantity);
                                                    }

                                                    // Copies the new count into the global cart line
                                                    // with the same product id and variant id.
                                                    ArrayList<CartData> cartDataArrayList = Constants.getCartDataArrayList();
                                                    for (CartData cartDate : cartDataArrayList) {
                                                        if (cartDate.getProduct_id().equals(productData.getProduct_id()) && cartDate.getSelectVariant().getVariantId().equals(cartEvent.getCartData().getSelectVariant().getVariantId())) {
                                                            cartDate.setProductQuantity(productData.getCartQuantity());
                                                            break;
                                                        }
                                                    }
                                                } else {

                                                    // First add: a product without a variant choice
                                                    // switches to its in-cart state with quantity 1.
                                                    if (!productData.isVariantAvailable()) {
                                                        productData.setCartAvailable(true);
                                                        productData.setCartQuantity(1);
                                                    }

                                                }
                                            } else {

                                                productData.setAvailableForSale(cartVariant.getAvailableForSale());
                                            }

                                            // Remembered for the follow-up after the loop; a
                                            // product found in several sections is overwritten
                                            // with the same product each time.
                                            selectedProductData = productData;
                                            selectedVariant = cartVariant;
                                            break variantLoop;
                                        }
                                    }
                                }


                                // Stops at the first product with this id in the section. The
                                // outer loop continues because the same product can sit in other
                                // sections.
                                break;
                            }

                        }

                        // Every product section is notified, whether or not it contained the
                        // product.
                        productMainAdapter.notifyItemChanged(index);

                    }

                    index++;
                }


                // The follow-up is chosen from the last matched cart variant. In stock with plus
                // or minus: within the limit it posts CartUpdate "Cart" (plus a toast event when
                // product_add_animation is 2), otherwise it shows the limit dialog. In stock on a
                // first add, it runs cartAnimation. Out of stock, it shows the unavailable dialog.
                if (selectedVariant.getAvailableForSale().equals("true") && Integer.parseInt(selectedVariant.getQuantityAvailable()) > 0) {
                    if (cartEvent.getCurrentBtn().equals("plus") || cartEvent.getCurrentBtn().equals("minus")) {

                        if (isNotReached) {
                            Event.CartUpdate cartUpdate = new Event.CartUpdate("Cart");
                            GlobalBus.getBus().post(cartUpdate);

                            if (Constants.product_add_animation == 2) {
                                Event.ToastPopUpWindow popUpWindow = new Event.ToastPopUpWindow("update");
                                GlobalBus.getBus().post(popUpWindow);
                            }
                        } else {
                            // Reached only when a plus press exceeded the available quantity.
                            errorDialog("Maximum quantity reached", "No more selected variants are available for " + selectedProductData.getProduct_name() + " for sale.");
                        }

                    } else {
                        // A first add appends the product to the global cart and plays the
                        // configured add effect.
                        cartAnimation(cartEvent.getImageView(), selectedProductData);
                    }
                } else {
                    errorDialog("Unavailable", "This product is not available for sale.");
                }

            } else if (status.equals("deleteCartApiResponse") && cartEvent.getEventScreen().equals("productScreen")) {

                // Delete response: the product cell returns to its not-in-cart state with quantity
                // 1, and the cart line with the same product and variant ids is removed.
                Constants.isUpdateTable = false;
                CartData cartData = cartEvent.getCartData();
                int tableIndex = 0;
                for (ProductMainData productMainData : productMainDataArrayList) {

                    if (productMainData.getCellType() == 0) {
                        ArrayList<ProductData> productDataArrayList = productMainData.getProductDataArrayList();
                        for (ProductData productData : productDataArrayList) {
                            if (productData.getProduct_id().equals(cartData.getProduct_id())) {
                                productData.setCartAvailable(false);
                                productData.setCartQuantity(1);

                                break;
                            }
                        }


                        // Breaking right after remove stops the for-each loop from advancing its
                        // iterator over a modified list, which would throw
                        // ConcurrentModificationException.
                        ArrayList<CartData> cartDataArrayList = Constants.getCartDataArrayList();
                        for (CartData cartData1 : cartDataArrayList) {
                            if (cartData1.getProduct_id().equals(cartData.getProduct_id()) && cartData1.getSelectVariant().getVariantId().equals(cartData.getSelectVariant().getVariantId())) {
                                cartDataArrayList.remove(cartData1);
                                break;
                            }
                        }

                        // Posted and notified once per product section, so several sections mean
                        // several CartUpdate events.
                        Event.CartUpdate cartUpdate = new Event.CartUpdate("");
                        GlobalBus.getBus().post(cartUpdate);
                        productMainAdapter.notifyItemChanged(tableIndex);
                    }

                    tableIndex++;
                }
            }
        });
    }


    /**
     * Applies a cart-wide refresh with status "update" to this screen. Each matching product gets
     * the server's variant state, prices, discount flag and availability; cart quantities are left
     * untouched.
     */
    @Subscribe
    public void getMessage(Event.UpdateAllCart updateCart) {

        getActivity().runOnUiThread(() -> {
            if (updateCart.getStatus().equals("update")) {

                Constants.isUpdateTable = false;

                int index = 0;
                for (ProductMainData mainData : productMainDataArrayList) {

                    if (mainData.getCellType() == 0) {

                        for (ProductData productData : mainData.getProductDataArrayList()) {
                            if (productData.getProduct_id().equals(updateCart.getCartData().getProduct_id())) {

                                variantLoop:
                                for (VariantData cartVariant : updateCart.getProductData().getVariantDataArrayList()) {
                                    for (VariantData productVariant : productData.getVariantDataArrayList()) {
                                        if (cartVariant.getVariantId().equals(productVariant.getVariantId())) {
                                            productVariant.setCart_line_id(cartVariant.getCart_line_id());
                                            productVariant.setAvailableForSale(cartVariant.getAvailableForSale());
                                            productVariant.setQuantityAvailable(cartVariant.getQuantityAvailable());
                                            productVariant.setCurrentlyNotInStock(cartVariant.getCurrentlyNotInStock());
                                            productVariant.setPrice(cartVariant.getPrice());
                                            productVariant.setCompareAtPrice(cartVariant.getCompareAtPrice());

                                            productData.setCart_line_id(cartVariant.getCart_line_id());
                                            productData.setOriginalPrice(cartVariant.getPrice());
                                            productData.setDiscountPrice(cartVariant.getCompareAtPrice());

                                            float compareAtPrice = Float.parseFloat(cartVariant.getCompareAtPrice());
                                            float originalPrice = Float.parseFloat(cartVariant.getPrice());
                                            if (compareAtPrice < originalPrice) {
                                                productData.setDiscount(true);
                                            }

                                            // Availability is copied whether or not the variant is
                                            // in stock, unlike in the create-cart path.
                                            productData.setAvailableForSale(cartVariant.getAvailableForSale());
                                            break variantLoop;

                                        }
                                    }
                                }

                                break;
                            }

                        }

                        productMainAdapter.notifyItemChanged(index);

                    }

                    index++;
                }
            }
        });
    }

    /**
     * Reruns the setup from onCreateView so the listing is fetched again for the new location.
     * Dropping the adapter makes the next result callback build a fresh one through
     * initMainProduct.
     */
    @Subscribe
    public void getMessage(Event.LocationUpdateToAllScreens locationUpdate) {

        productMainAdapter = null;

        productMainDataArrayList = new ArrayList<>();
        ProductMainData mainData = new ProductMainData();
        mainData.setId("1");
        mainData.setCellName("");
        mainData.setCellType(0);
        productMainDataArrayList.add(mainData);

        initViews();

        initSearchCategoriesRv();

        initFilterTagsRv();

        Constants.sortKeyDataArrayList = null;

        initFilters();

        showFilterButton();

    }


    /**
     * Resets list and filter state from Constants.sliderHeader, chooses the data source and starts
     * its first load. It also wires the click listeners and styles the search bar, buttons and
     * header from the remote JSON settings. It is called at setup, on location change and by the
     * reset button.
     */
    private void initViews() {

        productDataArrayList = new ArrayList<>();

        // The drawer toggle is built without a toolbar; syncState aligns the toggle with whether
        // the drawer is currently open.
        productBinding.drawerLayout.setFocusableInTouchMode(false);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), productBinding.drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        productBinding.drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        productBinding.includeLayout.itemName.setText(Constants.sliderHeader.getHeader_name());

        // Fresh lists here mean filters never carry over from a previous source unless the
        // isAllFound branch reloads them.
        Constants.filterTypeArrayList = new ArrayList<>();

        filterDataArrayList = new ArrayList<>();
        sortKeyData.setSortKey(Constants.sliderHeader.getSortKey());

        // Preloaded source: products and filters come from the header, and every filter item's
        // selection and range values are cleared. One section with loadMore true is then shown at
        // once through initMainProduct.
        if (isAllFound) {
            collection_id = Constants.sliderHeader.getHeader_id();

            productDataArrayList.addAll(Constants.sliderHeader.getSliderDataArrayList());
            // Also seeds the global accumulated list, which section paging reads from.
            Constants.allMainProductDataList.addAll(Constants.sliderHeader.getSliderDataArrayList());

            filterDataArrayList = Constants.sliderHeader.getFilterDataArrayList();

            for(FilterData filterData : filterDataArrayList) {
                filterData.setSelected(false);

                for (FilterItems filterItems : filterData.getFilterItemsArrayList()) {
                    filterItems.setSplitValue("");
                    filterItems.setRangeLeft("");
                    filterItems.setRangeRight("");
                    filterItems.setSelected(false);
                }
            }

            productMainDataArrayList = new ArrayList<>();
            ProductMainData mainData = new ProductMainData();
            mainData.setId("1");
            mainData.setCellName("");
            mainData.setCellType(0);
            mainData.setProductDataArrayList(productDataArrayList);
            // loadMore true lets the section offer further pages.
            mainData.setLoadMore(true);

            productMainDataArrayList.add(mainData);
            initMainProduct();

        } else {


            // Vendor and tag sources search with the header value as the query. Without a
            // connection, only the internet dialog appears and no request is made.
            if (Constants.sliderHeader.getStatus().equals("vendor")) {
                searchQuery = Constants.sliderHeader.getValue();

                if (Constants.isInternetConnected()) {
                    productPresenter.searchProducts("", searchQuery, sortKeyData);
                } else {
                    showInternetDialog();
                }

                // The paging gate is opened whether or not the request went out.
                Constants.loading = true;
            } else if (Constants.sliderHeader.getStatus().equals("tag")) {
                searchQuery = Constants.sliderHeader.getValue();

                if (Constants.isInternetConnected()) {
                    productPresenter.searchProducts("", searchQuery, sortKeyData);
                } else {
                    showInternetDialog();
                }
                Constants.loading = true;
            } else {
                // Collection source: a blocking loading dialog is shown while the first page is
                // fetched.
                collection_id = Constants.sliderHeader.getHeader_id();
                showLoadingDialog();

                searchCategoryDataArrayList = new ArrayList<>();

                filterTagDataArrayList = new ArrayList<>();

                // Chips are built only when show_categorization is "1". The chip whose id equals
                // collection_id is selected and its index kept; for example, chips A, B and C with
                // B's id give scrollCategoriesPosition 1.
                if (Constants.sliderHeader.getShow_categorization().equals("1")) {
                    int index = 0;

                    for (SuperCategoryData superCategoryData : Constants.sliderHeader.getCategoryDataArrayList()) {
                        SearchCategoryData searchCategoryData = new SearchCategoryData();
                        searchCategoryData.setCategory_id(superCategoryData.getCategory_id());
                        searchCategoryData.setCategory_name(superCategoryData.getCategory_name());

                        if (searchCategoryData.getCategory_id().equals(collection_id)) {
                            scrollCategoriesPosition = index;
                            searchCategoryData.setSelected(true);
                        } else {
                            searchCategoryData.setSelected(false);
                        }
                        searchCategoryDataArrayList.add(searchCategoryData);
                        index++;
                    }
                }

                // With chips, the collection is loaded as metafield sections. Without them, it is
                // loaded by handle when product_type is "deep_url", otherwise by id. This first
                // load never carries filters.
                if (searchCategoryDataArrayList.size() > 0) {
                    productPresenter.findCollectionMetafields(new ArrayList<>(), collection_id, sortKeyData);
                } else {
                    if (Constants.sliderHeader.getProduct_type().equals("deep_url")) {
                        productPresenter.productsByCollectionHandle(new ArrayList<>(), collection_id, sortKeyData);
                    } else {
                        productPresenter.productsByCollectionId(new ArrayList<>(), collection_id, sortKeyData);
                    }
                }
            }
        }

        // All buttons share this fragment's onClick, which tells them apart by view identity.
        productBinding.includeLayout.backProductIv.setOnClickListener(this);
        productBinding.includeLayout.displayType.setOnClickListener(this);

        productBinding.resetBtn.setOnClickListener(this);
        productBinding.searchBtn.setOnClickListener(this);

        productBinding.includeLayout.filterIcon.setOnClickListener(this);
        productBinding.includeLayout.sortIcon.setOnClickListener(this);
        productBinding.includeLayout.searchLabel.setOnClickListener(this);


        // Search bar background is dark grey with a 25sdp radius, or square corners when
        // app_corners_style is "square"; the same corner rule applies to every drawable below.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(getResources().getColor(R.color.dark_grey));
        gradientDrawable.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
        if (Constants.app_corners_style.equals("square")) {
            gradientDrawable.setCornerRadius(0);
        }
        productBinding.includeLayout.searchCl.setBackground(gradientDrawable);


        productBinding.drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // Styling runs in layers that overwrite each other: built-in button colors, then
        // Constants.product_filters values, then header appearance, and last the app_colors header
        // and general colors, which win for both buttons. A JSONException from any getString
        // abandons the rest of the block.
        try {

            GradientDrawable searchBtnGd = new GradientDrawable();
            searchBtnGd.setColor(getActivity().getResources().getColor(R.color.second_primary_color));
            searchBtnGd.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
            if (Constants.app_corners_style.equals("square")) {
                searchBtnGd.setCornerRadius(0);
            }
            productBinding.searchBtn.setBackground(searchBtnGd);


            GradientDrawable resetBtnGd = new GradientDrawable();
            resetBtnGd.setColor(getActivity().getResources().getColor(R.color.App_theme_color));
            resetBtnGd.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
            if (Constants.app_corners_style.equals("square")) {
                resetBtnGd.setCornerRadius(0);
            }
            productBinding.resetBtn.setBackground(resetBtnGd);


            // Every product_filters key is optional. isNull is true for a missing key as well as
            // for a JSON null, so an absent key keeps the current value.
            if (Constants.product_filters != null) {

                // Only "1" enables the filter icon; any other value disables it.
                if (!Constants.product_filters.isNull("is_enabled")) {
                    String is_enabled = Constants.product_filters.getString("is_enabled");
                    if (is_enabled.equals("1")) {
                        isFilterEnabled = true;
                    } else {
                        isFilterEnabled = false;
                    }
                }

                if (!Constants.product_filters.isNull("filter_page_title")) {
                    String filter_page_title = Constants.product_filters.getString("filter_page_title");
                    productBinding.titleDealTV.setText(filter_page_title);
                }

                if (!Constants.product_filters.isNull("filter_page_title_color")) {
                    String filter_page_title_color = Constants.product_filters.getString("filter_page_title_color");
                    // An empty color string leaves the title's existing color in place.
                    if (!filter_page_title_color.isEmpty()) {
                        productBinding.titleDealTV.setTextColor(Color.parseColor(filter_page_title_color));
                    }
                }

                if (!Constants.product_filters.isNull("apply_button_text")) {
                    String apply_button_text = Constants.product_filters.getString("apply_button_text");
                    productBinding.searchBtn.setText(apply_button_text);
                }

                // When the key exists, the apply button falls back to the theme color if the
                // configured color is empty.
                if (!Constants.product_filters.isNull("apply_button_background_color")) {
                    String apply_button_background_color = Constants.product_filters.getString("apply_button_background_color");

                    GradientDrawable gradientDrawable1 = new GradientDrawable();
                    gradientDrawable1.setColor(getActivity().getResources().getColor(R.color.App_theme_color));

                    if (!apply_button_background_color.isEmpty()) {
                        gradientDrawable1.setColor(Color.parseColor(apply_button_background_color));
                    }

                    gradientDrawable1.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
                    if (Constants.app_corners_style.equals("square")) {
                        gradientDrawable1.setCornerRadius(0);
                    }

                    productBinding.searchBtn.setBackground(gradientDrawable1);

                }

                if (!Constants.product_filters.isNull("apply_button_text_color")) {
                    String apply_button_text_color = Constants.product_filters.getString("apply_button_text_color");

                    if (!apply_button_text_color.isEmpty()) {
                        productBinding.searchBtn.setTextColor(Color.parseColor(apply_button_text_color));
                    }
                }

                if (!Constants.product_filters.isNull("apply_button_font")) {

                    String apply_button_font = Constants.product_filters.getString("apply_button_font");

                    if (!apply_button_font.isEmpty()) {
                        // The matched font file is read from the app's files directory, and its
                        // style is taken from the file name. "Bold Italic" is tested before "Bold"
                        // because such a name also contains "Bold".
                        FontData fontData = Constants.getMatchedFont(BaseApp.context, apply_button_font);

                        if (fontData != null) {
                            File fontFile = new File(BaseApp.context.getFilesDir(), fontData.getFileName());
                            Typeface typeface = Typeface.createFromFile(fontFile);
                            productBinding.searchBtn.setTypeface(typeface);

                            if (fontData.getFileName().contains("Bold Italic")) {
                                productBinding.searchBtn.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD_ITALIC);
                            } else if (fontData.getFileName().contains("Bold")) {
                                productBinding.searchBtn.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD);
                            } else if (fontData.getFileName().contains("Italic")) {
                                productBinding.searchBtn.setTypeface(Typeface.createFromFile(fontFile), Typeface.ITALIC);
                            }


                            // The configured size is an integer that getFontSizeWithScreenSizes
                            // scales for the screen; the result is applied in pixels.
                            float float_font = Constants.getFontSizeWithScreenSizes(BaseApp.context, Integer.parseInt(fontData.getSize()));
                            productBinding.searchBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, float_font);

                        }
                    }
                }


                if (!Constants.product_filters.isNull("reset_button_text")) {
                    String reset_button_text = Constants.product_filters.getString("reset_button_text");
                    productBinding.resetBtn.setText(reset_button_text);
                }

                // Same layering for the reset button, whose fallback here is the second primary
                // color.
                if (!Constants.product_filters.isNull("reset_button_background_color")) {
                    String reset_button_background_color = Constants.product_filters.getString("reset_button_background_color");

                    GradientDrawable gradientDrawable1 = new GradientDrawable();
                    gradientDrawable1.setColor(getActivity().getResources().getColor(R.color.second_primary_color));

                    if (!reset_button_background_color.isEmpty()) {
                        gradientDrawable1.setColor(Color.parseColor(reset_button_background_color));
                    }

                    gradientDrawable1.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
                    if (Constants.app_corners_style.equals("square")) {
                        gradientDrawable1.setCornerRadius(0);
                    }

                    productBinding.resetBtn.setBackground(gradientDrawable1);

                }


                if (!Constants.product_filters.isNull("reset_button_text_color")) {
                    String reset_button_text_color = Constants.product_filters.getString("reset_button_text_color");

                    if (!reset_button_text_color.isEmpty()) {
                        productBinding.resetBtn.setTextColor(Color.parseColor(reset_button_text_color));
                    }
                }

                if (!Constants.product_filters.isNull("reset_button_font")) {

                    String reset_button_font = Constants.product_filters.getString("reset_button_font");

                    if (!reset_button_font.isEmpty()) {
                        FontData fontData = Constants.getMatchedFont(BaseApp.context, reset_button_font);

                        if (fontData != null) {
                            File fontFile = new File(BaseApp.context.getFilesDir(), fontData.getFileName());
                            Typeface typeface = Typeface.createFromFile(fontFile);
                            productBinding.resetBtn.setTypeface(typeface);

                            if (fontData.getFileName().contains("Bold Italic")) {
                                productBinding.resetBtn.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD_ITALIC);
                            } else if (fontData.getFileName().contains("Bold")) {
                                productBinding.resetBtn.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD);
                            } else if (fontData.getFileName().contains("Italic")) {
                                productBinding.resetBtn.setTypeface(Typeface.createFromFile(fontFile), Typeface.ITALIC);
                            }


                            float float_font = Constants.getFontSizeWithScreenSizes(BaseApp.context, Integer.parseInt(fontData.getSize()));
                            productBinding.resetBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, float_font);

                        }
                    }
                }
            }


            // A positive header_margin pushes the search bar down by 12sdp.
            if (Constants.header_margin > 0) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) productBinding.includeLayout.searchCl.getLayoutParams();
                layoutParams.topMargin = getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._12sdp);
                productBinding.includeLayout.searchCl.setLayoutParams(layoutParams);
            }

            // Header appearance sets the header background, the title color and the tint of the
            // back and display-type icons. All four lookups use getString, so a missing key throws
            // and ends styling here.
            if (Constants.app_header_appearance != null) {
                productBinding.includeLayout.productHeader.setBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_background_color")));
                productBinding.includeLayout.itemName.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_primary_text_color")));
                productBinding.includeLayout.backProductIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
                productBinding.includeLayout.displayType.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
            }

            if (Constants.app_colors != null) {
                // app_colors header overrides the background and title color set just above. Its
                // general colors, when present, give both buttons the same background and text
                // color.
                if (Constants.app_colors.has("header") && !Constants.app_colors.isNull("header")) {
                    productBinding.includeLayout.productHeader.setBackgroundColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("background_color")));
                    productBinding.includeLayout.itemName.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("text_color")));

                    if (Constants.header_margin > 0) {
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) productBinding.includeLayout.searchCl.getLayoutParams();
                        layoutParams.topMargin = getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._12sdp);
                        productBinding.includeLayout.searchCl.setLayoutParams(layoutParams);
                    }

                    if (Constants.app_colors.has("general") && !Constants.app_colors.isNull("general")) {
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setColor(Color.parseColor(Constants.app_colors.getJSONObject("general").getString("button_background")));
                        drawable.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
                        if (Constants.app_corners_style.equals("square")) {
                            drawable.setCornerRadius(0);
                        }
                        productBinding.searchBtn.setBackground(drawable);
                        productBinding.searchBtn.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("general").getString("button_text")));

                        GradientDrawable drawable1 = new GradientDrawable();
                        drawable1.setColor(Color.parseColor(Constants.app_colors.getJSONObject("general").getString("button_background")));
                        drawable1.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
                        if (Constants.app_corners_style.equals("square")) {
                            drawable1.setCornerRadius(0);
                        }
                        productBinding.resetBtn.setBackground(drawable1);
                        productBinding.resetBtn.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("general").getString("button_text")));
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the filter icon only when filters are enabled and at least one filter group exists.
     * The sort icon's end margin is 4sdp next to the filter icon, and 12sdp when it sits alone at
     * the edge.
     */
    public void showFilterButton() {
        if (isFilterEnabled && filterDataArrayList.size() > 0) {
            productBinding.includeLayout.filterIcon.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) productBinding.includeLayout.sortIcon.getLayoutParams();
            layoutParams.rightMargin = getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._4sdp);
            layoutParams.setMarginEnd(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._4sdp));
            productBinding.includeLayout.sortIcon.setLayoutParams(layoutParams);
        } else {
            productBinding.includeLayout.filterIcon.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) productBinding.includeLayout.sortIcon.getLayoutParams();
            layoutParams.rightMargin = getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._12sdp);
            layoutParams.setMarginEnd(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._12sdp));
            productBinding.includeLayout.sortIcon.setLayoutParams(layoutParams);
        }
    }


    /**
     * Sets up the two-column grid over productDataArrayList, with a one-off near-end check and an
     * endless-scroll listener. The immediate check requests a page when the list is short. The
     * listener requests one when a downward scroll reaches the end while Constants.loading is
     * open.
     */
    private void initGridProducts() {

        // One-element arrays let the anonymous scroll listener write to these locals, since Java
        // only lets lambdas and inner classes capture effectively final locals.
        int pastVisibleItems[] = new int[1], visibleItemCount[] = new int[1], totalItemCount[] = new int[1];

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        productBinding.includeLayout.productsGridRv.setLayoutManager(gridLayoutManager);
        // Fixed size skips relayout of the recycler itself when items change, and a cache of 20
        // views keeps recently scrolled cells ready.
        productBinding.includeLayout.productsGridRv.setHasFixedSize(true);
        productBinding.includeLayout.productsGridRv.setItemViewCacheSize(20);
        productBinding.includeLayout.productsGridRv.setDrawingCacheEnabled(true);
        productBinding.includeLayout.productsGridRv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


        productAdapter = new ProductAdapter(getActivity(), Constants.app_prod_design, productDataArrayList, this, 0);
        productBinding.includeLayout.productsGridRv.setAdapter(productAdapter);


        int totalItemCount_ = gridLayoutManager.getItemCount();

        // Near-end test: a page is requested when at most 5 items follow the last visible one; for
        // example, 10 items with last visible position 5 give 10 <= 10.
        boolean isLoading = totalItemCount_ <= (gridLayoutManager.findLastVisibleItemPosition() + 5);
        if (totalItemCount_ > 0 && isLoading) {

            // Closing the gate first stops scrolling from firing a second request before a result
            // reopens it.
            Constants.loading = false;

            // The spinner doubles as an in-flight marker. A request only starts while it is
            // hidden, and hideProgress or onFailure hide it again.
            if (productBinding.includeLayout.spinnerLoading.getVisibility() == View.GONE) {
                productBinding.includeLayout.spinnerLoading.setVisibility(View.VISIBLE);

                // Routing shared by every page trigger: a category source with a search query
                // pages the search, a category source without one pages the collection, and vendor
                // or tag sources page the search.
                if (Constants.sliderHeader.getStatus().equals("category")) {

                    if (searchQuery.length() > 0) {
                        productPresenter.loadMoreData(productDataArrayList, searchQuery, sortKeyData);
                    } else {
                        loadMoreCollectionId();
                    }
                } else {
                    productPresenter.loadMoreData(productDataArrayList, searchQuery, sortKeyData);

                }
            }
        }
        productBinding.includeLayout.productsGridRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isUserScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                // The cast works because GridLayoutManager extends LinearLayoutManager. The first
                // fully visible position is saved so scroll can be restored later.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                scrollCount = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

                // Only downward scrolls can reach the end.
                if (dy > 0) {

                    visibleItemCount[0] = gridLayoutManager.getChildCount();
                    totalItemCount[0] = gridLayoutManager.getItemCount();
                    pastVisibleItems[0] = gridLayoutManager.findFirstVisibleItemPosition();

                    if (Constants.loading) {
                        // The end is reached when visible plus skipped items cover the total; for
                        // example, 4 visible cells starting at position 16 of 20 give 20 >= 20.
                        if (((visibleItemCount[0] + pastVisibleItems[0]) >= totalItemCount[0])) {
                            Constants.loading = false;

                            if (productBinding.includeLayout.spinnerLoading.getVisibility() == View.GONE) {
                                productBinding.includeLayout.spinnerLoading.setVisibility(View.VISIBLE);

                                if (Constants.sliderHeader.getStatus().equals("category")) {

                                    if (searchQuery.length() > 0) {
                                        productPresenter.loadMoreData(productDataArrayList, searchQuery, sortKeyData);
                                    } else {
                                        loadMoreCollectionId();
                                    }
                                } else {
                                    productPresenter.loadMoreData(productDataArrayList, searchQuery, sortKeyData);

                                }
                            }
                        }
                    }
                }
            }
        });

        // Restores the position saved by an earlier scroll listener.
        productBinding.includeLayout.productsGridRv.scrollToPosition(scrollCount);
    }


    /**
     * List-mode twin of initGridProducts, over the same flat list and with the same paging rules.
     */
    private void initListProducts() {

        int pastVisibleItems[] = new int[1], visibleItemCount[] = new int[1], totalItemCount[] = new int[1];

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        productBinding.includeLayout.productsListRv.setLayoutManager(linearLayoutManager);
        productBinding.includeLayout.productsListRv.setHasFixedSize(true);
        productBinding.includeLayout.productsListRv.setItemViewCacheSize(20);
        productBinding.includeLayout.productsListRv.setDrawingCacheEnabled(true);
        productBinding.includeLayout.productsListRv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        listProductAdapter = new ListProductAdapter(getActivity(), productDataArrayList, this);
        productBinding.includeLayout.productsListRv.setAdapter(listProductAdapter);
        // No item animator, so changed rows redraw in place without the default change animation.
        productBinding.includeLayout.productsListRv.setItemAnimator(null);

        int totalItemCount_ = linearLayoutManager.getItemCount();

        boolean isLoading = totalItemCount_ <= (linearLayoutManager.findLastVisibleItemPosition() + 5);
        if (totalItemCount_ > 0 && isLoading) {

            Constants.loading = false;

            if (productBinding.includeLayout.spinnerLoading.getVisibility() == View.GONE) {
                productBinding.includeLayout.spinnerLoading.setVisibility(View.VISIBLE);

                if (Constants.sliderHeader.getStatus().equals("category")) {

                    if (searchQuery.length() > 0) {
                        productPresenter.loadMoreData(productDataArrayList, searchQuery, sortKeyData);
                    } else {
                        loadMoreCollectionId();
                    }
                } else {
                    productPresenter.loadMoreData(productDataArrayList, searchQuery, sortKeyData);

                }
            }
        }

        productBinding.includeLayout.productsListRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isUserScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                scrollCount = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

                if (dy > 0) {
                    visibleItemCount[0] = linearLayoutManager.getChildCount();
                    totalItemCount[0] = linearLayoutManager.getItemCount();
                    pastVisibleItems[0] = linearLayoutManager.findFirstVisibleItemPosition();

                    if (Constants.loading) {
                        if (((visibleItemCount[0] + pastVisibleItems[0]) >= totalItemCount[0])) {
                            Constants.loading = false;

                            if (productBinding.includeLayout.spinnerLoading.getVisibility() == View.GONE) {
                                productBinding.includeLayout.spinnerLoading.setVisibility(View.VISIBLE);

                                if (Constants.sliderHeader.getStatus().equals("category")) {

                                    if (searchQuery.length() > 0) {
                                        productPresenter.loadMoreData(productDataArrayList, searchQuery, sortKeyData);
                                    } else {
                                        loadMoreCollectionId();
                                    }
                                } else {
                                    productPresenter.loadMoreData(productDataArrayList, searchQuery, sortKeyData);
                                }
                            }
                        }
                    }
                }
            }
        });

        productBinding.includeLayout.productsListRv.scrollToPosition(scrollCount);
    }


    /**
     * Builds the main adapter over productMainDataArrayList and the section tags, and adds paging.
     * A check runs 3 seconds after setup, and a scroll listener fires when scrolling settles at
     * the bottom. In tag mode both stay idle, because sections page themselves through
     * onLoadMoreProducts. The scroll listener also keeps the tag strip in step with the section
     * nearest the snap point.
     */
    private void initMainProduct() {

        mainProductLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        productBinding.includeLayout.mainProductRv.setLayoutManager(mainProductLayoutManager);

        // This fragment is passed twice, once for each listener role the adapter takes.
        productMainAdapter = new ProductMainAdapter(getActivity(), Constants.sliderHeader, isList, Constants.app_prod_design, productMainDataArrayList, filterTagDataArrayList, this, this, 0);
        productBinding.includeLayout.mainProductRv.setAdapter(productMainAdapter);

        // A Handler made without a looper uses the calling thread's looper; the check runs 3000 ms
        // later, once the first rows have had time to lay out.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                // canScrollVertically(1) is false at the bottom or when the rows do not fill the
                // screen, so a short first page pulls in the next one.
                boolean isLoading = !productBinding.includeLayout.mainProductRv.canScrollVertically(1);

                if (isLoading) {
                    // With section tags, sections page on their own, so no automatic load is made.
                    if (filterTagDataArrayList.size() == 0) {

                        Constants.loading = false;

                        if (productBinding.includeLayout.spinnerLoading.getVisibility() == View.GONE) {
                            productBinding.includeLayout.spinnerLoading.setVisibility(View.VISIBLE);

                            if (Constants.sliderHeader.getStatus().equals("category")) {

                                if (searchQuery.length() > 0) {
                                    productPresenter.loadMoreData(productDataArrayList, searchQuery, sortKeyData);
                                } else {
                                    loadMoreCollectionId();
                                }
                            } else {
                                if (filterTagDataArrayList.size() == 0) {
                                    productPresenter.loadMoreData(productDataArrayList, searchQuery, sortKeyData);
                                }
                            }
                        }
                    }
                }
            }
        }, 3000);

        productBinding.includeLayout.mainProductRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Remembers the first fully visible row.
                scrollCount = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isUserScrolling = true;
                }

                // find the snap view
                View snapView = snapHelper.findSnapView(mainProductLayoutManager);
                // set selected category
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    // While the list moves, the row nearest the snap point decides which tag is
                    // highlighted.
                    if (snapView != null) {
                        int position = mainProductLayoutManager.getPosition(snapView);

                        scrollCategorySelected(position);
                    }
                } else {
                    if (snapView != null) {
                        // When idle, the same highlight runs inside a try, so a failure to find
                        // the position is only printed.
                        try {
                            int position = mainProductLayoutManager.getPosition(snapView);
                            scrollCategorySelected(position);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }


                // Automatic paging here needs all four conditions: gate open, no section tags,
                // bottom reached, and scrolling settled to idle. So one fling requests at most one
                // page.
                boolean isLoading = !recyclerView.canScrollVertically(1);

                if (Constants.loading) {
                    if (filterTagDataArrayList.size() == 0) {
                        if (isLoading) {
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                Constants.loading = false;

                                if (productBinding.includeLayout.spinnerLoading.getVisibility() == View.GONE) {
                                    productBinding.includeLayout.spinnerLoading.setVisibility(View.VISIBLE);
                                    if (Constants.sliderHeader.getStatus().equals("category")) {

                                        if (searchQuery.length() > 0) {
                                            productPresenter.loadMoreData(productDataArrayList, searchQuery, sortKeyData);
                                        } else {
                                            loadMoreCollectionId();
                                        }
                                    } else {
                                        productPresenter.loadMoreData(productDataArrayList, searchQuery, sortKeyData);

                                    }
                                }
                            }
                        }
                    }
                }


            }
        });
    }

    /**
     * Highlights the tag whose id equals the id of the row at position and scrolls the tag strip
     * to it, clearing every other tag. Any exception, such as a position outside
     * productMainDataArrayList, is caught and printed.
     */
    private void scrollCategorySelected(int position) {
        try {

            int pos = 0;
            for (FilterTagData filterTagData : filterTagDataArrayList) {
                if (filterTagData.getId().equals(productMainDataArrayList.get(position).getId())) {
                    filterTagDataArrayList.get(pos).setSelected(true);
                    productBinding.includeLayout.filterTagsRv.scrollToPosition(pos);
                } else {
                    filterTagDataArrayList.get(pos).setSelected(false);
                }
                pos++;
            }

            filterTagAdapter.setData(filterTagDataArrayList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The chip adapter keeps a reference to searchCategoryDataArrayList, so this must run after
     * that list is reassigned. The strip then scrolls smoothly to the chip chosen in initViews.
     */
    private void initSearchCategoriesRv() {

        searchCategoriesLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        productBinding.includeLayout.searchCategoryRv.setLayoutManager(searchCategoriesLayoutManager);

        categoriesAdapter = new SearchCategoriesAdapter(getActivity(), searchCategoryDataArrayList, this);
        productBinding.includeLayout.searchCategoryRv.setAdapter(categoriesAdapter);

        productBinding.includeLayout.searchCategoryRv.smoothScrollToPosition(scrollCategoriesPosition);
    }

    /**
     * Rebuilt after each reassignment of filterTagDataArrayList so the strip shows the current
     * list object.
     */
    private void initFilterTagsRv() {

        filterTagLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        productBinding.includeLayout.filterTagsRv.setLayoutManager(filterTagLayoutManager);

        filterTagAdapter = new FilterTagAdapter(getActivity(), filterTagDataArrayList, this);
        productBinding.includeLayout.filterTagsRv.setAdapter(filterTagAdapter);

    }


    /**
     * Requests the next collection page after productDataArrayList, sending the filter groups only
     * when some filter is chosen. getSelectedValues also rebuilds selectedArrayList as a side
     * effect.
     */
    private void loadMoreCollectionId() {
        if(!getSelectedValues().isEmpty()) {
            productPresenter.loadProductsByCollectionId(filterDataArrayList, productDataArrayList, collection_id, sortKeyData);
        } else {
            productPresenter.loadProductsByCollectionId(new ArrayList<>(), productDataArrayList, collection_id, sortKeyData);
        }
    }


    /**
     * Re-marks filter items whose label is in selectedArrayList, marks their group selected, then
     * binds a fresh drawer adapter. Tag-style groups (type "0") match on item name; range groups
     * (type "1") match on "min - max", so an item with 10 and 50 matches "10 - 50". Items not
     * listed are left as they are.
     */
    private void initFilters() {

        for(FilterData filterData : filterDataArrayList) {

            if(filterData.getFilterType().equals("0")) {
                for(FilterItems filterItems : filterData.getFilterItemsArrayList()) {
                    if(selectedArrayList.contains(filterItems.getItem_name())) {
                        filterItems.setSelected(true);
                        filterData.setSelected(true);
                    }
                }
            } else if(filterData.getFilterType().equals("1")) {
                for(FilterItems filterItems : filterData.getFilterItemsArrayList()) {
                    if(selectedArrayList.contains(filterItems.getMinPrice()+" - "+filterItems.getMaxPrice())) {
                        filterItems.setSelected(true);
                        filterData.setSelected(true);
                    }
                }
            }
        }
        productBinding.filterRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        filterAdapter = new FilterAdapter(getActivity(), filterDataArrayList, this);
        productBinding.filterRv.setAdapter(filterAdapter);
        productBinding.filterRv.setItemAnimator(null);

    }


    /**
     * Rebuilds selectedArrayList and returns a query string of the current filters. Chosen
     * tag-style items become "(tag:value)" joined with OR, and a range group with a non-empty
     * split value adds a price clause joined with AND. For example, tag values red and blue with a
     * 10 to 50 range give "(tag:red) OR (tag:blue) AND (variants.price:>=10) AND
     * (variants.price:<=50)". Callers here only test the result for emptiness.
     */
    private String getSelectedValues() {
            selectedArrayList = new ArrayList<>();

        ArrayList<String> filterArray = new ArrayList<>();
        String params = "";

        for(FilterData filterData : filterDataArrayList) {
            for(FilterItems filterItems: filterData.getFilterItemsArrayList()) {
                if(!filterData.getFilterType().equals("1")) {
                    if(filterItems.isSelected()) {
                        filterArray.add("(tag:"+filterItems.getSplitValue()+")");
                        selectedArrayList.add(filterItems.getItem_name());
                    }
                } else {
                    // Range items count as chosen when they carry a split value, not through
                    // isSelected.
                    if(!filterItems.getSplitValue().isEmpty()) {
                        selectedArrayList.add(filterItems.getMinPrice()+" - "+filterItems.getMaxPrice());
                        // Each range item overwrites params, so only the last set range reaches
                        // the query.
                        params = "(variants.price:>="+filterItems.getMinPrice()+") AND (variants.price:<="+filterItems.getMaxPrice()+")";
                    }
                }

            }
        }

        // Join the items in the list separated by OR
        StringBuilder joinedString = new StringBuilder();
        for (int i = 0; i < filterArray.size(); i++) {
            if (i > 0) {
                joinedString.append(" OR ");
            }
            joinedString.append(filterArray.get(i));
        }


        if(!params.isEmpty()) {
            if (!joinedString.toString().isEmpty()) {
                return joinedString + " AND " + params;
            } else {
                return params;
            }
        } else {
            return joinedString.toString();
        }
    }

    /**
     * While the side menu is open, any click only closes it; otherwise the view identity picks the
     * action.
     */
    @Override
    public void onClick(View v) {
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu close = new Event.CloseMenu(true);
            GlobalBus.getBus().post(close);
        } else {
            if (v == productBinding.includeLayout.backProductIv) {
                getActivity().onBackPressed();
            } else if (v == productBinding.includeLayout.searchLabel) {

                if (Constants.slidingRootNav.isMenuOpened()) {
                    Event.CloseMenu close = new Event.CloseMenu(true);
                    GlobalBus.getBus().post(close);
                } else {
                    // Opens the search screen inside this fragment's frameLayout through the child
                    // fragment manager.
                    Constants.openSearchScreen(getChildFragmentManager(), R.id.frameLayout, false);
                }

            } else if (v == productBinding.includeLayout.displayType) {
                // The icon shows the mode that a further tap would switch to.
                if (isList) {
                    isList = false;
                    productBinding.includeLayout.displayType.setImageResource(R.drawable.list);
                } else {
                    isList = true;
                    productBinding.includeLayout.displayType.setImageResource(R.drawable.menu);
                }

                // setData passes the new mode so every row redraws as grid or list.
                productMainAdapter.setData(productMainDataArrayList, isList);

            } else if (v == productBinding.resetBtn) {

                // Reset: clears selections and range values and closes the drawer. It then reruns
                // initViews to reload the current source without filters, and builds a new main
                // adapter.
                selectedArrayList = new ArrayList<>();

                if (productBinding.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    productBinding.drawerLayout.closeDrawer(Gravity.RIGHT);
                }
                for (FilterData filterData : filterDataArrayList) {
                    for (FilterItems filterItems : filterData.getFilterItemsArrayList()) {
                        filterItems.setSplitValue("");
                        filterItems.setRangeLeft("");
                        filterItems.setRangeRight("");
                        filterItems.setSelected(false);
                    }
                }

                filterAdapter.setData(filterDataArrayList);

                Constants.loading = true;

                isScreenLoad = true;

                searchQuery = "";

                productDataArrayList = new ArrayList<>();
                productDataArrayList.addAll(Constants.sliderHeader.getSliderDataArrayList());

                initViews();

                Constants.loading = true;

                initMainProduct();

            } else if (v == productBinding.searchBtn) {
                // Apply: gathers chosen filters into "filter_id=item" pairs joined with AND, plus
                // the last price clause, then turns them into the query for the current source.
                searchQuery = "";
                ArrayList<String> filterArray = new ArrayList<>();
                selectedArrayList = new ArrayList<>();
                String params = "";
                for (FilterData filterData : filterDataArrayList) {
                    for (FilterItems filterItems : filterData.getFilterItemsArrayList()) {
                        if (!filterData.getFilterType().equals("1")) {
                            if (filterItems.isSelected()) {
                                filterArray.add(filterData.getFilter_id() + "=" + filterItems.getItem_name());
                                selectedArrayList.add(filterItems.getItem_name());
                            }
                        } else {
                            if (!filterItems.getSplitValue().isEmpty()) {
                                selectedArrayList.add(filterItems.getMinPrice() + " - " + filterItems.getMaxPrice());
                                params = "(variants.price:>=" + filterItems.getMinPrice() + ") AND (variants.price:<=" + filterItems.getMaxPrice() + ")";
                            }
                        }

                    }
                }

                StringBuilder joinedString = new StringBuilder();
                for (int i = 0; i < filterArray.size(); i++) {
                    if (i > 0) {
                        joinedString.append(" AND ");
                    }
                    joinedString.append(filterArray.get(i));
                }

                if (!params.isEmpty()) {
                    if (!joinedString.toString().isEmpty()) {
                        joinedString = new StringBuilder(joinedString + " AND " + params);
                    } else {
                        joinedString = new StringBuilder(params);
                    }
                }

                // For a collection, the joined filters only decide whether a request is sent. The
                // query is cleared again below, and the presenter receives filterDataArrayList
                // itself.
                if (Constants.sliderHeader.getStatus().equals("category")) {
                    searchQuery = joinedString.toString();
                } else {

                    // Vendor and tag searches combine the typed keyword with the source: keyword
                    // shoe and vendor V give "shoe AND (vendor:V)", or "(vendor:V)" with no
                    // keyword. The filters are then added with AND.
                    if (productBinding.includeLayout.searchEt.getText().length() > 0) {
                        String searchKeyword = productBinding.includeLayout.searchEt.getText().toString();

                        if (Constants.sliderHeader.getStatus().equals("vendor")) {
                            searchQuery = searchKeyword + " AND (vendor:" + Constants.sliderHeader.getValue() + ")";
                        } else if (Constants.sliderHeader.getStatus().equals("tag")) {
                            searchQuery = searchKeyword + " AND (tag:" + Constants.sliderHeader.getValue() + ")";
                        }
                    } else {
                        if (Constants.sliderHeader.getStatus().equals("vendor")) {
                            searchQuery = "(vendor:" + Constants.sliderHeader.getValue() + ")";
                        } else if (Constants.sliderHeader.getStatus().equals("tag")) {
                            searchQuery = "(tag:" + Constants.sliderHeader.getValue() + ")";
                        }
                    }

                    if (!joinedString.toString().isEmpty()) {
                        searchQuery = searchQuery + " AND " + joinedString;
                    }
                }

                // Nothing is requested, closed or logged when the query stays empty, as for a
                // collection with no filter chosen.
                if (searchQuery.length() > 0) {

                    if (Constants.isInternetConnected()) {
                        if (Constants.sliderHeader.getStatus().equals("category")) {
                            // Clearing the query keeps later pages on collection paging instead of
                            // search paging.
                            searchQuery = "";
                            showLoadingDialog();
                            if (searchCategoryDataArrayList.size() > 0) {
                                productPresenter.findCollectionMetafields(filterDataArrayList, collection_id, sortKeyData);
                            } else {
                                if (Constants.sliderHeader.getProduct_type().equals("deep_url")) {
                                    productPresenter.productsByCollectionHandle(filterDataArrayList, collection_id, sortKeyData);
                                } else {
                                    productPresenter.productsByCollectionId(filterDataArrayList, collection_id, sortKeyData);
                                }
                            }
                        } else {
                            productPresenter.searchProducts("", searchQuery, sortKeyData);
                        }
                    } else {
                        showInternetDialog();
                    }


                    Constants.loading = true;

                    if (productBinding.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        productBinding.drawerLayout.closeDrawer(Gravity.RIGHT);
                    }

                    // Logs a search event through AppEventsLogger with the query. For a collection
                    // the query was already cleared, so an empty string is logged.
                    AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_content_type", "Product Filter Search");
                    parameters.putString("fb_search_string", searchQuery);
                    parameters.putInt("fb_success", 1);
                    logger.logEvent("fb_mobile_search", parameters);
                }
            } else if (v == productBinding.includeLayout.filterIcon) {
                // Opens the filter drawer from the right edge.
                productBinding.drawerLayout.openDrawer(Gravity.RIGHT);
            } else if (v == productBinding.includeLayout.sortIcon) {

                showSortOptionsPopUpWindow();
            }
        }
    }

    /**
     * Closes an open side menu; otherwise hides the keyboard and opens the product detail page.
     */
    @Override
    public void onProduct(ImageView imageView, ProductData data, int position) {

        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu close = new Event.CloseMenu(true);
            GlobalBus.getBus().post(close);
        } else {
            Constants.hideKeyboard(getActivity(), productBinding.getRoot());
            openProductDetail(data);
        }
    }

    /**
     * Posts a CallForPrice event with the mechanism and number from the product template settings.
     * This happens only for products flagged call-for-price, and only when the template is loaded.
     */
    @Override
    public void onCallPrice(ProductData data, int position) {

        if (data.isCallForPriceFound()) {
            if (Constants.product_template != null) {
                try {

                    JSONObject settingsObject = Constants.product_template.getJSONObject("settings");
                    String call_for_price_mechanism = settingsObject.getString("call_for_price_mechanism");
                    String call_for_price_number = settingsObject.getString("call_for_price_number");

                    Event.CallForPrice addForCallPrice = new Event.CallForPrice(call_for_price_mechanism, call_for_price_number);
                    GlobalBus.getBus().post(addForCallPrice);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decides what an add tap does. Call-for-price products post CallForPrice, and products with a
     * variant choice or customized attributes open the detail page. Any other product posts a
     * CartAPI add request carrying the tapped image; it comes back as createCartApiResponse to the
     * CartAPI handler above.
     */
    @Override
    public void onAdd(ImageView imageView, ProductData data, int position, int mainPosition) {
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu close = new Event.CloseMenu(true);
            GlobalBus.getBus().post(close);
        } else {
            if (data.isCallForPriceFound()) {
                if (Constants.product_template != null) {
                    try {

                        JSONObject settingsObject = Constants.product_template.getJSONObject("settings");
                        String call_for_price_mechanism = settingsObject.getString("call_for_price_mechanism");
                        String call_for_price_number = settingsObject.getString("call_for_price_number");

                        Event.CallForPrice addForCallPrice = new Event.CallForPrice(call_for_price_mechanism, call_for_price_number);
                        GlobalBus.getBus().post(addForCallPrice);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (data.isVariantAvailable()) {
                    openProductDetail(data);
                } else {
                    if (data.isCustomizedAttribute()) {
                        openProductDetail(data);
                    } else {
                        Event.CartAPI cartAPI = new Event.CartAPI();
                        cartAPI.setEventStatus("callcartapi");
                        cartAPI.setEventScreen("productScreen");
                        cartAPI.setBtnStatus("add");
                        cartAPI.setCurrentBtn("");


                        CartData cartData = createCartObject(data);

                        cartAPI.setCartData(cartData);
                        cartAPI.setImageView(imageView);
                        GlobalBus.getBus().post(cartAPI);
                    }
                }
            }
        }
    }

    /**
     * Minimal cart line for a request: the line id, original and product ids, the current cell
     * quantity, and a new VariantData holding only the selected variant's two ids.
     */
    private CartData createCartObject(ProductData data) {
        CartData cartData1 = new CartData();
        cartData1.setCart_line_id(data.getCart_line_id());
        cartData1.setOriginal_id(data.getOriginal_id());
        cartData1.setProduct_id(data.getProduct_id());
        cartData1.setProductQuantity(data.getCartQuantity());

        VariantData variantData = new VariantData();
        variantData.setOriginalId(data.getSelectVariant().getOriginalId());
        variantData.setVariantId(data.getSelectVariant().getVariantId());

        cartData1.setSelectVariant(variantData);

        return cartData1;
    }

    /**
     * Opens the detail fragment chosen by Constants.app_product_page over this one, with the
     * custom animations and on the back stack, so Back returns here. Constants.detailScreenTap is
     * cleared after every call, opened or not, so further taps do nothing until it is set true
     * again.
     */
    public void openProductDetail(ProductData data) {

        if (Constants.detailScreenTap) {

            // "product_page_1" maps to ProductDetailFragment, "product_page_2" to
            // ProductPageOneFragment and "product_page_3" to ProductPageTwoFragment; any other
            // value opens nothing.
            if (Constants.app_product_page.equals("product_page_1")) {
                FragmentManager fragmentManager = getParentFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                // add, unlike replace, keeps this fragment and its state under the detail page.
                transaction.add(R.id.frameLayout, new ProductDetailFragment(false, data, false, ""));
                transaction.addToBackStack(null);
                transaction.commit();
            } else if (Constants.app_product_page.equals("product_page_2")) {
                FragmentManager fragmentManager = getParentFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                transaction.add(R.id.frameLayout, new ProductPageOneFragment(false, data, false, ""));
                transaction.addToBackStack(null);
                transaction.commit();
            } else if (Constants.app_product_page.equals("product_page_3")) {
                FragmentManager fragmentManager = getParentFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                transaction.add(R.id.frameLayout, new ProductPageTwoFragment(false, data, false, "", ""));
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }

        Constants.detailScreenTap = false;
    }

    /**
     * Posts a cart update with current button "plus"; the response handler raises the cell count
     * or reports the stock limit.
     */
    @Override
    public void onPlus(ImageView imageView, ProductData data, int position) {

        Event.CartAPI cartAPI = new Event.CartAPI();
        cartAPI.setEventStatus("callcartapi");
        cartAPI.setEventScreen("productScreen");
        cartAPI.setBtnStatus("update");
        cartAPI.setCurrentBtn("plus");

        CartData cartData = createCartObject(data);

        cartAPI.setCartData(cartData);
        GlobalBus.getBus().post(cartAPI);

    }

    /**
     * isDelete sends a delete request, handled as deleteCartApiResponse; otherwise an update with
     * current button "minus" lowers the count.
     */
    @Override
    public void onMinus(ImageView imageView, ProductData data, int position, boolean isDelete) {
        if (isDelete) {
            Event.CartAPI deleteCartAPI = new Event.CartAPI();
            deleteCartAPI.setEventStatus("deletecartapi");
            deleteCartAPI.setEventScreen("productScreen");
            deleteCartAPI.setBtnStatus("delete");
            deleteCartAPI.setCurrentBtn("");

            CartData cartData1 = createCartObject(data);

            deleteCartAPI.setCartData(cartData1);
            GlobalBus.getBus().post(deleteCartAPI);

        } else {
            Event.CartAPI cartAPI = new Event.CartAPI();
            cartAPI.setEventStatus("callcartapi");
            cartAPI.setEventScreen("productScreen");
            cartAPI.setBtnStatus("update");
            cartAPI.setCurrentBtn("minus");

            CartData cartData1 = createCartObject(data);

            cartAPI.setCartData(cartData1);

            GlobalBus.getBus().post(cartAPI);


        }
    }

    /**
     * Adds the product by id if absent, or removes the entry with the same id. It then saves the
     * whole list as JSON through UserHelper and posts WishListUpdate; any other status still saves
     * and posts the unchanged list.
     */
    @Override
    public void onWishList(ProductData data, int position, String status) {
        if (status.equals("add")) {
            boolean isExist = false;

            for (ProductData data1 : Constants.getFavouriteDataArrayList()) {
                if (data1.getProduct_id().equals(data.getProduct_id())) {
                    isExist = true;
                    break;
                }
            }

            if (!isExist) {
                Constants.getFavouriteDataArrayList().add(data);
            }
        } else if (status.equals("remove")) {

            ProductData removeProductData = null;
            for (ProductData data1 : Constants.getFavouriteDataArrayList()) {
                if (data1.getProduct_id().equals(data.getProduct_id())) {
                    removeProductData = data1;
                    break;
                }
            }

            if (removeProductData != null) {
                Constants.getFavouriteDataArrayList().remove(removeProductData);
            }
        }

        Gson gson = new Gson();

        UserHelper.saveWishListStr(gson.toJson(Constants.getFavouriteDataArrayList()));

        Event.WishListUpdate wishListUpdate = new Event.WishListUpdate("");
        GlobalBus.getBus().post(wishListUpdate);
    }

    /**
     * Builds a full cart line from the product and its first variant, appends it to the global
     * cart, posts CartUpdate "Product" and plays the add effect set by product_add_animation.
     * Requires the product to have at least one variant.
     */
    private void cartAnimation(ImageView imageView, ProductData data) {

        VariantData defaultVariant = data.getVariantDataArrayList().get(0);

        CartData cartData = new CartData();
        cartData.setCart_line_id(data.getCart_line_id());
        cartData.setOriginal_id(data.getOriginal_id());
        cartData.setProduct_id(data.getProduct_id());
        cartData.setProduct_name(data.getProduct_name());
        cartData.setProduct_desc(data.getProduct_desc());
        cartData.setProduct_image(data.getProduct_image());
        cartData.setProductMaxLimit(data.getProductMaxLimit());
        cartData.setProductMinLimit(data.getProductMinLimit());
        cartData.setMinimumLimitedQty(data.getMinimumLimitedQty());

        // Quantity starts at 1 and is replaced by the product minimum, then by the variant
        // minimum, when each is set; product "2" and variant "3" give 3.
        int productQuantity = 1;
        if (!data.getMinimumLimitedQty().isEmpty()) {
            productQuantity = Integer.parseInt(data.getMinimumLimitedQty());
        }

        if (!defaultVariant.getMinimumLimitedQty().isEmpty()) {
            productQuantity = Integer.parseInt(defaultVariant.getMinimumLimitedQty());
        }

        cartData.setProductQuantity(productQuantity);

        cartData.setRating(data.getRating());
        cartData.setProductType(data.getProductType());
        cartData.setVendor(data.getVendor());
        cartData.setAvailableForSale(data.getAvailableForSale());
        cartData.setDiscount(data.isDiscount());
        cartData.setNewProduct(data.isNewProduct());
        cartData.setVariantAvailable(data.isVariantAvailable());
        cartData.setDiscountPrice(data.getDiscountPrice());

        cartData.setDelivery_label(data.getDelivery_label());
        cartData.setDelivery_count(data.getDelivery_count());

        float compareAtPrice = Float.parseFloat(defaultVariant.getCompareAtPrice());
        float originalPrice = Float.parseFloat(defaultVariant.getPrice());

        // Unit price is the lower of compare-at and price; compare-at 80 and price 100 store
        // "80.0" as the product price and 80 as the total.
        if (compareAtPrice < originalPrice) {
            cartData.setProductPrice(compareAtPrice + "");
            cartData.setTotalPrice(compareAtPrice);
        } else {
            cartData.setProductPrice(originalPrice + "");
            cartData.setTotalPrice(originalPrice);
        }

        cartData.setOriginalPrice(data.getOriginalPrice());
        cartData.setSelectVariant(defaultVariant);
        cartData.setImageDataArrayList(data.getImageDataArrayList());
        cartData.setVideoDataArrayList(data.getVideoDataArrayList());
        cartData.setTagDataArrayList(data.getTagDataArrayList());
        cartData.setVariantDataArrayList(data.getVariantDataArrayList());
        cartData.setMetaFieldDataArrayList(data.getMetaFieldDataArrayList());
        cartData.setOriginalCollectionsList(data.getOriginalCollectionsList());
        cartData.setCollectionsArrayList(data.getCollectionsArrayList());
        // Option headers and options are copied into new objects, so the cart line's selections do
        // not share objects with the product.
        cartData.optionHeaderArrayList = new ArrayList<>();

        for (OptionHeader optionHeader : data.getOptionHeaderArrayList()) {
            OptionHeader optionHeader1 = new OptionHeader();
            optionHeader1.setHeader_id(optionHeader.getHeader_id());
            optionHeader1.setHeaderName(optionHeader.getHeaderName());
            optionHeader1.setLastSelection(optionHeader.getLastSelection());
            optionHeader1.optionDataArrayList = new ArrayList<>();

            for (OptionData optionData : optionHeader.getOptionDataArrayList()) {
                OptionData optionData1 = new OptionData();
                optionData1.setId(optionData.getId());
                optionData1.setName(optionData.getName());
                optionData1.setHeader_name(optionData.getHeader_name());
                optionData1.setSelected(optionData.isSelected());
                optionData1.setAvailable(optionData.isAvailable());

                optionHeader1.optionDataArrayList.add(optionData1);
            }

            cartData.optionHeaderArrayList.add(optionHeader1);
        }

        Constants.getCartDataArrayList().add(cartData);
        Event.CartUpdate cartUpdate = new Event.CartUpdate("Product");
        GlobalBus.getBus().post(cartUpdate);

        // Mode 1 flies the tapped image toward productBinding.view over 500 ms; mode 2 posts a
        // toast popup event instead.
        if (Constants.product_add_animation == 1) {
            new CircleAnimationUtil().attachActivity(getActivity()).setTargetView(imageView).setMoveDuration(500).setDestView(productBinding.view).setAnimationListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).startAnimation();
        } else if (Constants.product_add_animation == 2) {
            Event.ToastPopUpWindow popUpWindow = new Event.ToastPopUpWindow("update");
            GlobalBus.getBus().post(popUpWindow);
        }
    }

    /**
     * Notifies every product row on the main thread and clears Constants.isUpdateTable; does
     * nothing when the fragment has no activity.
     */
    private void updateTableView() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                int index = 0;
                Constants.isUpdateTable = false;

                for (ProductMainData productMainData : productMainDataArrayList) {

                    if (productMainData.getCellType() == 0) {

                        productMainAdapter.notifyItemChanged(index);
                    }

                    index++;
                }
            });
        }
    }


    /**
     * Filter group taps only close an open side menu here.
     */
    @Override
    public void onFilterHeader(FilterData data, int position) {
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu close = new Event.CloseMenu(true);
            GlobalBus.getBus().post(close);
        }
    }

    /**
     * Selects only the tapped chip, switches collection_id and the title to that category, and
     * centers the chip. It then writes the id into Constants.sliderHeader and reloads the
     * collection as metafield sections without filters.
     */
    @Override
    public void onCategoryTap(View view, SearchCategoryData categoryData, int position) {
        for (SearchCategoryData searchCategoryData : searchCategoryDataArrayList) {
            searchCategoryData.setSelected(false);
        }

        categoryData.setSelected(true);

        categoriesAdapter.setData(searchCategoryDataArrayList);

        collection_id = categoryData.getCategory_id();

        productBinding.includeLayout.itemName.setText(categoryData.getCategory_name());
        // The centering offset is half the strip width minus half the chip width; a 1080 px strip
        // and a 200 px chip give 440 px.
        productBinding.includeLayout.searchCategoryRv.smoothScrollToPosition(position);
        // now scroll the category at center of the Recycler view for better look
        int extraSpace = productBinding.includeLayout.searchCategoryRv.getWidth() / 2 - view.getWidth() / 2;
        // scrolls the recycler view to make the selected category view into the center of the recycler view
        searchCategoriesLayoutManager.scrollToPositionWithOffset(position, extraSpace);

        Constants.sliderHeader.setHeader_id(collection_id);

        Constants.loading = true;
        showLoadingDialog();
        // Clearing the query keeps paging on the collection.
        searchQuery = "";
        productPresenter.findCollectionMetafields(new ArrayList<>(), collection_id, sortKeyData);
    }

    /**
     * Selects only the tapped tag, centers it in the strip, and brings the section with the same
     * id to the top of the main list; an offset of 0 pins it to the top edge.
     */
    @Override
    public void onFilterTag(View view, FilterTagData tagData, int position) {

        for (FilterTagData filterTagData : filterTagDataArrayList) {
            filterTagData.setSelected(false);
        }
        tagData.setSelected(true);

        filterTagAdapter.setData(filterTagDataArrayList);
        productBinding.includeLayout.filterTagsRv.smoothScrollToPosition(position);
        // now scroll the category at center of the Recycler view for better look
        int extraSpace = productBinding.includeLayout.filterTagsRv.getWidth() / 2 - view.getWidth() / 2;
        // scrolls the recycler view to make the selected category view into the center of the recycler view
        filterTagLayoutManager.scrollToPositionWithOffset(position, extraSpace);

        int i = 0;
        for (ProductMainData productMainData : productMainDataArrayList) {

            if (productMainData.getId().equals(tagData.getId())) {
                productBinding.includeLayout.mainProductRv.scrollToPosition(i);
                mainProductLayoutManager.scrollToPositionWithOffset(i, 0);
                break;
            }
            i++;
        }
    }

    /**
     * Shows a centered, non-cancelable loading dialog sized to its content, after dismissing any
     * dialog still showing.
     */
    private void showLoadingDialog() {
        loadingDismiss();

        loadingDialog = new Dialog(getActivity());
        loadingDialog.setCancelable(false);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.loading_dialog, null);
        loadingDialog.setContentView(view);
        // An empty BitmapDrawable makes the window background transparent, so only the card shows.
        loadingDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

        CardView rootView = (CardView) view.findViewById(R.id.loadingRootCv);

        if (Constants.app_corners_style.equals("square")) {
            rootView.setRadius(0);
        }

        // Except for one specific package name, the card background is set to color 0, which is
        // fully transparent.
        if(!Constants.package_name.equals("com.ixlero.alfatahstore")) {
            rootView.setCardBackgroundColor(0);
        }


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        WindowManager.LayoutParams layoutParams = loadingDialog.getWindow().getAttributes();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        loadingDialog.getWindow().setAttributes(layoutParams);

        loadingDialog.show();

        loadingDialog.setCancelable(false);
    }

    private void loadingDismiss() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Presenter request to show the loading dialog.
     */
    @Override
    public void showProgress() {
        showLoadingDialog();
    }

    /**
     * Result of a search: replaces the flat list, reloads filters, clears section tags and shows
     * the products as one section, with a banner when configured. The adapter is built on first
     * use; otherwise it is given the new rows and the list is scrolled to the top. The empty text
     * shows when no product came back.
     */
    @Override
    public void onSearchResponse(ArrayList<ProductData> productDataArrayList1, ArrayList<FilterData> filterData, BannerData bannerData, boolean loadMore) {

        // Runs on the calling thread, before the UI work is posted.
        productDataArrayList = new ArrayList<>();
        this.productDataArrayList.addAll(productDataArrayList1);


        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {

                filterDataArrayList = filterData;

                if (filterDataArrayList.size() > 0) {
                    initFilters();
                }
                showFilterButton();

                filterTagDataArrayList = new ArrayList<>();

                initFilterTagsRv();

                productMainDataArrayList = new ArrayList<>();
                ProductMainData mainData = new ProductMainData();
                mainData.setId("1");
                mainData.setCellName("");


                // The banner template is copied through a Gson round trip, so the edits below do
                // not change Constants.bannerDisplay. The image is taken when
                // collection_display_banner is "1"; the description only when that image is
                // non-empty and collection_display_description is also "1".
                if (bannerData != null && Constants.bannerDisplay != null) {
                    mainData.setBannerData(new Gson().fromJson(new Gson().toJson(Constants.bannerDisplay), BannerData.class));
                    if (Constants.collection_display_banner.equals("1")) {
                        mainData.getBannerData().setImage(bannerData.getImage());

                        if (!bannerData.getImage().isEmpty() && Constants.collection_display_description.equals("1")) {
                            mainData.getBannerData().setDescription(bannerData.getDescription());
                        }
                    }
                }

                mainData.setProductDataArrayList(new ArrayList<>());
                mainData.setProductDataArrayList(productDataArrayList);
                mainData.setFilterTagDataArrayList(filterTagDataArrayList);
                // loadMore tells the section whether more pages exist.
                mainData.setLoadMore(loadMore);
                productMainDataArrayList.add(mainData);

                if (productMainAdapter == null) {
                    initMainProduct();
                } else {
                    productBinding.includeLayout.mainProductRv.scrollToPosition(0);
                    productMainAdapter.setData(productMainDataArrayList, filterTagDataArrayList, isList);
                }

                if(productDataArrayList.size() > 0) {
                    productBinding.includeLayout.noProdTv.setVisibility(View.GONE);
                } else {
                    productBinding.includeLayout.noProdTv.setVisibility(View.VISIBLE);
                }

            });
        }
    }


    /**
     * Same as onSearchResponse, for a collection loaded by id or handle. It also adopts the
     * resolved id and title, writing the id into Constants.sliderHeader so later loads use it.
     */
    @Override
    public void onCollectionHandle(ArrayList<ProductData> productDataArrayList1, ArrayList<FilterData> filterData, BannerData bannerData, boolean loadMore, String collectionTitle, String collectionId) {

        productDataArrayList = new ArrayList<>();
        this.productDataArrayList.addAll(productDataArrayList1);

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {

                Constants.sliderHeader.setHeader_id(collectionId);

                collection_id =  collectionId;

                productBinding.includeLayout.itemName.setText(collectionTitle);

                filterDataArrayList = filterData;

                if (filterDataArrayList.size() > 0) {
                    initFilters();
                }
                showFilterButton();

                filterTagDataArrayList = new ArrayList<>();

                initFilterTagsRv();

                productMainDataArrayList = new ArrayList<>();
                ProductMainData mainData = new ProductMainData();
                mainData.setId("1");
                mainData.setCellName("");


                if (bannerData != null && Constants.bannerDisplay != null) {
                    mainData.setBannerData(new Gson().fromJson(new Gson().toJson(Constants.bannerDisplay), BannerData.class));
                    if (Constants.collection_display_banner.equals("1")) {
                        mainData.getBannerData().setImage(bannerData.getImage());

                        if (!bannerData.getImage().isEmpty() && Constants.collection_display_description.equals("1")) {
                            mainData.getBannerData().setDescription(bannerData.getDescription());
                        }
                    }
                }

                mainData.setProductDataArrayList(new ArrayList<>());
                mainData.setProductDataArrayList(productDataArrayList);
                mainData.setFilterTagDataArrayList(filterTagDataArrayList);
                mainData.setLoadMore(loadMore);
                productMainDataArrayList.add(mainData);

                if (productMainAdapter == null) {
                    initMainProduct();
                } else {
                    productBinding.includeLayout.mainProductRv.scrollToPosition(0);
                    productMainAdapter.setData(productMainDataArrayList, filterTagDataArrayList, isList);
                }

                if(productDataArrayList.size() > 0) {
                    productBinding.includeLayout.noProdTv.setVisibility(View.GONE);
                } else {
                    productBinding.includeLayout.noProdTv.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Takes the sections and tags from the metafield lookup as given and shows them. The filter
     * icon is hidden here even when showFilterButton has just shown it, and the empty text depends
     * on the number of sections, not products.
     */
    @Override
    public void onMetaFieldsCollections(ArrayList<FilterTagData> filterTagDataArrayList1, ArrayList<FilterData> filterData, ArrayList<ProductMainData> productMainDataArrayList1) {

        if(getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                filterTagDataArrayList = filterTagDataArrayList1;
                productMainDataArrayList = productMainDataArrayList1;

                filterDataArrayList = filterData;

                if (filterDataArrayList.size() > 0) {
                    initFilters();
                }
                showFilterButton();

                initFilterTagsRv();


                productBinding.includeLayout.filterIcon.setVisibility(View.GONE);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) productBinding.includeLayout.sortIcon.getLayoutParams();
                layoutParams.rightMargin = getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._12sdp);
                layoutParams.setMarginEnd(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._12sdp));
                productBinding.includeLayout.sortIcon.setLayoutParams(layoutParams);

                if (productMainAdapter == null) {
                    initMainProduct();
                } else {
                    productBinding.includeLayout.mainProductRv.scrollToPosition(0);
                    productMainAdapter.setData(productMainDataArrayList, filterTagDataArrayList1, isList);
                }

                if(productMainDataArrayList.size() > 0) {
                    productBinding.includeLayout.noProdTv.setVisibility(View.GONE);
                } else {
                    productBinding.includeLayout.noProdTv.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Appends a page and sets the paging gate from loadMore. In tag mode the page merges into the
     * section matching productMainData; otherwise into the first product section, adding only new
     * ids. When previousLoadMore is false and loadMore is true, another page is requested at once:
     * per section in tag mode, otherwise through the near-end check.
     */
    @Override
    public void onLoadMore(ArrayList<ProductData> loadProductDataArrayList, boolean previousLoadMore, ArrayList<FilterData> filterData, boolean loadMore) {

        // Appended on the calling thread, before the UI work.
        productDataArrayList.addAll(loadProductDataArrayList);

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {

                Constants.loading = loadMore;

                if(filterTagDataArrayList.size() > 0) {

                    int index = 0;
                    for(ProductMainData productMainData1 : productMainDataArrayList) {

                        if(productMainData1.getCellType() == 0){

                            // Needs productMainData from onLoadMoreProducts; only the section with
                            // that id receives the page.
                            if(productMainData1.getId().equals(productMainData.getId())) {

                                for (ProductData newProductData : loadProductDataArrayList) {

                                    boolean isFinish = false;

                                    // Dedup by product id: existing a and b with new b and c add
                                    // only c.
                                    for (ProductData oldProductData : productMainData1.getProductDataArrayList()) {
                                        if (oldProductData.getProduct_id().equals(newProductData.getProduct_id())) {
                                            isFinish = true;
                                            break;
                                        }
                                    }

                                    if (!isFinish) {
                                        productMainData1.getProductDataArrayList().add(newProductData);
                                    }
                                }

                                productMainData1.setAllMainProductDataList(Constants.allMainProductDataList);
                                productMainData1.setLoadMore(loadMore);
                                productMainData1.setFilterTagDataArrayList(filterTagDataArrayList);

                                productMainAdapter.notifyItemChanged(index);
                                break;
                            }

                        }

                        index++;
                    }

                    if(!previousLoadMore && loadMore) {

                            loadingDismiss();

                            Constants.allMainProductDataList = new ArrayList<>();
                            // The global accumulated list is taken from the section, so the next
                            // request starts after its products.
                            Constants.allMainProductDataList = productMainData.getAllMainProductDataList();

                            if (Constants.sliderHeader.getStatus().equals("category")) {

                                if (searchQuery.length() > 0) {
                                    productPresenter.loadMoreData(productDataArrayList, searchQuery, sortKeyData);
                                } else {
                                    if(filterTagDataArrayList.size() > 0) {
                                        showLoadingDialog();

                                        // The Base64 form of the section id serves as the
                                        // collection id; trim drops the line break that the
                                        // DEFAULT flag appends.
                                        byte[] data = Base64.encode(productMainData.getId().getBytes(), Base64.DEFAULT);
                                        String collectionId = new String(data).trim();

                                        if(!getSelectedValues().isEmpty()) {
                                            productPresenter.loadProductsByCollectionId(filterData, Constants.allMainProductDataList, collectionId, sortKeyData);
                                        } else {
                                            productPresenter.loadProductsByCollectionId(new ArrayList<>(), Constants.allMainProductDataList, collectionId, sortKeyData);
                                        }
                                    } else {
                                        loadMoreCollectionId();
                                    }
                                }
                            } else {
                                productPresenter.loadMoreData(Constants.allMainProductDataList, searchQuery, sortKeyData);
                            }

                    }

                } else {
                    // Without tags, only the first product section receives the page.
                    int index = 0;
                    for(ProductMainData productMainData1 : productMainDataArrayList) {

                        if(productMainData1.getCellType() == 0){

                            for(ProductData newProductData : loadProductDataArrayList) {

                                boolean isFinish = false;

                                for(ProductData oldProductData : productMainData1.getProductDataArrayList()) {
                                    if(oldProductData.getProduct_id().equals(newProductData.getProduct_id())) {
                                        isFinish = true;
                                        break;
                                    }
                                }

                                if(!isFinish) {
                                    productMainData1.getProductDataArrayList().add(newProductData);
                                }
                            }

                            productMainData1.setLoadMore(loadMore);
                            productMainData1.setFilterTagDataArrayList(filterTagDataArrayList);

                            productMainAdapter.notifyItemChanged(index);
                            break;
                        }

                        index++;
                    }

                    if (!previousLoadMore && loadMore) {
                        // Chains another page while at most 5 rows follow the last visible one.
                        // Both branches below do the same, except that only the first checks the
                        // spinner.
                        int totalItemCount_ = mainProductLayoutManager.getItemCount();

                        boolean isLoading = totalItemCount_ <= (mainProductLayoutManager.findLastVisibleItemPosition() + 5);

                        if (totalItemCount_ > 0 && isLoading) {

                            if (filterTagDataArrayList.size() == 0) {

                                if (productBinding.includeLayout.spinnerLoading.getVisibility() == View.GONE) {
                                    Constants.loading = false;
                                    productBinding.includeLayout.spinnerLoading.setVisibility(View.VISIBLE);


                                    if (Constants.sliderHeader.getStatus().equals("category")) {

                                        if (searchQuery.length() > 0) {
                                            productPresenter.loadMoreData(productDataArrayList, searchQuery, sortKeyData);
                                        } else {
                                            loadMoreCollectionId();
                                        }
                                    } else {
                                        productPresenter.loadMoreData(productDataArrayList, searchQuery, sortKeyData);

                                    }
                                } else {

                                    Constants.loading = false;
                                    productBinding.includeLayout.spinnerLoading.setVisibility(View.VISIBLE);

                                    if (Constants.sliderHeader.getStatus().equals("category")) {

                                        if (searchQuery.length() > 0) {
                                            productPresenter.loadMoreData(productDataArrayList, searchQuery, sortKeyData);
                                        } else {
                                            loadMoreCollectionId();
                                        }
                                    } else {
                                        productPresenter.loadMoreData(productDataArrayList, searchQuery, sortKeyData);

                                    }
                                }
                            }
                        }
                    }
            }

                hideProgress();

                // The empty text is only hidden here, never shown.
                if(productDataArrayList.size() > 0) {
                    productBinding.includeLayout.noProdTv.setVisibility(View.GONE);
                }
            });
        }


    }

    /**
     * Section load-more: stores the section, points the global accumulated list at its products,
     * and routes the request. Category with a query pages the search from the passed page.
     * Category in tag mode requests the section's collection by its Base64 id, and category
     * without tags pages the collection. Vendor and tag sources page the search from the global
     * list.
     */
    @Override
    public void onLoadMoreProducts(ProductMainData productMainData1, ArrayList<ProductData> loadProductDataArrayList, int cellType) {
        productMainData = productMainData1;

        Constants.allMainProductDataList = new ArrayList<>();
        Constants.allMainProductDataList = productMainData1.getAllMainProductDataList();

        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (Constants.sliderHeader.getStatus().equals("category")) {

                        if (searchQuery.length() > 0) {
                            productPresenter.loadMoreData(loadProductDataArrayList, searchQuery, sortKeyData);
                        } else {
                            if(filterTagDataArrayList.size() > 0) {
                                showLoadingDialog();


                                byte[] data = Base64.encode(productMainData1.getId().getBytes(), Base64.DEFAULT);
                                String collectionId = new String(data).trim();

                                if(!getSelectedValues().isEmpty()) {
                                    productPresenter.loadProductsByCollectionId(filterDataArrayList, Constants.allMainProductDataList, collectionId, sortKeyData);
                                } else {
                                    productPresenter.loadProductsByCollectionId(new ArrayList<>(), Constants.allMainProductDataList, collectionId, sortKeyData);
                                }
                            } else {
                                loadMoreCollectionId();
                            }
                        }
                    } else {
                        productPresenter.loadMoreData(Constants.allMainProductDataList, searchQuery, sortKeyData);

                    }
                }
            });
        }
    }

    /**
     * Dismisses only the dialog; the spinner stays as it is.
     */
    @Override
    public void onHideProgress() {
        loadingDismiss();
    }

    /**
     * Dismisses the dialog and hides the spinner on the main thread, which also lets the next page
     * trigger pass its spinner check.
     */
    @Override
    public void hideProgress() {
        loadingDismiss();
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                productBinding.includeLayout.spinnerLoading.setVisibility(View.GONE);
            });
        }

    }

    /**
     * Same cleanup as hideProgress after a failed request; Constants.loading is left as it was.
     */
    @Override
    public void onFailure() {
        loadingDismiss();
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                productBinding.includeLayout.spinnerLoading.setVisibility(View.GONE);
            });

        }
    }

    @Override
    public void onFilters(ArrayList<FilterType> filterTypeArrayList) {

    }

    /**
     * Shows the sort options for the header status in a bottom popup over a dimmed overlay. onSort
     * selects only the chosen key, stores it and reloads. A collection is fetched again by
     * metafields, handle or id, with filters only when some are chosen; other sources rerun the
     * search with the current query.
     */
    private void showSortOptionsPopUpWindow() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popUpView = inflater.inflate(R.layout.sort_options_layout, null);

        LinearLayout parentView = (LinearLayout) popUpView.findViewById(R.id.parentViewPop);
        ConstraintLayout popUpHeaderCl = (ConstraintLayout) popUpView.findViewById(R.id.popUpHeaderCl);

        if (!Constants.app_corners_style.equals("square")) {
            parentView.setBackgroundResource(R.drawable.top_oval_rounded);
            popUpHeaderCl.setBackgroundResource(R.drawable.top_oval_rounded);
        }

        RecyclerView sortOptionsRv = popUpView.findViewById(R.id.sortOptionsRv);
        sortOptionsRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        optionsAdapter = new SortOptionAdapter(getActivity(), Constants.getSortKeyDataArrayList(Constants.sliderHeader.getStatus()), new SortOptionAdapter.SortOptionListener() {
            @Override
            public void onSort(SortKeyData sortKey, int position) {

                for (SortKeyData sortKeyData1 : Constants.getSortKeyDataArrayList(Constants.sliderHeader.getStatus())) {
                    sortKeyData1.setSelected(false);
                }

                sortKey.setSelected(true);
                sortKeyData = sortKey;

                optionsAdapter.setData(Constants.getSortKeyDataArrayList(Constants.sliderHeader.getStatus()));

                if (Constants.sliderHeader.getStatus().equals("category")) {
                    showLoadingDialog();
                    if (!getSelectedValues().isEmpty()) {
                        if (searchCategoryDataArrayList.size() > 0) {
                            productPresenter.findCollectionMetafields(filterDataArrayList, collection_id, sortKeyData);
                        } else {
                            if (Constants.sliderHeader.getProduct_type().equals("deep_url")) {
                                productPresenter.productsByCollectionHandle(filterDataArrayList, collection_id, sortKeyData);
                            } else {
                                productPresenter.productsByCollectionId(filterDataArrayList, collection_id, sortKeyData);
                            }
                        }
                    } else {
                        if (searchCategoryDataArrayList.size() > 0) {
                            productPresenter.findCollectionMetafields(new ArrayList<>(), collection_id, sortKeyData);
                        } else {
                            if (Constants.sliderHeader.getProduct_type().equals("deep_url")) {
                                productPresenter.productsByCollectionHandle(new ArrayList<>(), collection_id, sortKeyData);
                            } else {
                                productPresenter.productsByCollectionId(new ArrayList<>(), collection_id, sortKeyData);
                            }
                        }
                    }

                } else {
                    productPresenter.searchProducts("", searchQuery, sortKeyData);
                }

                popupWindow.dismiss();
            }
        });

        sortOptionsRv.setAdapter(optionsAdapter);

        popupWindow = new PopupWindow(getActivity());
        popupWindow.setContentView(popUpView);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is 700 raw pixels, not a density-scaled size.
        popupWindow.setHeight(700);
        // animation
        popupWindow.setAnimationStyle(R.style.DialogAnimation);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);


        // The dim overlay and popup container are hidden again however the popup closes, including
        // through an outside touch.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                productBinding.includeLayout.blurView.setVisibility(View.GONE);
                productBinding.includeLayout.popUpWindow.setVisibility(View.GONE);
            }
        });


        String typeStr = DeviceUtils.getDeviceType(getActivity());

        // Tablets use a negative vertical offset of the anchor's height; phones use a positive
        // one.
        if (typeStr.equals("tablet")) {
            popupWindow.showAsDropDown(productBinding.includeLayout.UpView, 0, -productBinding.includeLayout.UpView.getHeight(), Gravity.BOTTOM);
        } else {
            popupWindow.showAsDropDown(productBinding.includeLayout.UpView, 0, productBinding.includeLayout.UpView.getHeight(), Gravity.BOTTOM);
        }
        productBinding.includeLayout.blurView.setVisibility(View.VISIBLE);
        productBinding.includeLayout.popUpWindow.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a network error dialog 85% of the screen wide, styled by the corner style and
     * Constants.alert_popups.
     */
    private void showInternetDialog() {
        Dialog errorDialog = new Dialog(getActivity());

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.error_dialog, null);
        errorDialog.setContentView(view);
        errorDialog.getWindow().setBackgroundDrawable(null);

        CardView rootViewCv = (CardView) view.findViewById(R.id.rootViewCv);
        TextView titleTv = (TextView) view.findViewById(R.id.textView60);
        TextView msgTv = (TextView) view.findViewById(R.id.textView62);
        TextView closeBtn = (TextView) view.findViewById(R.id.ok_btn);

        titleTv.setText(R.string.network_title);
        msgTv.setText(R.string.internet_msg);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismiss();
            }
        });

        if (Constants.app_corners_style.equals("square")) {
            rootViewCv.setRadius(0);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(getResources().getColor(R.color.white));
            drawable.setCornerRadius(0);
            view.setBackground(drawable);

            GradientDrawable drawable1 = new GradientDrawable();
            drawable1.setColor(getResources().getColor(R.color.App_theme_color));
            drawable1.setCornerRadius(0);
            closeBtn.setBackground(drawable1);
        }

        try {

            // Alert colors override the square-style defaults; a missing key stops the remaining
            // overrides.
            if (Constants.alert_popups != null) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.parseColor(Constants.alert_popups.getString("fail_button_background_color")));
                gradientDrawable.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
                if (Constants.app_corners_style.equals("square")) {
                    gradientDrawable.setCornerRadius(0);
                }
                closeBtn.setBackground(gradientDrawable);
                closeBtn.setTextColor(Color.parseColor(Constants.alert_popups.getString("fail_button_text_color")));

                msgTv.setTextColor(Color.parseColor(Constants.alert_popups.getString("message_text_color")));
                titleTv.setTextColor(Color.parseColor(Constants.alert_popups.getString("heading_text_color")));

                rootViewCv.setCardBackgroundColor(Color.parseColor(Constants.alert_popups.getString("popup_background_color")));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        WindowManager.LayoutParams layoutParams = errorDialog.getWindow().getAttributes();
        // Integer division comes first: a 1080 px screen gives 10 * 85 = 850 px rather than 918.
        layoutParams.width = (width / 100) * 85;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        errorDialog.getWindow().setAttributes(layoutParams);

        errorDialog.show();

    }

    /**
     * Shows an error dialog with the given title and message 50 ms after the call, styled like the
     * network dialog and closed by its OK button.
     */
    private void errorDialog(String title, String msg) {

        // create dialog
        Handler handler = new Handler();
        // Posted through a Handler on this thread's looper, so the dialog is created 50 ms later.
        handler.postDelayed(() -> {

            Dialog errorDialog = new Dialog(getActivity());

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.error_content_layout, null);
            errorDialog.setContentView(view);
            errorDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

            CardView cardView = (CardView) view.findViewById(R.id.errorCardView);

            TextView titleTv = view.findViewById(R.id.textView);
            titleTv.setText(title);
            TextView msgTv = view.findViewById(R.id.textView2);
            msgTv.setText(msg);
            TextView buttonTv = view.findViewById(R.id.yes_btn);
            buttonTv.setText("OK");

            if (Constants.app_corners_style.equals("square")) {
                cardView.setRadius(0);

                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(getResources().getColor(R.color.white));
                drawable.setCornerRadius(0);
                view.setBackground(drawable);

                GradientDrawable drawable1 = new GradientDrawable();
                drawable1.setColor(getResources().getColor(R.color.App_theme_color));
                drawable1.setCornerRadius(0);
                buttonTv.setBackground(drawable1);
            }

            try {

                if (Constants.alert_popups != null) {
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(Color.parseColor(Constants.alert_popups.getString("fail_button_background_color")));
                    gradientDrawable.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));

                    if (Constants.app_corners_style.equals("square")) {
                        gradientDrawable.setCornerRadius(0);
                    }
                    buttonTv.setBackground(gradientDrawable);
                    buttonTv.setTextColor(Color.parseColor(Constants.alert_popups.getString("fail_button_text_color")));

                    msgTv.setTextColor(Color.parseColor(Constants.alert_popups.getString("message_text_color")));
                    titleTv.setTextColor(Color.parseColor(Constants.alert_popups.getString("heading_text_color")));
                    cardView.setCardBackgroundColor(Color.parseColor(Constants.alert_popups.getString("popup_background_color")));

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            buttonTv.setOnClickListener(view1 -> {

                errorDialog.dismiss();

            });

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;

            WindowManager.LayoutParams layoutParams = errorDialog.getWindow().getAttributes();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = (width / 100) * 85;
            // Centered horizontally only, unlike the network dialog.
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            errorDialog.getWindow().setAttributes(layoutParams);

            errorDialog.show();
        }, 50);

    }
}
