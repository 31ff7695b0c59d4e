/*
 * Keeps a product detail page in step with the shared cart, wishlist and custom template lists
 * held in Constants, reacting to events posted on GlobalBus. updateTableView works out the
 * quantity to show for the product or its selected variant, either from a matching cart line or
 * from a minimum quantity, and writes it into the template entries, notifying
 * customProdTempAdapter by position. The @Subscribe handlers refresh the favourite flag, the cart
 * badge, variant stock and price after a cart-creation response, and product entries inside slider
 * templates. The CartAPI handler posts UpdateAllCart, which this same class also handles. Most
 * handlers hop to the UI thread through getActivity(), so they rely on the fragment being
 * attached.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.Cart.VariantData;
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
import com.ixlero.ownsdk.databinding.FragmentProductPageTwoBinding;

import org.greenrobot.eventbus.Subscribe;

public class ProductPageTwoFragment extends Fragment implements View.OnClickListener, ImagePagerAdapter.ImagePagerListener, OptionItemListener, OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, ProductListener, SlideHeaderInterface, ProductDetailMvpView, CustomAttributesAdapter.CustomAttributesListener, CustomProdTempAdapter.CustomProdTempListener {


    /**
     * Starts at 1 and is overwritten by updateTableView with either the cart line quantity or a
     * minimum limit, then written as a string into type 8 template entries.
     */
    int quantity = 1;
    /**
     * Read by the cart badge handlers, so it must be bound before CartUpdate or CartCountUpdate
     * arrive while isCartEnabled is true.
     */
    FragmentProductPageTwoBinding detailBinding;
    ProductData productData;
    /**
     * While false, both cart badge handlers return without touching the view.
     */
    boolean isCartEnabled = false;
    /**
     * May be null; every notify call is guarded, so template entries are still mutated and show up
     * once an adapter is built over the same list.
     */
    CustomProdTempAdapter customProdTempAdapter;
    /**
     * The selected variant used to match cart lines by variant id; while null, a variant product
     * is never matched against the cart.
     */
    VariantData compareVariant = null;

    private void updateTableView() {
        // Returns early when detached, because the whole update is posted through the activity's
        // UI thread.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            boolean isCartFindStatus = false;
            // Variant products match a cart line on both product id and variant id; non-variant
            // products match on product id only.
            if (productData.isVariantAvailable()) {
                if (compareVariant != null) {
                    for (CartData cartData : Constants.getCartDataArrayList()) {
                        if (cartData.getProduct_id().equals(productData.getProduct_id())) {
                            if (cartData.getSelectVariant().getVariantId().equals(compareVariant.getVariantId())) {
                                // A cart line's quantity takes precedence over any minimum limit.
                                quantity = cartData.getProductQuantity();
                                isCartFindStatus = true;
                                break;
                            }
                        }
                    }
                }
                // With no cart match the quantity falls back to 1, then the product minimum, then
                // the variant minimum; for example, product "2" and variant "3" give 3, and both
                // empty give 1.
                if (!isCartFindStatus) {
                    quantity = 1;
                    // Empty strings are skipped, but Integer.parseInt throws NumberFormatException
                    // on any other non-numeric text.
                    if (!productData.getMinimumLimitedQty().isEmpty()) {
                        quantity = Integer.parseInt(productData.getMinimumLimitedQty());
                    }
                    if (compareVariant != null) {
                        if (!compareVariant.getMinimumLimitedQty().isEmpty()) {
                            quantity = Integer.parseInt(compareVariant.getMinimumLimitedQty());
                        }
                    }
                    // The counter is the entry's index in Constants.customProdTempDataArrayList
                    // and is passed as the adapter position, so list order must match adapter
                    // order; it advances for every entry, not only matched ones.
                    int customProdTempDataCount = 0;
                    for (CustomProdTempData customProdTempData : Constants.customProdTempDataArrayList) {
                        if (customProdTempData.getType() == 8) {
                            customProdTempData.setAvailable(true);
                            customProdTempData.setQuantity("" + quantity);
                            if (customProdTempAdapter != null) {
                                customProdTempAdapter.notifyItemChanged(customProdTempDataCount, customProdTempData);
                            }
                        } else if (customProdTempData.getType() == 9 || customProdTempData.getType() == 15) {
                            customProdTempData.setAvailable(true);
                            customProdTempData.setCartStatus("");
                            customProdTempData.setAddCartBtnName("ADD TO CART");
                            if (customProdTempAdapter != null) {
                                customProdTempAdapter.notifyItemChanged(customProdTempDataCount, customProdTempData);
                            }
                        }
                        customProdTempDataCount++;
                    }
                } else {
                    // When a cart line was found, only type 8 quantities are rewritten; button
                    // entries keep their current state.
                    int customProdTempDataCount = 0;
                    for (CustomProdTempData customProdTempData : Constants.customProdTempDataArrayList) {
                        if (customProdTempData.getType() == 8) {
                            customProdTempData.setAvailable(true);
                            customProdTempData.setQuantity("" + quantity);
                            if (customProdTempAdapter != null) {
                                customProdTempAdapter.notifyItemChanged(customProdTempDataCount, customProdTempData);
                            }
                        }
                        customProdTempDataCount++;
                    }
                }
            } else {
                // No quantity is taken here; quantity keeps whatever value it already held.
                for (CartData cartData : Constants.getCartDataArrayList()) {
                    if (cartData.getProduct_id().equals(productData.getProduct_id())) {
                        isCartFindStatus = true;
                        break;
                    }
                }
            }
            // product-level update, run for variant and non-variant products alike
            if (!isCartFindStatus) {
                // This pass recomputes quantity from the product minimum alone, with no variant
                // minimum.
                quantity = 1;
                if (!productData.getMinimumLimitedQty().isEmpty()) {
                    quantity = Integer.parseInt(productData.getMinimumLimitedQty());
                }
                int customProdTempDataCount = 0;
                for (CustomProdTempData customProdTempData : Constants.customProdTempDataArrayList) {
                    if (customProdTempData.getType() == 8) {
                        customProdTempData.setAvailable(true);
                        customProdTempData.setQuantity("" + quantity);
                        if (customProdTempAdapter != null) {
                            customProdTempAdapter.notifyItemChanged(customProdTempDataCount, customProdTempData);
                        }
                    } else if (customProdTempData.getType() == 9 || customProdTempData.getType() == 15) {
                        customProdTempData.setAvailable(true);
                        customProdTempData.setCartStatus("");
                        customProdTempData.setAddCartBtnName("ADD TO CART");
                        if (customProdTempAdapter != null) {
                            customProdTempAdapter.notifyItemChanged(customProdTempDataCount, customProdTempData);
                        }
                    }
                    customProdTempDataCount++;
                }
            } else {
                // The quantity set earlier, from the cart line or the previous value, is written
                // into type 8 entries again.
                int customProdTempDataCount = 0;
                for (CustomProdTempData customProdTempData : Constants.customProdTempDataArrayList) {
                    if (customProdTempData.getType() == 8) {
                        customProdTempData.setAvailable(true);
                        customProdTempData.setQuantity("" + quantity);
                        if (customProdTempAdapter != null) {
                            customProdTempAdapter.notifyItemChanged(customProdTempDataCount, customProdTempData);
                        }
                    }
                    customProdTempDataCount++;
                }
            }
            // Runs on the UI thread after every branch, so the loading indicator is dismissed
            // whether or not a cart line was found.
            loadingDismiss();
        });
    }

    /**
     * Sets the favourite flag by product id membership in the favourites list; an empty list gives
     * false. Only the flag changes, so there is no UI thread hop.
     */
    @Subscribe
    public void getMessage(Event.WishListUpdate object) {
        if (Constants.getFavouriteDataArrayList().size() > 0) {
            boolean isFind = false;
            for (ProductData data : Constants.getFavouriteDataArrayList()) {
                if (data.getProduct_id().equals(productData.getProduct_id())) {
                    isFind = true;
                    break;
                }
            }
            productData.setFavourite(isFind);
        } else {
            productData.setFavourite(false);
        }
    }

    /**
     * The badge shows the total product count and is hidden when that count is zero.
     */
    @Subscribe
    public void getMessage(Event.CartUpdate object) {
        if (isCartEnabled) {
            if (Constants.getAllProductCount() > 0) {
                detailBinding.cartQuantity.setVisibility(View.VISIBLE);
                detailBinding.cartQuantity.setText(Constants.getAllProductCount() + "");
            } else {
                detailBinding.cartQuantity.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same badge logic as the CartUpdate handler, triggered by a different event.
     */
    @Subscribe
    public void getMessage(Event.CartCountUpdate object) {
        if (isCartEnabled) {
            if (Constants.getAllProductCount() > 0) {
                detailBinding.cartQuantity.setVisibility(View.VISIBLE);
                detailBinding.cartQuantity.setText(Constants.getAllProductCount() + "");
            } else {
                detailBinding.cartQuantity.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only a createCartApiResponse aimed at the product_detail screen is handled; any other status
     * or screen is ignored.
     */
    @Subscribe
    public void getMessage(Event.CartAPI object) {
        getActivity().runOnUiThread(() -> {
            if (object.getEventStatus().equals("createCartApiResponse") && object.getEventScreen().equals("product_detail")) {
                // Starts as an empty VariantData and is replaced by the first response variant
                // whose id matches one of the product's variants.
                VariantData varianCartData = new VariantData();
                boolean isVariantFound = false;
                // The nested loops stop at the first id match, copying cart line id, stock and
                // price fields from the response into the product's own variant.
                for (VariantData data1 : object.getVariantDataArrayList()) {
                    for (VariantData data : productData.getVariantDataArrayList()) {
                        if (data1.getVariantId().equals(data.getVariantId())) {
                            data.setCart_line_id(data1.getCart_line_id());
                            data.setAvailableForSale(data1.getAvailableForSale());
                            data.setQuantityAvailable(data1.getQuantityAvailable());
                            data.setCurrentlyNotInStock(data1.getCurrentlyNotInStock());
                            data.setPrice(data1.getPrice());
                            data.setCompareAtPrice(data1.getCompareAtPrice());
                            varianCartData = data1;
                            // When the matched variant is the selected one, compareVariant is
                            // pointed at the product's updated instance so later reads see the new
                            // stock and price.
                            if (compareVariant.getVariantId().equals(data.getVariantId())) {
                                compareVariant = data;
                            }
                            isVariantFound = true;
                            break;
                        }
                    }
                    if (isVariantFound) {
                        break;
                    }
                }
                // Needs availableForSale equal to the string "true" and a positive stock; for
                // example, a requested quantity of 5 against "3" available calls showMaximumLimit,
                // while 3 adds to cart and posts UpdateAllCart.
                if (varianCartData.getAvailableForSale().equals("true") && Integer.parseInt(varianCartData.getQuantityAvailable()) > 0) {
                    if (object.getCartData().getProductQuantity() <= Integer.parseInt(varianCartData.getQuantityAvailable())) {
                        addToCart(varianCartData, object.getCurrentBtn());
                        // Carries the cart line, the matched variant and the product so slider
                        // entries elsewhere can be refreshed; this class receives it in the
                        // UpdateAllCart handler.
                        Event.UpdateAllCart event = new Event.UpdateAllCart("update");
                        event.setCartData(object.getCartData());
                        event.setVariantData(varianCartData);
                        event.setProductData(productData);
                        GlobalBus.getBus().post(event);
                    } else {
                        showMaximumLimit();
                    }

                } else {
                    // When unavailable or out of stock, the variant is matched again and its price
                    // redisplayed instead of adding to cart.
                    getMatchVariant();
                    displayVariantPrice();
                }

            }
        });
    }

    /**
     * For status "update", scans template entries of type 11 and, inside their slider headers, a
     * type 51 header for the product whose id matches the event's cart line.
     */
    @Subscribe
    public void getMessage(Event.UpdateAllCart object) {
        getActivity().runOnUiThread(() -> {
            if (object.getStatus().equals("update")) {
                int customTempCount = 0;
                for (CustomProdTempData tempData : Constants.customProdTempDataArrayList) {
                    if (tempData.getType() == 11) {
                        //slider adapter data
                        for (int i = 0; i < tempData.getSliderHeaderArrayList().size(); i++) {
                            SliderHeader sliderHeader = tempData.getSliderHeaderArrayList().get(i);
                            if (sliderHeader.getType() == 51) {
                                //update data
                                for (ProductData data : sliderHeader.getSliderDataArrayList()) {
                                    if (data.getProduct_id().equals(object.getCartData().getProduct_id())) {
                                        boolean isVariantFound = false;
                                        // Outer loop over the event product's variants, inner loop
                                        // over the slider product's variants; the first id match
                                        // copies stock and price fields and then sets the
                                        // product-level fields from that variant.
                                        for (VariantData variantData : object.getProductData().getVariantDataArrayList()) {
                                            for (VariantData variantData1 : data.getVariantDataArrayList()) {
                                                if (variantData.getVariantId().equals(variantData1.getVariantId())) {
                                                    variantData1.setCart_line_id(variantData.getCart_line_id());
                                                    variantData1.setAvailableForSale(variantData.getAvailableForSale());
                                                    variantData1.setQuantityAvailable(variantData.getQuantityAvailable());
                                                    variantData1.setCurrentlyNotInStock(variantData.getCurrentlyNotInStock());
                                                    variantData1.setPrice(variantData.getPrice());
                                                    variantData1.setCompareAtPrice(variantData.getCompareAtPrice());
                                                    isVariantFound = true;
                                                    break;
                                                }
                                            }

                                            if (isVariantFound) {
                                                data.setCart_line_id(variantData.getCart_line_id());
                                                data.setOriginalPrice(variantData.getPrice());
                                                data.setDiscountPrice(variantData.getCompareAtPrice());
                                                // Discount is set only when compareAtPrice is below
                                                // price, for example "8.0" against "10.0"; it is
                                                // never cleared here, and Float.parseFloat throws on
                                                // non-numeric text.
                                                if (Float.parseFloat(variantData.getCompareAtPrice()) < Float.parseFloat(variantData.getPrice())) {
                                                    data.setDiscount(true);
                                                }

                                                data.setAvailableForSale(variantData.getAvailableForSale());
                                                break;
                                            }
                                        }
                                        // Stops after the first product with a matching id.
                                        break;
                                    }
                                }
                                // only the first product slider is looked at
                                break;
                            }
                        }
                        // Notifies with the type 11 entry's index even when nothing inside it
                        // matched.
                        if (customProdTempAdapter != null) {
                            customProdTempAdapter.notifyItemChanged(customTempCount, tempData);
                        }
                    }
                    // Counts every entry so the index stays aligned with the adapter position.
                    customTempCount++;
                }

            }
        });
    }



}
