/*
 * Handles a product detail page's callbacks by building cart entries, updating quantities and the
 * wishlist, and turning related-product and content-box results into blocks of the shared custom
 * product template list. State lives in static lists reached through Constants: the cart, the
 * favourites and customProdTempDataArrayList. After each change a GlobalBus event is posted so
 * other screens can refresh. Results arriving through ProductDetailMvpView callbacks are handed to
 * the UI thread with runOnUiThread, and only while getActivity() is not null. Many of the
 * implemented listener methods, such as the map camera, banner, blog and header callbacks, have
 * empty bodies.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import com.ixlero.ownsdk.Data.AnnouncementData;
import com.ixlero.ownsdk.Data.BannerData;
import com.ixlero.ownsdk.Data.BlogArticle;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.Cart.OptionData;
import com.ixlero.ownsdk.Data.Cart.OptionHeader;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.Cart.VideoData;
import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;
import com.ixlero.ownsdk.Data.CustomProdTempData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Data.SliderHeader;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.CustomAttributeTableView.CustomAttributesAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.CustomProductTemplate.CustomProdTempAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.ImagePagerAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.Listener.ProductDetailMvpView;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.OptionItemListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.SlideHeaderInterface;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.databinding.FragmentProductPageTwoBinding;
import com.ixlero.ownsdk.views_customs.CircleAnimationUtil;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements several adapter, map and view interfaces at once, so one instance acts as the
 * listener for the page's image pager, option items, product cards, template blocks and presenter
 * results.
 */
public class ProductPageTwoFragment  extends Fragment implements View.OnClickListener ,
        ImagePagerAdapter.ImagePagerListener , OptionItemListener
        , OnMapReadyCallback, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener , ProductListener,
        SlideHeaderInterface, ProductDetailMvpView, CustomAttributesAdapter.CustomAttributesListener,
        CustomProdTempAdapter.CustomProdTempListener {


    /**
     * View binding for the page layout; its view field is the target that the add-to-cart circle
     * animation flies toward.
     */
    FragmentProductPageTwoBinding detailBinding;
    //All Customizable data
    ArrayList<SliderHeader> sliderHeaderArrayList = new ArrayList<>();

    /**
     * Adapter over Constants.customProdTempDataArrayList; it may still be null when callbacks
     * arrive, so every use checks it first.
     */
    CustomProdTempAdapter customProdTempAdapter;
    /**
     * Product currently shown, replaced in onProductByHandle; cartAnimation and the list callbacks
     * use their own productData parameter and not this field.
     */
    ProductData productData;

    /**
     * Builds a new cart entry from the product and its first variant, appends it to the shared
     * cart and runs the add feedback chosen by Constants.product_add_animation. The variant list
     * must hold at least one element, and the variant's price and compare-at price must parse as
     * floats.
     */
    private void cartAnimation(int position, ImageView previewImageView, final ProductData productData) {
        VariantData variantData = productData.getVariantDataArrayList().get(0);
        CartData cartData = new CartData();
        cartData.setOriginal_id(productData.getOriginal_id());
        cartData.setProduct_id(productData.getProduct_id());
        cartData.setProduct_name(productData.getProduct_name());
        cartData.setProduct_desc(productData.getProduct_desc());
        cartData.setProduct_image(productData.getProduct_image());
        cartData.setProductMaxLimit(productData.getProductMaxLimit());
        cartData.setProductMinLimit(productData.getProductMinLimit());
        cartData.setMinimumLimitedQty(productData.getMinimumLimitedQty());
        // Quantity falls back to 1 when the product's minimum quantity string is empty; for
        // example product "3" with an empty variant minimum gives 3, a variant minimum of "5"
        // gives 5, and both empty gives 1.
        int qty = 1;
        if (!productData.getMinimumLimitedQty().isEmpty()){
            qty = Integer.parseInt(productData.getMinimumLimitedQty());
        }
        // the variant's minimum quantity wins over the product's
        cartData.setProductQuantity(!variantData.getMinimumLimitedQty().isEmpty()
                ? Integer.parseInt(variantData.getMinimumLimitedQty()) : qty);
        cartData.setRating(productData.getRating());
        cartData.setProductType(productData.getProductType());
        cartData.setVendor(productData.getVendor());

        cartData.setAvailableForSale(productData.getAvailableForSale());
        cartData.setDiscount(productData.isDiscount());
        cartData.setNewProduct(productData.isNewProduct());
        cartData.setVariantAvailable(productData.isVariantAvailable());
        cartData.setDiscountPrice(productData.getDiscountPrice());

        // Both prices are read from the first variant only, not from any currently selected one.
        float compareAtPrice = Float.parseFloat(variantData.getCompareAtPrice());
        float price = Float.parseFloat(variantData.getPrice());
        // use the lower of compare-at price and price
        if (compareAtPrice < price) {
            // The float is turned into text by concatenation, so a compare-at price of 80 against
            // a price of 100 stores "80.0" and a total of 80.0.
            cartData.setProductPrice(""+compareAtPrice);
            cartData.setTotalPrice(compareAtPrice);
        } else {
            cartData.setProductPrice(""+price);
            cartData.setTotalPrice(price);
        }
        cartData.setOriginalPrice(productData.getOriginalPrice());

        cartData.setSelectVariant(variantData);
        cartData.setImageDataArrayList(productData.getImageDataArrayList());
        cartData.setVideoDataArrayList(productData.getVideoDataArrayList());
        cartData.setTagDataArrayList(productData.getTagDataArrayList());
        cartData.setVariantDataArrayList(productData.getVariantDataArrayList());
        cartData.setOriginalCollectionsList(productData.getOriginalCollectionsList());
        cartData.setCollectionsArrayList(productData.getCollectionsArrayList());
        // Option headers and their option items are copied into new objects, so later selection
        // changes on the product's own OptionData objects do not alter this cart entry.
        cartData.optionHeaderArrayList = new ArrayList<>();
        for (OptionHeader optionHeader : productData.getOptionHeaderArrayList()){
            OptionHeader head = new OptionHeader();
            head.setHeader_id(optionHeader.getHeader_id());
            head.setHeaderName(optionHeader.getHeaderName());
            head.setLastSelection(optionHeader.getLastSelection());
            head.optionDataArrayList = new ArrayList<>();
            for (OptionData data : optionHeader.getOptionDataArrayList()){
                OptionData d = new OptionData();
                d.setId(data.getId());
                d.setName(data.getName());
                d.setHeader_name(data.getHeader_name());
                d.setSelected(data.isSelected());
                d.setAvailable(data.isAvailable());
                head.optionDataArrayList.add(d);
            }
            cartData.optionHeaderArrayList.add(head);
        }

        // The entry is always appended; this method does not look for an existing cart line with
        // the same product_id.
        Constants.getCartDataArrayList().add(cartData);
        Event.CartUpdate cartUpdate = new Event.CartUpdate("");
        GlobalBus.getBus().post(cartUpdate);
        // Mode 1 plays the flying-circle animation from the preview image to detailBinding.view
        // over 500 ms, mode 2 posts a toast event, and any other value gives no visual feedback.
        if (Constants.product_add_animation == 1) {
            new CircleAnimationUtil()
                    .attachActivity(getActivity())
                    .setTargetView(previewImageView)
                    .setMoveDuration(500)
                    .setDestView(detailBinding.view)
                    .setAnimationListener(new Animator.AnimatorListener() {
                        // Animation callbacks are empty; the cart has already been updated before
                        // the animation starts.
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).startAnimation();
        }else if (Constants.product_add_animation == 2) {
            Event.ToastPopUpWindow cartPopUpWindow = new Event.ToastPopUpWindow("update");
            GlobalBus.getBus().post(cartPopUpWindow);
        }
    }

    @Override
    public void onPlus(ImageView previewImageView, ProductData productData, int position) {
        for (CartData data : Constants.getCartDataArrayList()){
            if (data.getProduct_id().equals(productData.getProduct_id())){
                data.setProductQuantity(productData.getCartQuantity());
                break;
            }
        }
        Event.CartUpdate cartUpdate = new Event.CartUpdate("");
        GlobalBus.getBus().post(cartUpdate);
        // Only mode 2 gives feedback on quantity changes; the mode 1 animation is used only when a
        // new entry is added.
        if (Constants.product_add_animation == 2){
            Event.ToastPopUpWindow cartPopUpWindow = new Event.ToastPopUpWindow("update");
            GlobalBus.getBus().post(cartPopUpWindow);
        }
    }

    @Override
    public void onMinus(ImageView previewImageView, ProductData productData, int position, boolean openCartSheet) {
        for (CartData data : Constants.getCartDataArrayList()){
            if (data.getProduct_id().equals(productData.getProduct_id())){
                data.setProductQuantity(productData.getCartQuantity());
                break;
            }
        }
        Event.CartUpdate cartUpdate = new Event.CartUpdate("");
        GlobalBus.getBus().post(cartUpdate);
        if (Constants.product_add_animation == 2){
            Event.ToastPopUpWindow cartPopUpWindow = new Event.ToastPopUpWindow("update");
            GlobalBus.getBus().post(cartPopUpWindow);
        }
    }

    @Override
    public void onWishList(ProductData productData, int position, String action) {
        if (action.equals("add")){
            boolean isAvailable = false;
            for (ProductData data : Constants.getFavouriteDataArrayList()){
                if (data.getProduct_id().equals(productData.getProduct_id())){
                    isAvailable = true;
                    break;
                }
            }
            // Keeps product ids unique; adding a product that is already a favourite is a no-op.
            if (!isAvailable){
                Constants.getFavouriteDataArrayList().add(productData);
            }
        }else{
            if (action.equals("remove")){
                ProductData productData1 = null;
                for (ProductData data : Constants.getFavouriteDataArrayList()){
                    if (data.getProduct_id().equals(productData.getProduct_id())){
                        productData1 = data;
                        break;
                    }
                }
                if (productData1 != null){
                    Constants.getFavouriteDataArrayList().remove(productData1);
                }
            }

        }
        // The full favourites list is serialised to JSON with Gson and stored through UserHelper
        // on every call, so storage always matches the in-memory list.
        String favouritesDataStr = new Gson().toJson(Constants.getFavouriteDataArrayList());
        UserHelper.saveWishListStr(favouritesDataStr);
        Event.WishListUpdate wishListUpdate = new Event.WishListUpdate("");
        GlobalBus.getBus().post(wishListUpdate);
    }

    @Override
    public void onRelatadProducts(JSONObject jsonObject, ArrayList<ProductData> productDataArrayList, String header_name) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    // Defaults hold if a key is missing: title from header_name, no font, 20
                    // products and type 1. A JSONException stops parsing partway, so values read
                    // before the missing key are kept.
                    String section_title = header_name;
                    String section_title_font = "";
                    int prod_disp = 20;
                    int type = 1;

                    try {
                        section_title = jsonObject.getString("section_title");
                        if (!jsonObject.isNull("title_font")) {
                            section_title_font = jsonObject.getString("title_font");
                        }
                        prod_disp = Integer.parseInt(jsonObject.getString("products_to_display"));
                        // Maps the design name to a slider type number; an unrecognised design
                        // keeps the default type 1.
                        if (jsonObject.getString("design").equals("carousel_1")) {
                            type = 1;
                        } else if (jsonObject.getString("design").equals("grid_1")) {
                            type = 4;
                        } else if (jsonObject.getString("design").equals("carousel_2")) {
                            type = 10;
                        } else if (jsonObject.getString("design").equals("grid_2")) {
                            type = 11;
                        } else if (jsonObject.getString("design").equals("carousel_3")) {
                            type = 13;
                        } else if (jsonObject.getString("design").equals("grid_3")) {
                            type = 333;
                        } else if (jsonObject.getString("design").equals("carousel_4")) {
                            type = 12;
                        } else if (jsonObject.getString("design").equals("grid_4")) {
                            type = 18;
                        } else if (jsonObject.getString("design").equals("carousel_5")) {
                            type = 19;
                        } else if (jsonObject.getString("design").equals("grid_5")) {
                            type = 20;
                        } else if (jsonObject.getString("design").equals("grid_6")) {
                            type = 24;
                        } else if (jsonObject.getString("design").equals("carousel_6")) {
                            type = 25;
                        } else if (jsonObject.getString("design").equals("grid_7")) {
                            type = 26;
                        } else if (jsonObject.getString("design").equals("carousel_7")) {
                            type = 27;
                        }  else if (jsonObject.getString("design").equals("grid_8")) {
                            type = 35;
                        } else if (jsonObject.getString("design").equals("carousel_8")) {
                            type = 36;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    SliderHeader collectionProductData = new SliderHeader();
                    collectionProductData.setHeader_id("123");
                    collectionProductData.setHeader_name(section_title);
                    collectionProductData.setTitle_font(section_title_font);
                    collectionProductData.setType(type);

                    // A global product card template overrides the design mapping, and the section
                    // then always uses type 51.
                    if (Constants.product_card_template != null) {
                        collectionProductData.setCard_template_settings(Constants.product_card_template);
                        collectionProductData.setType(51);
                    }

                    // Keeps only the first prod_disp products; for example 25 products with a
                    // limit of 20 add the first 20, and the rest are only counted.
                    int z = 0;
                    for (ProductData productData : productDataArrayList) {
                        if (z < prod_disp) {
                            collectionProductData.getSliderDataArrayList().add(productData);
                        }
                        z++;
                    }

                    // The section is inserted at index 0 of the field list, so every call puts its
                    // section ahead of those added earlier, and an empty product list adds
                    // nothing.
                    if (collectionProductData.getSliderDataArrayList().size() > 0) {
                        sliderHeaderArrayList.add(0, collectionProductData);
                    }

                    // When the shared template list is empty, nothing is placed in it, even if a
                    // section was just built.
                    if (sliderHeaderArrayList.size() > 0 && Constants.customProdTempDataArrayList.size() > 0) {
                        int s = 0;
                        boolean isAvailable = false;
                        // s ends as the index of the first type-11 block; the template list is
                        // searched, not the slider list.
                        for (CustomProdTempData prodTempData : Constants.customProdTempDataArrayList) {
                            if (prodTempData.getType() == 11) {
                                isAvailable = true;
                                break;
                            }
                            s++;
                        }
                        if (isAvailable) {
                            CustomProdTempData customProdTempData = Constants.customProdTempDataArrayList.get(s);
                            customProdTempData.setBlock_name(section_title);
                            customProdTempData.setBlock_type("recently");
                            customProdTempData.setSliderHeaderArrayList(sliderHeaderArrayList);
                            // Only an existing block is refreshed in the adapter; a newly appended
                            // block reaches the adapter only through a later setData.
                            if (customProdTempAdapter != null) {
                                customProdTempAdapter.notifyItemChanged(s, customProdTempData);
                            }
                        } else {
                            CustomProdTempData customProdTempData = new CustomProdTempData();
                            customProdTempData.setId("11");
                            customProdTempData.setBlock_name(section_title);
                            customProdTempData.setBlock_type("recently");
                            // The new block carries the page's current productData field, which
                            // may differ from the related products just received.
                            customProdTempData.setProductData(productData);
                            customProdTempData.setSliderHeaderArrayList(sliderHeaderArrayList);
                            customProdTempData.setType(11);
                            Constants.customProdTempDataArrayList.add(customProdTempData);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onProductByHandle(ProductData productTemp) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    productData = productTemp;
                    if (productData != null) {
                        getSizeGuideDetail();
                        initViews();
                    } else {
                        String title = "Unavailable";
                        String msg = "This product is not available at your location";
                        errorDialog(title, msg);
                    }
                }
            });
        }
    }

    @Override
    public void onNextScrollBlock(int position, String type) {

    }

    @Override
    public void onValueForContentBox(String value, String type, CustomProdTempData customProdTempData) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loop works on a shallow clone so it can remove items; the blocks
                    // themselves are shared, so setValue also changes the object held in the
                    // global list.
                    ArrayList<CustomProdTempData> customProdTempDataArrayList = (ArrayList<CustomProdTempData>) Constants.customProdTempDataArrayList.clone();
                    int j = 0;
                    for (CustomProdTempData d : customProdTempDataArrayList){
                        if (d.getId().equals(customProdTempData.getId())){
                            if (value.isEmpty()){
                                customProdTempDataArrayList.remove(d);
                            }else{
                                d.setValue(value);
                                d.setBlock_type(type);
                                if (customProdTempAdapter != null){
                                    // j is the matching block's position; for ids [a, b, c],
                                    // updating b refreshes position 1 only.
                                    customProdTempAdapter.notifyItemChanged(j, d);
                                }
                            }
                            break;
                        }
                        j++;
                    }
                    // Removal replaces the global list with the trimmed clone and resets the
                    // adapter, because positions after the removed block shift.
                    if (value.isEmpty()){
                        Constants.customProdTempDataArrayList = customProdTempDataArrayList;
                        if (customProdTempAdapter != null){
                            customProdTempAdapter.setData(Constants.customProdTempDataArrayList);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onValueVariantContentBox(String value, String type, CustomProdTempData customProdTempData) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (CustomProdTempData d : Constants.customProdTempDataArrayList){
                        if (d.getId().equals(customProdTempData.getId())){
                            // Removing during the for-each is followed at once by break, so the
                            // loop never advances after the list changes.
                            Constants.customProdTempDataArrayList.remove(d);
                            break;
                        }
                    }
                    if (!value.isEmpty()){
                        customProdTempData.setValue(value);
                        customProdTempData.setBlock_type(type);
                        // block_index must not exceed the list size after removal, or add throws;
                        // for example with 3 blocks left, index 3 appends and index 4 fails.
                        Constants.customProdTempDataArrayList.add(customProdTempData.getBlock_index(), customProdTempData);
                    }
                    // The adapter is reset in both cases, since insertion or removal shifts later
                    // positions.
                    if (customProdTempAdapter != null){
                        customProdTempAdapter.setData(Constants.customProdTempDataArrayList);
                    }
                }
            });
        }
    }

    @Override
    public void onHideProgress() {
        loadingDismiss();
    }

    @Override
    public void onFailure(String error) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (error.isEmpty()) {
                        String title = "Error";
                        String msg = "This product is not available";
                        errorDialog(title, msg);
                    }
                }
            });
        }
    }

    /**
     * Always returns true, whatever the product.
     */
    private boolean checkAvailProdInCity() {
        return true;
    }

    @Override
    public void onAllCategoriesClick(SliderHeader sliderHeader, int position) {

    }

    @Override
    public void onAllProductsClick(SliderHeader sliderHeader, int position) {

    }

    /**
     * EventBus subscriber for parent view updates; the body is empty, so receiving the event has
     * no effect here.
     */
    @Subscribe
    public void getMessage(Event.ParentUpdateView parentUpdateView) {

    }

    @Subscribe
    public void getMessage(Event.UnlockDrawer unlockDrawer) {

    }

    @Override
    public void onHeaderCategoryClick(SliderHeader sliderHeader, SuperCategoryData superCategoryData, int position) {

    }

    @Override
    public void onHeaderClick(SliderHeader sliderHeader, int position) {

    }

    @Override
    public void onCameraMoveCanceled() {

    }

    @Override
    public void onCameraMove() {

    }

    @Override
    public void onBannerClick(SliderHeader sliderHeader, BannerData bannerData, int position) {

    }

    @Override
    public void onTickerClick(SliderHeader sliderHeader, AnnouncementData announcementData, int position) {

    }

    @Override
    public void onVideoClick(VideoData videoData, int position) {

    }

    @Override
    public void onBlogClick(SliderHeader sliderHeader, BlogArticle blogArticle, int position) {

    }

    @Override
    public void onBlogViewAllClick(SliderHeader sliderHeader, int position) {

    }

    /**
     * Size guide option taps are received but not acted on.
     */
    @Override
    public void onSizeGuideOption(int position, OptionHeader optionHeader) {

    }

    @Override
    public void onBackOption(int position, OptionHeader optionHeader) {

    }
}
