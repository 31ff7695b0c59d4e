/*
 * Binds a list of ProductData to one of nine product-card layouts chosen by a single design
 * number, and turns taps on add, minus, plus and favourite controls into ProductListener calls.
 * Before each call it checks stock, minimum and maximum limits against the cart list kept in
 * Constants, and it reports rule failures through errorDialog. The design number drives both
 * getItemViewType and onBindViewHolder, so every row in one adapter uses the same holder class. A
 * separate map dialog path picks a point for the cart. mapDialog ties the map camera to
 * Constants.latitude and longitude, getCurrentLocation and locationListener feed positions into
 * the same fields, and getAddressFromLocation reverse-geocodes them off the main thread before
 * checkLocationOnMove restyles the confirm button.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.table_views.product;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixlero.ownsdk.Data.AddressData;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.ItemProdEightVerticalBinding;
import com.ixlero.ownsdk.databinding.ItemProdFiveVerticalBinding;
import com.ixlero.ownsdk.databinding.ItemProdSevenVerticalBinding;
import com.ixlero.ownsdk.databinding.ItemProdSixVerticalBinding;
import com.ixlero.ownsdk.databinding.ItemProductFourVerticalBinding;
import com.ixlero.ownsdk.databinding.ItemProductThreeVerticalBinding;
import com.ixlero.ownsdk.databinding.ItemProductTwoVerticalBinding;
import com.ixlero.ownsdk.databinding.ItemProductsBinding;
import com.ixlero.ownsdk.databinding.ItemVerticalSellBinding;
import com.ixlero.ownsdk.views_customs.SingleShotLocationProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * The adapter keeps the caller's list by reference. Click handlers write cart flags, quantities
 * and favourite state straight onto those ProductData objects, so any other holder of the same
 * list sees the changes. The context must be an AppCompatActivity for the map path, because
 * getAddressFromLocation casts it to post results to the UI thread.
 */
public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * app_prod_design picks the layout for all rows: 1 to 8 select a dedicated holder and any
     * other value selects the basic ProductViewHolder. headerIndex goes to the holders' bind in
     * every layout except 2 and 3. It also goes to listener.onAdd from every add path except the
     * map dialog, which sends 0.
     */
    int headerIndex, app_prod_design;
    Context context;
    /**
     * This is the same list object the caller passed in. setData swaps in another reference and
     * does not copy, and null entries are allowed and skipped at bind time.
     */
    ArrayList<ProductData> productDataArrayList;
    /**
     * Receives every cart and wishlist action. Apart from deleteCartItem, the adapter itself only
     * changes ProductData flags and holder counters, and leaves the cart list in Constants
     * unchanged.
     */
    ProductListener listener;

    /**
     * Stores the arguments as given, with no copy and no notify call. RecyclerView queries the
     * adapter once it is attached.
     */
    public ProductAdapter(Context context, int app_prod_design, final ArrayList<ProductData> productDataArrayList, ProductListener listener, int headerIndex) {
        this.context = context;
        this.app_prod_design = app_prod_design;
        this.productDataArrayList = productDataArrayList;
        this.listener = listener;
        this.headerIndex = headerIndex;
    }

    /**
     * Ignores position, so every row gets the same type: app_prod_design when it is 1 to 8, and 0
     * otherwise. For example, a design of 12 gives type 0. onCreateViewHolder then builds a
     * ProductViewHolder, and the default branch of onBindViewHolder casts to that same class.
     */
    @Override
    public int getItemViewType(int position) {
        switch (app_prod_design) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            case 8:
                return 8;
            default:
                return 0;
        }
    }

    /**
     * Each type inflates its own generated binding with attachToRoot false, because RecyclerView
     * adds the row view itself. Every holder receives the adapter's context and listener, not the
     * parent's context.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        switch (viewType) {
            case 0:
                ItemProductsBinding productsBinding = ItemProductsBinding.inflate(
                        LayoutInflater.from(parent.getContext()), parent, false);
                return new ProductViewHolder(productsBinding, context, listener);
            case 1:
                ItemVerticalSellBinding verticalSellBinding = ItemVerticalSellBinding.inflate(
                        LayoutInflater.from(parent.getContext()), parent, false);
                return new HalfVerticalHolder(verticalSellBinding, context, listener);
            case 2:
                ItemProductTwoVerticalBinding productTwoVerticalBinding = ItemProductTwoVerticalBinding.inflate(
                        LayoutInflater.from(parent.getContext()), parent, false);
                return new ProductTwoVerticalHolder(productTwoVerticalBinding, context, listener);
            case 3:
                ItemProductThreeVerticalBinding productThreeVerticalBinding = ItemProductThreeVerticalBinding.inflate(
                        LayoutInflater.from(parent.getContext()), parent, false);
                return new ProductThreeVerticalHolder(productThreeVerticalBinding, context, listener);
            case 4:
                ItemProductFourVerticalBinding productFourVerticalBinding = ItemProductFourVerticalBinding.inflate(
                        LayoutInflater.from(parent.getContext()), parent, false);
                return new ProductFourVerticalHolder(productFourVerticalBinding, context, listener);
            case 5:
                ItemProdFiveVerticalBinding productFiveVerticalBinding = ItemProdFiveVerticalBinding.inflate(
                        LayoutInflater.from(parent.getContext()), parent, false);
                return new ProductFiveVerticalHolder(productFiveVerticalBinding, context, listener);
            case 6:
                ItemProdSixVerticalBinding productSixVerticalBinding = ItemProdSixVerticalBinding.inflate(
                        LayoutInflater.from(parent.getContext()), parent, false);
                return new ProductSixVerticalHolder(productSixVerticalBinding, context, listener);
            case 7:
                ItemProdSevenVerticalBinding productSevenVerticalBinding = ItemProdSevenVerticalBinding.inflate(
                        LayoutInflater.from(parent.getContext()), parent, false);
                return new ProductSevenVerticalHolder(productSevenVerticalBinding, context, listener);
            case 8:
                ItemProdEightVerticalBinding productEightVerticalBinding = ItemProdEightVerticalBinding.inflate(
                        LayoutInflater.from(parent.getContext()), parent, false);
                return new ProductEightVerticalHolder(productEightVerticalBinding, context, listener);
            // Any type outside 0 to 8 also gets the basic product layout, which matches the
            // default branch of getItemViewType.
            default:
                ItemProductsBinding binding = ItemProductsBinding.inflate(
                        LayoutInflater.from(parent.getContext()), parent, false);
                return new ProductViewHolder(binding, context, listener);
        }
    }

    /**
     * Binds the row and attaches fresh click handlers on every call. Each handler captures this
     * call's data and position, so a tap acts on the product the holder showed at its most recent
     * bind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        // A null entry leaves the recycled holder as it was last bound, including its previous
        // views and click handlers.
        final ProductData data = productDataArrayList.get(position);
        if (data != null) {
            // Switches on app_prod_design instead of holder.getItemViewType(). The casts below
            // hold only because both values come from the same field, and setData changes that
            // field together with a full notifyDataSetChanged.
            switch (app_prod_design) {
                case 1:
                    HalfVerticalHolder halfVerticalHolder = (HalfVerticalHolder) holder;
                    halfVerticalHolder.bind(headerIndex, data, position);
                    // Add flow: a product counts as addable when getAvailableForSale() returns the
                    // string "true". Under one specific package name, a product without variants
                    // is added only if isDefaultTitleOnLocation() is true; otherwise an
                    // Unavailable dialog appears. Products with variants go straight to onAdd
                    // there. Under any other package name the location check is skipped.
                    halfVerticalHolder.itemView.addToCartTv.setOnClickListener(v -> {
                        if (data.getAvailableForSale().equals("true")) {
                            if (Constants.package_name.equals("com.ixlero.alfatahstore")) {
                                if (!data.isVariantAvailable()) {
                                    if (data.isDefaultTitleOnLocation()) {
                                        // The flags are set before notifyItemChanged, so the
                                        // rebind that follows reads cartAvailable true and
                                        // cartQuantity 1. onAdd then receives the already updated
                                        // object and the card's image view.
                                        data.setCartAvailable(true);
                                        data.setCartQuantity(1);
                                        notifyItemChanged(position);
                                        listener.onAdd(((HalfVerticalHolder) holder).itemView.productImg, data, position, headerIndex);
                                    } else {
                                        errorDialog("Unavailable", data.getProduct_name() + " is not available at your location");
                                    }
                                } else {
                                    // For variant products the adapter sets no cart flags;
                                    // everything after this point is up to onAdd.
                                    listener.onAdd(((HalfVerticalHolder) holder).itemView.productImg, data, position, headerIndex);
                                }
                            } else {
                                if (!data.isVariantAvailable()) {
                                    data.setCartAvailable(true);
                                    data.setCartQuantity(1);
                                    notifyItemChanged(position);
                                }
                                listener.onAdd(((HalfVerticalHolder) holder).itemView.productImg, data, position, headerIndex);
                            }
                        } else {
                            // Items not for sale reach onAdd only when isCallForPriceFound() is
                            // true, and no cart flags are touched. Otherwise the tap does nothing.
                            if (data.isCallForPriceFound()) {
                                listener.onAdd(((HalfVerticalHolder) holder).itemView.productImg, data, position, headerIndex);
                            }
                        }
                    });
                    // Minus flow: the floor is getMinimumLimitedQty() parsed as an int, or 1 when
                    // that string is empty, so any non-empty value must hold digits. Above the
                    // floor the counter drops by one and onMinus gets false. At or below the floor
                    // the label stays as it is and onMinus gets true. Example: floor 2 and counter
                    // 3 shows 2 and sends false; the next tap, at 2, sends true.
                    halfVerticalHolder.itemView.minusTv.setOnClickListener(v -> {
                        if (data.getAvailableForSale().equals("true")) {
                            int min_limit;
                            if (data.getMinimumLimitedQty().isEmpty()) {
                                min_limit = 1;
                            } else {
                                min_limit = Integer.parseInt(data.getMinimumLimitedQty());
                            }
                            HalfVerticalHolder halfVerticalHolder1 = (HalfVerticalHolder) holder;
                            if (halfVerticalHolder1.quantity > min_limit) {
                                // The pre-decrement changes the holder's counter before the text
                                // is built, so the counter and the label stay equal.
                                halfVerticalHolder1.itemView.quantityTv.setText("" + --halfVerticalHolder1.quantity);
                                listener.onMinus(halfVerticalHolder1.itemView.productImg, data, position, false);
                            } else {
                                // Nothing changes locally on this path; only the listener learns
                                // that the floor was reached.
                                listener.onMinus(halfVerticalHolder1.itemView.productImg, data, position, true);
                            }
                        }
                    });
                    // Plus flow, only for products where isVariantAvailable() is false; for
                    // variant products the tap does nothing. Two checks run in order. First, the
                    // holder's counter must be below the variant's available quantity. Second, the
                    // cart-wide total for this product must stay below max_limit.
                    halfVerticalHolder.itemView.plusTv.setOnClickListener(v -> {
                        if (data.getAvailableForSale().equals("true")) {
                            if (!data.isVariantAvailable()) {
                                final ArrayList<VariantData> variantDataArrayList = data.getVariantDataArrayList();
                                // The first variant entry supplies stock and the per-variant
                                // limit, so the variant list of a product without variants must
                                // hold at least one entry.
                                VariantData variantData = variantDataArrayList.get(0);
                                HalfVerticalHolder halfVerticalHolder1 = (HalfVerticalHolder) holder;
                                if (halfVerticalHolder1.quantity < Integer.parseInt(variantData.getQuantityAvailable())) {
                                    // max_limit starts at 99. It is replaced by the product limit
                                    // when that string is non-empty, then by the variant limit
                                    // when that is non-empty, so a variant limit wins. Example:
                                    // product "10" with variant "4" gives 4; product "10" with an
                                    // empty variant limit gives 10.
                                    int max_limit = 99;
                                    if (!data.getProductMaxLimit().isEmpty()) {
                                        max_limit = Integer.parseInt(data.getProductMaxLimit());
                                    }
                                    if (!variantData.getVariantMaxLimit().isEmpty()) {
                                        max_limit = Integer.parseInt(variantData.getVariantMaxLimit());
                                    }
                                    // prod_qty sums the quantities of cart lines for the same
                                    // product but a different variant. The line for this exact
                                    // variant is left out because its amount is tracked by the
                                    // holder's counter. Example: with this variant at 2 and
                                    // another variant of the product at 3 in the cart, prod_qty is
                                    // 3.
                                    int prod_qty = 0;
                                    for (CartData cartData : Constants.getCartDataArrayList()) {
                                        // The branch is empty on purpose: this condition only
                                        // marks the line to leave out of the sum. Because of the
                                        // short-circuit, getSelectVariant() is read only for lines
                                        // with a matching product id, and for those it must not be
                                        // null.
                                        if (cartData.getProduct_id().equals(data.getProduct_id()) && cartData.getSelectVariant().getVariantId().equals(variantData.getVariantId())) {

                                        } else {
                                            if (data.getProduct_id().equals(cartData.getProduct_id())) {
                                                prod_qty += cartData.getProductQuantity();
                                            }
                                        }
                                    }

                                    // The strict less-than lets a tap through only while the total
                                    // is below the limit. Example: max 5, prod_qty 2 and counter 2
                                    // gives 4 < 5, so the counter becomes 3. On the next tap 2 + 3
                                    // = 5 is not below 5, so the dialog shows.
                                    if ((prod_qty + halfVerticalHolder1.quantity) < max_limit) {
                                        // Writes counter + 1 into the label and parses it back, so
                                        // the counter ends one higher and equal to the shown text.
                                        // For example, 3 is written as "4" and read back as 4.
                                        halfVerticalHolder1.itemView.quantityTv.setText(halfVerticalHolder1.quantity + 1 + "");
                                        halfVerticalHolder1.quantity = Integer.parseInt(halfVerticalHolder1.itemView.quantityTv.getText()
                                                .toString());
                                        listener.onPlus(halfVerticalHolder1.itemView.productImg, data, position);
                                    } else {
                                        // Cart-wide limit reached. The stock check below uses the
                                        // same title with a longer message.
                                        errorDialog("Maximum quantity reached", "No more " + data.getProduct_name() + " are available for sale.");
                                    }
                                } else {
                                    // Reached when the counter already equals or exceeds the
                                    // variant's available quantity, for example a counter of 5
                                    // with quantityAvailable "5".
                                    errorDialog("Maximum quantity reached", "No more " + data.getProduct_name() + " are available for sale. Thank you");
                                }
                            }
                        }
                    });
                    // Favourite toggle: flips isFavourite on the shared ProductData, rebinds the
                    // row, and sends the listener "remove" or "add" to match the new state.
                    halfVerticalHolder.itemView.favouriteProductIv.setOnClickListener(v -> {
                        String isFav;
                        if (data.isFavourite()) {
                            data.setFavourite(false);
                            isFav = "remove";
                        } else {
                            data.setFavourite(true);
                            isFav = "add";
                        }
                        // RecyclerView hands this payload to the three-argument onBindViewHolder,
                        // whose default implementation calls the two-argument bind above. That
                        // bind redraws the whole row and reattaches the handlers.
                        notifyItemChanged(position, data);
                        listener.onWishList(data, position, isFav);
                    });
                    break;
                case 2:
                    // Layout 2 binds without headerIndex, but its add handler still passes
                    // headerIndex to onAdd. All four handlers follow the same rules as layout 1.
                    ProductTwoVerticalHolder productTwoVerticalHolder = (ProductTwoVerticalHolder) holder;
                    productTwoVerticalHolder.bind(data, position);
                    // Same add rules as layout 1, including the call-for-price branch. The holder
                    // is recast inside the lambda to reach productImg, the view that onAdd
                    // receives.
                    productTwoVerticalHolder.itemView.addToCartTv.setOnClickListener(v -> {
                        if (data.getAvailableForSale().equals("true")) {
                            if (Constants.package_name.equals("com.ixlero.alfatahstore")) {
                                if (!data.isVariantAvailable()) {
                                    if (data.isDefaultTitleOnLocation()) {
                                        data.setCartAvailable(true);
                                        data.setCartQuantity(1);
                                        notifyItemChanged(position);
                                        listener.onAdd(((ProductTwoVerticalHolder) holder).itemView.productImg, data, position, headerIndex);
                                    } else {
                                        errorDialog("Unavailable", data.getProduct_name() + " is not available at your location");
                                    }
                                } else {
                                    listener.onAdd(((ProductTwoVerticalHolder) holder).itemView.productImg, data, position, headerIndex);
                                }
                            } else {
                                if (!data.isVariantAvailable()) {
                                    data.setCartAvailable(true);
                                    data.setCartQuantity(1);
                                    notifyItemChanged(position);
                                }
                                listener.onAdd(((ProductTwoVerticalHolder) holder).itemView.productImg, data, position, headerIndex);
                            }
                        } else {
                            if (data.isCallForPriceFound()) {
                                listener.onAdd(((ProductTwoVerticalHolder) holder).itemView.productImg, data, position, headerIndex);
                            }
                        }
                    });
                    // Same floor rule as layout 1. Example: a minimum of "3" with the counter at 4
                    // shows 3 and sends onMinus false.
                    productTwoVerticalHolder.itemView.minusTv.setOnClickListener(v -> {
                        if (data.getAvailableForSale().equals("true")) {
                            int min_limit;
                            if (data.getMinimumLimitedQty().isEmpty()) {
                                min_limit = 1;
                            } else {
                                min_limit = Integer.parseInt(data.getMinimumLimitedQty());
                            }
                            ProductTwoVerticalHolder productTwoVerticalHolder1 = (ProductTwoVerticalHolder) holder;
                            if (productTwoVerticalHolder1.quantity > min_limit) {
                                productTwoVerticalHolder1.itemView.quantityTv.setText("" + --productTwoVerticalHolder1.quantity);
                                listener.onMinus(productTwoVerticalHolder1.itemView.productImg, data, position, false);
                            } else {
                                listener.onMinus(productTwoVerticalHolder1.itemView.productImg, data, position, true);
                            }
                        }
                    });
                    // Runs the same stock check and cart-wide limit check as layout 1, using the
                    // counter stored on this ProductTwoVerticalHolder.
                    productTwoVerticalHolder.itemView.plusTv.setOnClickListener(v -> {
                        if (data.getAvailableForSale().equals("true")) {
                            if (!data.isVariantAvailable()) {
                                final ArrayList<VariantData> variantDataArrayList = data.getVariantDataArrayList();
                                VariantData variantData = variantDataArrayList.get(0);
                                ProductTwoVerticalHolder productTwoVerticalHolder1 = (ProductTwoVerticalHolder) holder;
                                if (productTwoVerticalHolder1.quantity < Integer.parseInt(variantData.getQuantityAvailable())) {
                                    int max_limit = 99;
                                    if (!data.getProductMaxLimit().isEmpty()) {
                                        max_limit = Integer.parseInt(data.getProductMaxLimit());
                                    }
                                    if (!variantData.getVariantMaxLimit().isEmpty()) {
                                        max_limit = Integer.parseInt(variantData.getVariantMaxLimit());
                                    }
                                    int prod_qty = 0;
                                    // The cart list is read at tap time, so the total reflects
                                    // every line present when the user presses plus, not when the
                                    // row was bound.
                                    for (CartData cartData : Constants.getCartDataArrayList()) {
                                        if (cartData.getProduct_id().equals(data.getProduct_id()) && cartData.getSelectVariant().getVariantId().equals(variantData.getVariantId())) {

                                        } else {
                                            if (data.getProduct_id().equals(cartData.getProduct_id())) {
                                                prod_qty += cartData.getProductQuantity();
                                            }
                                        }
                                    }

                                    if ((prod_qty + productTwoVerticalHolder1.quantity) < max_limit) {
                                        productTwoVerticalHolder1.itemView.quantityTv.setText(productTwoVerticalHolder1.quantity + 1 + "");
                                        productTwoVerticalHolder1.quantity = Integer.parseInt(productTwoVerticalHolder1.itemView.quantityTv.getText()
                                                .toString());
                                        listener.onPlus(productTwoVerticalHolder1.itemView.productImg, data, position);
                                    } else {
                                        errorDialog("Maximum quantity reached", "No more " + data.getProduct_name() + " are available for sale.");
                                    }
                                } else {
                                    errorDialog("Maximum quantity reached", "No more " + data.getProduct_name() + " are available for sale. Thank you");
                                }
                            }
                        }
                    });
                    // Same favourite toggle as layout 1, sending "add" or "remove" with this row's
                    // position.
                    productTwoVerticalHolder.itemView.favouriteProductIv.setOnClickListener(v -> {
                        String isFav;
                        if (data.isFavourite()) {
                            data.setFavourite(false);
                            isFav = "remove";
                        } else {
                            data.setFavourite(true);
                            isFav = "add";
                        }
                        notifyItemChanged(position, data);
                        listener.onWishList(data, position, isFav);
                    });
                    break;
                case 3:
                    // Layout 3 also binds without headerIndex. Its minus, plus and favourite
                    // handlers keep the rules of layout 1.
                    ProductThreeVerticalHolder productThreeVerticalHolder = (ProductThreeVerticalHolder) holder;
                    productThreeVerticalHolder.bind(data, position);
                    // Unlike layouts 1, 2 and 4, this add handler has no branch for products not
                    // for sale. Taps on such items, including call-for-price ones, do nothing.
                    productThreeVerticalHolder.itemView.addToCartTv.setOnClickListener(v -> {
                        if (data.getAvailableForSale().equals("true")) {
                            if (Constants.package_name.equals("com.ixlero.alfatahstore")) {
                                if (!data.isVariantAvailable()) {
                                    if (data.isDefaultTitleOnLocation()) {
                                        data.setCartAvailable(true);
                                        data.setCartQuantity(1);
                                        notifyItemChanged(position);
                                        listener.onAdd(((ProductThreeVerticalHolder) holder).itemView.productImg, data, position, headerIndex);
                                    } else {
                                        errorDialog("Unavailable", data.getProduct_name() + " is not available at your location");
                                    }
                                } else {
                                    listener.onAdd(((ProductThreeVerticalHolder) holder).itemView.productImg, data, position, headerIndex);
                                }
                            } else {
                                if (!data.isVariantAvailable()) {
                                    data.setCartAvailable(true);
                                    data.setCartQuantity(1);
                                    notifyItemChanged(position);
                                }
                                listener.onAdd(((ProductThreeVerticalHolder) holder).itemView.productImg, data, position, headerIndex);
                            }
                        }
                    });
                    // Same floor rule: an empty minimum means 1, and at the floor onMinus gets
                    // true with no label change.
                    productThreeVerticalHolder.itemView.minusTv.setOnClickListener(v -> {
                        if (data.getAvailableForSale().equals("true")) {
                            int min_limit;
                            if (data.getMinimumLimitedQty().isEmpty()) {
                                min_limit = 1;
                            } else {
                                min_limit = Integer.parseInt(data.getMinimumLimitedQty());
                            }
                            ProductThreeVerticalHolder productThreeVerticalHolder1 = (ProductThreeVerticalHolder) holder;
                            if (productThreeVerticalHolder1.quantity > min_limit) {
                                productThreeVerticalHolder1.itemView.quantityTv.setText("" + --productThreeVerticalHolder1.quantity);
                                listener.onMinus(productThreeVerticalHolder1.itemView.productImg, data, position, false);
                            } else {
                                listener.onMinus(productThreeVerticalHolder1.itemView.productImg, data, position, true);
                            }
                        }
                    });
                    // Same two ordered checks as layout 1: variant stock first, then the cart-wide
                    // total against the variant, product or default 99 limit.
                    productThreeVerticalHolder.itemView.plusTv.setOnClickListener(v -> {
                        if (data.getAvailableForSale().equals("true")) {
                            if (!data.isVariantAvailable()) {
                                final ArrayList<VariantData> variantDataArrayList = data.getVariantDataArrayList();
                                VariantData variantData = variantDataArrayList.get(0);
                                ProductThreeVerticalHolder productThreeVerticalHolder1 = (ProductThreeVerticalHolder) holder;
                                if (productThreeVerticalHolder1.quantity < Integer.parseInt(variantData.getQuantityAvailable())) {
                                    int max_limit = 99;
                                    if (!data.getProductMaxLimit().isEmpty()) {
                                        max_limit = Integer.parseInt(data.getProductMaxLimit());
                                    }
                                    if (!variantData.getVariantMaxLimit().isEmpty()) {
                                        max_limit = Integer.parseInt(variantData.getVariantMaxLimit());
                                    }
                                    int prod_qty = 0;
                                    for (CartData cartData : Constants.getCartDataArrayList()) {
                                        if (cartData.getProduct_id().equals(data.getProduct_id()) && cartData.getSelectVariant().getVariantId().equals(variantData.getVariantId())) {

                                        } else {
                                            if (data.getProduct_id().equals(cartData.getProduct_id())) {
                                                prod_qty += cartData.getProductQuantity();
                                            }
                                        }
                                    }

                                    if ((prod_qty + productThreeVerticalHolder1.quantity) < max_limit) {
                                        productThreeVerticalHolder1.itemView.quantityTv.setText(productThreeVerticalHolder1.quantity + 1 + "");
                                        productThreeVerticalHolder1.quantity = Integer.parseInt(productThreeVerticalHolder1.itemView.quantityTv.getText()
                                                .toString());
                                        listener.onPlus(productThreeVerticalHolder1.itemView.productImg, data, position);
                                    } else {
                                        errorDialog("Maximum quantity reached", "No more " + data.getProduct_name() + " are available for sale.");
                                    }
                                } else {
                                    errorDialog("Maximum quantity reached", "No more " + data.getProduct_name() + " are available for sale. Thank you");
                                }
                            }
                        }
                    });
                    // Same favourite toggle; notifyItemChanged runs before the listener call.
                    productThreeVerticalHolder.itemView.favouriteProductIv.setOnClickListener(v -> {
                        String isFav;
                        if (data.isFavourite()) {
                            data.setFavourite(false);
                            isFav = "remove";
                        } else {
                            data.setFavourite(true);
                            isFav = "add";
                        }
                        notifyItemChanged(position, data);
                        listener.onWishList(data, position, isFav);
                    });
                    break;
                case 4:
                    // Layout 4 binds with headerIndex and wires all four controls with the layout
                    // 1 rules.
                    ProductFourVerticalHolder productFourVerticalHolder = (ProductFourVerticalHolder) holder;
                    productFourVerticalHolder.bind(headerIndex, data, position);
                    productFourVerticalHolder.itemView.addToCartTv.setOnClickListener(v -> {
                        if (data.getAvailableForSale().equals("true")) {
                            if (Constants.package_name.equals("com.ixlero.alfatahstore")) {
                                if (!data.isVariantAvailable()) {
                                    if (data.isDefaultTitleOnLocation()) {
                                        data.setCartAvailable(true);
                                        data.setCartQuantity(1);
                                        notifyItemChanged(position);
                                        listener.onAdd(((ProductFourVerticalHolder) holder).itemView.productImg, data, position, headerIndex);
                                    } else {
                                        errorDialog("Unavailable", data.getProduct_name() + " is not available at your location");
                                    }
                                } else {
                                    listener.onAdd(((ProductFourVerticalHolder) holder).itemView.productImg, data, position, headerIndex);
                                }
                            } else {
                                if (!data.isVariantAvailable()) {
                                    data.setCartAvailable(true);
                                    data.setCartQuantity(1);
                                    notifyItemChanged(position);
                                }
                                listener.onAdd(((ProductFourVerticalHolder) holder).itemView.productImg, data, position, headerIndex);
                            }
                        } else {
                            // Call-for-price items reach onAdd even though they are not for sale,
                            // and their cart flags stay unchanged.
                            if (data.isCallForPriceFound()) {
                                listener.onAdd(((ProductFourVerticalHolder) holder).itemView.productImg, data, position, headerIndex);

                            }
                        }

                    });
                    productFourVerticalHolder.itemView.minusTv.setOnClickListener(v -> {
                        if (data.getAvailableForSale().equals("true")) {
                            int min_limit;
                            if (data.getMinimumLimitedQty().isEmpty()) {
                                min_limit = 1;
                            } else {
                                min_limit = Integer.parseInt(data.getMinimumLimitedQty());
                            }
                            ProductFourVerticalHolder productFourVerticalHolder1 = (ProductFourVerticalHolder) holder;
                            if (productFourVerticalHolder1.quantity > min_limit) {
                                productFourVerticalHolder1.itemView.quantityTv.setText("" + --productFourVerticalHolder1.quantity);
                                listener.onMinus(productFourVerticalHolder1.itemView.productImg, data, position, false);
                            } else {
                                listener.onMinus(productFourVerticalHolder1.itemView.productImg, data, position, true);
                            }
                        }
                    });
                    // Example for this layout: variant stock "6", an empty product limit and a
                    // variant limit of "3", with no other variants in the cart. A counter of 2
                    // passes 2 < 6 and 0 + 2 < 3 and becomes 3; the next tap fails 0 + 3 < 3 and
                    // shows the dialog.
                    productFourVerticalHolder.itemView.plusTv.setOnClickListener(v -> {
                        if (data.getAvailableForSale().equals("true")) {
                            if (!data.isVariantAvailable()) {
                                final ArrayList<VariantData> variantDataArrayList = data.getVariantDataArrayList();
                                VariantData variantData = variantDataArrayList.get(0);
                                ProductFourVerticalHolder productFourVerticalHolder1 = (ProductFourVerticalHolder) holder;
                                if (productFourVerticalHolder1.quantity < Integer.parseInt(variantData.getQuantityAvailable())) {
                                    int max_limit = 99;
                                    if (!data.getProductMaxLimit().isEmpty()) {
                                        max_limit = Integer.parseInt(data.getProductMaxLimit());
                                    }
                                    if (!variantData.getVariantMaxLimit().isEmpty()) {
                                        max_limit = Integer.parseInt(variantData.getVariantMaxLimit());
                                    }
                                    int prod_qty = 0;
                                    for (CartData cartData : Constants.getCartDataArrayList()) {
                                        if (cartData.getProduct_id().equals(data.getProduct_id()) && cartData.getSelectVariant().getVariantId().equals(variantData.getVariantId())) {

                                        } else {
                                            if (data.getProduct_id().equals(cartData.getProduct_id())) {
                                                prod_qty += cartData.getProductQuantity();
                                            }
                                        }
                                    }

                                    if ((prod_qty + productFourVerticalHolder1.quantity) < max_limit) {
                                        productFourVerticalHolder1.itemView.quantityTv.setText(productFourVerticalHolder1.quantity + 1 + "");
                                        productFourVerticalHolder1.quantity = Integer.parseInt(productFourVerticalHolder1.itemView.quantityTv.getText()
                                                .toString());
                                        listener.onPlus(productFourVerticalHolder1.itemView.productImg, data, position);
                                    } else {
                                        errorDialog("Maximum quantity reached", "No more " + data.getProduct_name() + " are available for sale.");
                                    }
                                } else {
                                    errorDialog("Maximum quantity reached", "No more " + data.getProduct_name() + " are available for sale. Thank you");
                                }
                            }
                        }
                    });
                    productFourVerticalHolder.itemView.favouriteProductIv.setOnClickListener(v -> {
                        String isFav;
                        if (data.isFavourite()) {
                            data.setFavourite(false);
                            isFav = "remove";
                        } else {
                            data.setFavourite(true);
                            isFav = "add";
                        }
                        notifyItemChanged(position, data);
                        listener.onWishList(data, position, isFav);
                    });
                    break;
                case 5:
                    // Only the favourite icon gets a click handler in layout 5; add, minus and
                    // plus taps are not wired by this adapter.
                    ProductFiveVerticalHolder productFiveVerticalHolder = (ProductFiveVerticalHolder) holder;
                    productFiveVerticalHolder.bind(headerIndex, data, position);
                    productFiveVerticalHolder.itemView.favouriteProductIv.setOnClickListener(v -> {
                        String isFav;
                        if (data.isFavourite()) {
                            data.setFavourite(false);
                            isFav = "remove";
                        } else {
                            data.setFavourite(true);
                            isFav = "add";
                        }
                        notifyItemChanged(position, data);
                        listener.onWishList(data, position, isFav);
                    });
                    break;
                case 6:
                    // Layout 6 binds with headerIndex.
                    ProductSixVerticalHolder productSixVerticalHolder = (ProductSixVerticalHolder) holder;
                    productSixVerticalHolder.bind(headerIndex, data, position);
                    // Like layout 3, this add handler has no branch for products not for sale, so
                    // call-for-price items get no onAdd here.
                    productSixVerticalHolder.itemView.addToCartTv.setOnClickListener(v -> {
                        if (data.getAvailableForSale().equals("true")) {
                            if (Constants.package_name.equals("com.ixlero.alfatahstore")) {
                                if (!data.isVariantAvailable()) {
                                    if (data.isDefaultTitleOnLocation()) {
                                        data.setCartAvailable(true);
                                        data.setCartQuantity(1);
                                        notifyItemChanged(position);
                                        listener.onAdd(((ProductSixVerticalHolder) holder).itemView.productImg, data, position, headerIndex);
                                    } else {
                                        errorDialog("Unavailable", data.getProduct_name() + " is not available at your location");
                                    }
                                } else {
                                    listener.onAdd(((ProductSixVerticalHolder) holder).itemView.productImg, data, position, headerIndex);
                                }
                            } else {
                                if (!data.isVariantAvailable()) {
                                    data.setCartAvailable(true);
                                    data.setCartQuantity(1);
                                    notifyItemChanged(position);
                                }
                                listener.onAdd(((ProductSixVerticalHolder) holder).itemView.productImg, data, position, headerIndex);
                            }
                        }
                    });
                    productSixVerticalHolder.itemView.minusTv.setOnClickListener(v -> {
                        if (data.getAvailableForSale().equals("true")) {
                            int min_limit;
                            if (data.getMinimumLimitedQty().isEmpty()) {
                                min_limit = 1;
                            } else {
                                min_limit = Integer.parseInt(data.getMinimumLimitedQty());
                            }
                            ProductSixVerticalHolder productSixVerticalHolder1 = (ProductSixVerticalHolder) holder;
                            if (productSixVerticalHolder1.quantity > min_limit) {
                                productSixVerticalHolder1.itemView.quantityTv.setText("" + --productSixVerticalHolder1.quantity);
                                listener.onMinus(productSixVerticalHolder1.itemView.productImg, data, position, false);
                            } else {
                                listener.onMinus(productSixVerticalHolder1.itemView.productImg, data, position, true);
                            }
                        }
                    });
                    // Same plus rules as layout 1. Here the check at 628 compares the counter with
                    // the parsed stock string, so quantityAvailable must hold digits.
                    productSixVerticalHolder.itemView.plusTv.setOnClickListener(v -> {
                        if (data.getAvailableForSale().equals("true")) {
                            if (!data.isVariantAvailable()) {
                                final ArrayList<VariantData> variantDataArrayList = data.getVariantDataArrayList();
                                VariantData variantData = variantDataArrayList.get(0);
                                ProductSixVerticalHolder productSixVerticalHolder1 = (ProductSixVerticalHolder) holder;
                                if (productSixVerticalHolder1.quantity < Integer.parseInt(variantData.getQuantityAvailable())) {
                                    int max_limit = 99;
                                    if (!data.getProductMaxLimit().isEmpty()) {
                                        max_limit = Integer.parseInt(data.getProductMaxLimit());
                                    }
                                    if (!variantData.getVariantMaxLimit().isEmpty()) {
                                        max_limit = Integer.parseInt(variantData.getVariantMaxLimit());
                                    }
                                    int prod_qty = 0;
                                    for (CartData cartData : Constants.getCartDataArrayList()) {
                                        if (cartData.getProduct_id().equals(data.getProduct_id()) && cartData.getSelectVariant().getVariantId().equals(variantData.getVariantId())) {

                                        } else {
                                            if (data.getProduct_id().equals(cartData.getProduct_id())) {
                                                prod_qty += cartData.getProductQuantity();
                                            }
                                        }
                                    }

                                    if ((prod_qty + productSixVerticalHolder1.quantity) < max_limit) {
                                        productSixVerticalHolder1.itemView.quantityTv.setText(productSixVerticalHolder1.quantity + 1 + "");
                                        productSixVerticalHolder1.quantity = Integer.parseInt(productSixVerticalHolder1.itemView.quantityTv.getText()
                                                .toString());
                                        listener.onPlus(productSixVerticalHolder1.itemView.productImg, data, position);
                                    } else {
                                        errorDialog("Maximum quantity reached", "No more " + data.getProduct_name() + " are available for sale.");
                                    }
                                } else {
                                    errorDialog("Maximum quantity reached", "No more " + data.getProduct_name() + " are available for sale. Thank you");
                                }
                            }
                        }
                    });
                    productSixVerticalHolder.itemView.favouriteProductIv.setOnClickListener(v -> {
                        String isFav;
                        if (data.isFavourite()) {
                            data.setFavourite(false);
                            isFav = "remove";
                        } else {
                            data.setFavourite(true);
                            isFav = "add";
                        }
                        notifyItemChanged(position, data);
                        listener.onWishList(data, position, isFav);
                    });
                    break;
                case 7:
                    // Layout 7 binds with headerIndex. Its add handler below also lacks the
                    // not-for-sale branch, while minus, plus and favourite match layout 1.
                    ProductSevenVerticalHolder productSevenVerticalHolder = (ProductSevenVerticalHolder) holder;
                    productSevenVerticalHolder.bind(headerIndex, data, position);
                    productSevenVerticalHolder.itemView.addToCartTv.setOnClickListener(v -> {
                        if (data.getAvailableForSale().equals("true")) {
                            if (Constants.package_name.equals("com.ixlero.alfatahstore")) {
                                if (!data.isVariantAvailable()) {
                                    if (data.isDefaultTitleOnLocation()) {
                                        data.setCartAvailable(true);
                                        data.setCartQuantity(1);
                                        notifyItemChanged(position);
                                        listener.onAdd(((ProductSevenVerticalHolder) holder).itemView.productImg, data, position, headerIndex);
                                    } else {
                                        errorDialog("Unavailable", data.getProduct_name() + " is not available at your location");
                                    }
                                } else {
                                    listener.onAdd(((ProductSevenVerticalHolder) holder).itemView.productImg, data, position, headerIndex);
                                }
                            } else {
                                if (!data.isVariantAvailable()) {
                                    data.setCartAvailable(true);
                                    data.setCartQuantity(1);
                                    notifyItemChanged(position);
                                }
                                listener.onAdd(((ProductSevenVerticalHolder) holder).itemView.productImg, data, position, headerIndex);
                            }
                        }
                    });
                    productSevenVerticalHolder.itemView.minusTv.setOnClickListener(v -> {
                        if (data.getAvailableForSale().equals("true")) {
                            int min_limit;
                            if (data.getMinimumLimitedQty().isEmpty()) {
                                min_limit = 1;
                            } else {
                                min_limit = Integer.parseInt(data.getMinimumLimitedQty());
                            }
                            ProductSevenVerticalHolder productSevenVerticalHolder1 = (ProductSevenVerticalHolder) holder;
                            if (productSevenVerticalHolder1.quantity > min_limit) {
                                productSevenVerticalHolder1.itemView.quantityTv.setText("" + --productSevenVerticalHolder1.quantity);
                                listener.onMinus(productSevenVerticalHolder1.itemView.productImg, data, position, false);
                            } else {
                                listener.onMinus(productSevenVerticalHolder1.itemView.productImg, data, position, true);
                            }
                        }
                    });
                    // Same plus rules as layout 1. A product limit of "8" with no variant limit
                    // allows the cart-wide total for this product to reach 8 before the dialog
                    // appears.
                    productSevenVerticalHolder.itemView.plusTv.setOnClickListener(v -> {
                        if (data.getAvailableForSale().equals("true")) {
                            if (!data.isVariantAvailable()) {
                                final ArrayList<VariantData> variantDataArrayList = data.getVariantDataArrayList();
                                VariantData variantData = variantDataArrayList.get(0);
                                ProductSevenVerticalHolder productSevenVerticalHolder1 = (ProductSevenVerticalHolder) holder;
                                if (productSevenVerticalHolder1.quantity < Integer.parseInt(variantData.getQuantityAvailable())) {
                                    int max_limit = 99;
                                    if (!data.getProductMaxLimit().isEmpty()) {
                                        max_limit = Integer.parseInt(data.getProductMaxLimit());
                                    }
                                    if (!variantData.getVariantMaxLimit().isEmpty()) {
                                        max_limit = Integer.parseInt(variantData.getVariantMaxLimit());
                                    }
                                    int prod_qty = 0;
                                    for (CartData cartData : Constants.getCartDataArrayList()) {
                                        if (cartData.getProduct_id().equals(data.getProduct_id()) && cartData.getSelectVariant().getVariantId().equals(variantData.getVariantId())) {

                                        } else {
                                            if (data.getProduct_id().equals(cartData.getProduct_id())) {
                                                prod_qty += cartData.getProductQuantity();
                                            }
                                        }
                                    }

                                    if ((prod_qty + productSevenVerticalHolder1.quantity) < max_limit) {
                                        productSevenVerticalHolder1.itemView.quantityTv.setText(productSevenVerticalHolder1.quantity + 1 + "");
                                        productSevenVerticalHolder1.quantity = Integer.parseInt(productSevenVerticalHolder1.itemView.quantityTv.getText()
                                                .toString());
                                        listener.onPlus(productSevenVerticalHolder1.itemView.productImg, data, position);
                                    } else {
                                        errorDialog("Maximum quantity reached", "No more " + data.getProduct_name() + " are available for sale.");
                                    }
                                } else {
                                    errorDialog("Maximum quantity reached", "No more " + data.getProduct_name() + " are available for sale. Thank you");
                                }
                            }
                        }
                    });
                    productSevenVerticalHolder.itemView.favouriteProductIv.setOnClickListener(v -> {
                        String isFav;
                        if (data.isFavourite()) {
                            data.setFavourite(false);
                            isFav = "remove";
                        } else {
                            data.setFavourite(true);
                            isFav = "add";
                        }
                        notifyItemChanged(position, data);
                        listener.onWishList(data, position, isFav);
                    });
                    break;
                case 8:
                    // Like layout 5, layout 8 wires only the favourite icon.
                    ProductEightVerticalHolder productEightVerticalHolder = (ProductEightVerticalHolder) holder;
                    productEightVerticalHolder.bind(headerIndex, data, position);
                    productEightVerticalHolder.itemView.favouriteProductIv.setOnClickListener(v -> {
                        String isFav;
                        if (data.isFavourite()) {
                            data.setFavourite(false);
                            isFav = "remove";
                        } else {
                            data.setFavourite(true);
                            isFav = "add";
                        }
                        notifyItemChanged(position, data);
                        listener.onWishList(data, position, isFav);
                    });
                    break;
                default:
                    // The basic layout's handlers live in bindViews, which keeps the layout 1
                    // rules but uses the typed holder directly instead of recasting it in each
                    // lambda.
                    ProductViewHolder productViewHolder = (ProductViewHolder) holder;
                    productViewHolder.bind(headerIndex, data, position);
                    bindViews(productViewHolder, data, position);
                    break;
            }
        }
    }

    /**
     * Wires add, minus, plus and favourite for ProductViewHolder. It differs from layout 1 only in
     * the stock-exhausted dialog, which is titled "Error" instead of "Maximum quantity reached".
     */
    private void bindViews(ProductViewHolder productViewHolder, ProductData data, int position) {
        // The add handler has the full set of branches: the location check under one package name,
        // cart flags for products without variants elsewhere, and call-for-price for items not for
        // sale.
        productViewHolder.itemView.addToCartTv.setOnClickListener(v -> {
            if (data.getAvailableForSale().equals("true")) {
                if (Constants.package_name.equals("com.ixlero.alfatahstore")) {
                    if (!data.isVariantAvailable()) {
                        if (data.isDefaultTitleOnLocation()) {
                            data.setCartAvailable(true);
                            data.setCartQuantity(1);
                            notifyItemChanged(position);
                            listener.onAdd(productViewHolder.itemView.productImg, data, position, headerIndex);
                        } else {
                            errorDialog("Unavailable", data.getProduct_name() + " is not available at your location");
                        }
                    } else {
                        listener.onAdd(productViewHolder.itemView.productImg, data, position, headerIndex);
                    }
                } else {
                    // Outside the location-checked package, a product without variants gets its
                    // cart flags set and the row rebound before onAdd. Variant products go to
                    // onAdd unchanged.
                    if (!data.isVariantAvailable()) {
                        data.setCartAvailable(true);
                        data.setCartQuantity(1);
                        notifyItemChanged(position);
                    }
                    listener.onAdd(productViewHolder.itemView.productImg, data, position, headerIndex);
                }
            } else {
                if (data.isCallForPriceFound()) {
                    listener.onAdd(productViewHolder.itemView.productImg, data, position, headerIndex);
                }
            }
        });
        // Minus handler; the floor comes from getMinimumLimitedQty(), and 1 is used when that
        // string is empty.
        productViewHolder.itemView.minusTv.setOnClickListener(v -> {
            if (data.getAvailableForSale().equals("true")) {
                int min_limit;
                if (data.getMinimumLimitedQty().isEmpty()) {
                    min_limit = 1;
                } else {
                    min_limit = Integer.parseInt(data.getMinimumLimitedQty());
                }

                // Example: a minimum of "1" and counter 1 sends onMinus true and keeps the label
                // at 1; counter 2 drops to 1 and sends false.
                if (productViewHolder.quantity > min_limit) {
                    productViewHolder.itemView.quantityTv.setText("" + --productViewHolder.quantity);
                    listener.onMinus(productViewHolder.itemView.productImg, data, position, false);
                } else {
                    listener.onMinus(productViewHolder.itemView.productImg, data, position, true);
                }
            }
        });
        productViewHolder.itemView.plusTv.setOnClickListener(v -> {
            if (data.getAvailableForSale().equals("true")) {
                if (!data.isVariantAvailable()) {
                    final ArrayList<VariantData> variantDataArrayList = data.getVariantDataArrayList();
                    VariantData variantData = variantDataArrayList.get(0);
                    // The stock check comes first, so a variant with quantityAvailable "0" shows
                    // the Error dialog on every tap whatever the limits are.
                    if (productViewHolder.quantity < Integer.parseInt(variantData.getQuantityAvailable())) {
                        int max_limit = 99;
                        if (!data.getProductMaxLimit().isEmpty()) {
                            max_limit = Integer.parseInt(data.getProductMaxLimit());
                        }
                        if (!variantData.getVariantMaxLimit().isEmpty()) {
                            max_limit = Integer.parseInt(variantData.getVariantMaxLimit());
                        }
                        int prod_qty = 0;
                        // Adds up other variants of this product already in the cart. Example:
                        // other variants at 1 and 2 give prod_qty 3, so with the default limit of
                        // 99 the counter may rise until 3 + counter reaches 99.
                        for (CartData cartData : Constants.getCartDataArrayList()) {
                            if (cartData.getProduct_id().equals(data.getProduct_id()) && cartData.getSelectVariant().getVariantId().equals(variantData.getVariantId())) {

                            } else {
                                if (data.getProduct_id().equals(cartData.getProduct_id())) {
                                    prod_qty += cartData.getProductQuantity();
                                }
                            }
                        }
                        // Passing this check updates the label and counter, then tells the
                        // listener; failing it leaves both unchanged.
                        if ((prod_qty + productViewHolder.quantity) < max_limit) {
                            productViewHolder.itemView.quantityTv.setText(productViewHolder.quantity + 1 + "");
                            productViewHolder.quantity = Integer.parseInt(productViewHolder.itemView.quantityTv.getText()
                                    .toString());
                            listener.onPlus(productViewHolder.itemView.productImg, data, position);
                        } else {
                            errorDialog("Maximum quantity reached", "No more " + data.getProduct_name() + " are available for sale.");
                        }
                    } else {
                        errorDialog("Error", "No more " + data.getProduct_name() + " are available for sale. Thank you");
                    }
                }
            }
        });

        // Same favourite toggle as the dedicated layouts.
        productViewHolder.itemView.favouriteProductIv.setOnClickListener(v -> {
            String isFav;
            if (data.isFavourite()) {
                data.setFavourite(false);
                isFav = "remove";
            } else {
                data.setFavourite(true);
                isFav = "add";
            }
            notifyItemChanged(position, data);
            listener.onWishList(data, position, isFav);
        });
    }

    /**
     * Counts every entry, including null ones, which are counted but not bound.
     */
    @Override
    public int getItemCount() {
        return productDataArrayList.size();
    }

    /**
     * Replaces the list reference and redraws every row. notifyDataSetChanged makes RecyclerView
     * rebind all visible holders, which reattaches the click handlers with fresh positions.
     */
    public void setData(final ArrayList<ProductData> productDataArrayList) {
        this.productDataArrayList = productDataArrayList;
        notifyDataSetChanged();
    }

    /**
     * Changes the list and the design together. After notifyDataSetChanged, getItemViewType
     * reports the new type, so holders of the new class are built for it and the casts in
     * onBindViewHolder stay valid.
     */
    public void setData(final ArrayList<ProductData> productDataArrayList, int app_prod_design) {
        this.productDataArrayList = productDataArrayList;
        this.app_prod_design = app_prod_design;
        notifyDataSetChanged();
    }

    /**
     * Shows a one-button message dialog built from error_content_layout: the title goes in
     * textView, the message in textView2, and the OK button only dismisses. Styling comes from
     * Constants.app_corners_style, then from Constants.app_colors. The second step runs later, so
     * theme colours override the square-corner defaults.
     */
    private void errorDialog(String title, String desc) {
        final Dialog dialog = new Dialog(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v = layoutInflater.inflate(R.layout.error_content_layout, null);
        dialog.setContentView(v);
        // A BitmapDrawable with no bitmap draws nothing, so the window background is transparent
        // and only the inflated layout is visible.
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

        TextView textView = v.findViewById(R.id.textView);
        textView.setText(title);

        TextView textView2 = v.findViewById(R.id.textView2);
        textView2.setText(desc);

        TextView yes_btn = v.findViewById(R.id.yes_btn);
        yes_btn.setText("OK");

        yes_btn.setOnClickListener(v1 -> dialog.dismiss());

        // The square style flattens both the dialog body and the button. For other styles the
        // layout keeps its own backgrounds unless app_colors supplies button colours below.
        if (Constants.app_corners_style.equals("square")) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(context.getResources().getColor(R.color.white));
            gradientDrawable.setCornerRadius(0);
            v.setBackground(gradientDrawable);

            GradientDrawable gradientDrawable1 = new GradientDrawable();
            gradientDrawable1.setColor(context.getResources().getColor(R.color.App_theme_color));
            gradientDrawable1.setCornerRadius(0);
            yes_btn.setBackground(gradientDrawable1);
        }

        // When app_colors has a non-null "general" object, its button_background and button_text
        // strings recolour the OK button, replacing any background set above. A missing key inside
        // "general" raises JSONException, which is logged and skips the rest of this block.
        try {
            if (Constants.app_colors.has("general")) {
                if (!Constants.app_colors.isNull("general")) {
                    GradientDrawable drawable2 = new GradientDrawable();
                    drawable2.setColor(Color.parseColor(Constants.app_colors.getJSONObject("general")
                            .getString("button_background")));

                    if (Constants.app_corners_style.equals("square")) {
                        drawable2.setCornerRadius(0);
                    } else {
                        // Rounded style: the corner radius is the 25sdp dimension from the sdp
                        // library, converted to pixels for this device.
                        drawable2.setCornerRadius(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
                    }
                    yes_btn.setBackground(drawable2);
                    yes_btn.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("general")
                            .getString("button_text")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Width is 85 percent of the display width, computed in integer arithmetic with the
        // division first. A 1080-pixel display gives 1080 / 100 = 10, then 10 * 85 = 850 pixels.
        // Height wraps the content and the window is centred horizontally.
        Display display = ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = width / 100 * 85;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    /**
     * Confirmation dialog built from alert_content_layout. YES edits the cart list in Constants
     * directly, resets the product's cart state, rebinds the row and posts Event.CartUpdate on
     * GlobalBus so subscribers to that event learn the cart changed. NO only dismisses.
     */
    private void deleteCartItem(ProductData productData, int position) {
        final Dialog dialog = new Dialog(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v = layoutInflater.inflate(R.layout.alert_content_layout, null);
        dialog.setContentView(v);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

        TextView msg_tv = v.findViewById(R.id.textView);
        TextView desc_tv = v.findViewById(R.id.textView2);
        desc_tv.setText("Are you sure to remove this product to cart?");
        msg_tv.setText("Delete Product");

        TextView yes_btn = v.findViewById(R.id.yes_btn);
        yes_btn.setText("YES");

        TextView no_btn = v.findViewById(R.id.no_btn);
        no_btn.setText("NO");

        // drawable1 is applied only for the square style. For rounded styles the dialog body keeps
        // the layout's own background.
        GradientDrawable drawable1 = new GradientDrawable();
        if (Constants.app_corners_style.equals("square")) {
            drawable1.setColor(context.getResources().getColor(R.color.white));
            drawable1.setCornerRadius(0);
            v.setBackground(drawable1);
        }

        // YES uses second_primary_color and NO uses App_theme_color. Both follow the same corner
        // rule: 0 for square and 25sdp otherwise.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(context.getResources().getColor(R.color.second_primary_color));
        if (Constants.app_corners_style.equals("square")) {
            drawable.setCornerRadius(0);
        } else {
            drawable.setCornerRadius(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
        }
        yes_btn.setBackground(drawable);

        GradientDrawable drawable12 = new GradientDrawable();
        drawable12.setColor(context.getResources().getColor(R.color.App_theme_color));
        if (Constants.app_corners_style.equals("square")) {
            drawable12.setCornerRadius(0);
        } else {
            drawable12.setCornerRadius(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
        }
        no_btn.setBackground(drawable12);

        yes_btn.setOnClickListener(v1 -> {
            // Removes only the first cart line whose product id matches, even if several variants
            // of that product are in the cart. The break right after remove matters: continuing a
            // for-each over an ArrayList after removing from it can throw
            // ConcurrentModificationException on the next step.
            for (CartData cartData : Constants.getCartDataArrayList()) {
                if (cartData.getProduct_id().equals(productData.getProduct_id())) {
                    Constants.getCartDataArrayList().remove(cartData);
                    break;
                }
            }
            // The product goes back to quantity 1 and not in the cart, so the rebind shows it as
            // if it had never been added.
            productData.setCartQuantity(1);
            productData.setCartAvailable(false);
            notifyItemChanged(position);
            // The event is posted after the local list and row are updated, so subscribers that
            // read the cart list see it without the removed line.
            Event.CartUpdate cartUpdate = new Event.CartUpdate("");
            GlobalBus.getBus().post(cartUpdate);
            dialog.dismiss();
        });
        no_btn.setOnClickListener(v12 -> dialog.dismiss());

        // Same 85 percent width rule as errorDialog. For example, a 720-pixel display gives 7 * 85
        // = 595 pixels.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = width / 100 * 85;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    /**
     * State for the map dialog, kept in fields so the map callbacks, checkLocationOnMove,
     * getAddressFromLocation, getCurrentLocation and locationListener can reach the current
     * dialog's views and map. The fields are reassigned each time mapDialog runs.
     */
    MapView mMapView;
    GoogleMap googleMap;
    Marker markerCenter;
    /**
     * markerOptions also works as the flag that a centre marker was already added to this dialog's
     * map. The dismiss listener resets it and markerCenter to null so the next dialog adds a new
     * marker.
     */
    MarkerOptions markerOptions;
    /**
     * These views come from the most recent map dialog. checkLocationOnMove and
     * getAddressFromLocation check them for null, so both are harmless before any dialog has been
     * built.
     */
    TextView currentAddressTv, currentCityTv, continue_btn;
    /**
     * Becomes true when a camera move starts and false whenever checkLocationOnMove(true) runs,
     * for example after an address lookup finishes.
     */
    boolean isUserMapScrolling = false;

    /**
     * Full-screen dialog for choosing a point on a map before adding data to the cart. A marker
     * follows the camera centre, and every camera move writes that centre into Constants.latitude
     * and longitude. Confirming saves those coordinates, with the address strings held in
     * Constants, as Constants.selectedAddress, then adds the product the way the add button would.
     * imageView is passed through to onAdd.
     */
    private void mapDialog(ImageView imageView, ProductData data, int position) {
        Dialog dialog = new Dialog(context);
        // Outside taps do not close the dialog. It ends through the close icon, the continue
        // button or the back key, and each of these runs the dismiss cleanup.
        dialog.setCanceledOnTouchOutside(false);
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View v = layoutInflater.inflate(R.layout.map_layout, null);
        dialog.setContentView(v);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        // These lookups assign the shared fields, so other methods act on this dialog's views from
        // here on.
        continue_btn = v.findViewById(R.id.continue_btn);
        currentAddressTv = v.findViewById(R.id.currentAddressTv);
        currentCityTv = v.findViewById(R.id.currentCityTv);
        ImageView imageView1 = v.findViewById(R.id.closeView);
        imageView1.setColorFilter(context.getResources().getColor(R.color.black));
        mMapView = dialog.findViewById(R.id.map);
        // A MapView inside a dialog gets no lifecycle calls on its own. onCreate and onResume are
        // forwarded here by hand so the map starts rendering, using the dialog's saved-state
        // bundle.
        mMapView.onCreate(dialog.onSaveInstanceState());
        mMapView.onResume();
        // getMapAsync runs its callback later on the main thread. The statements after this call,
        // including getCurrentLocation, therefore run before this dialog's map is ready.
        mMapView.getMapAsync(mGoogleMap -> {
            googleMap = mGoogleMap;
            //Disable map ui
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            // Without either location permission the callback stops here. No camera listeners,
            // centre marker or map-loaded callback are set, so the address labels are never filled
            // by a lookup.
            if (ActivityCompat.checkSelfPermission(context, Manifest.
                    permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, Manifest.
                            permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            googleMap.setMyLocationEnabled(true);
            // Caps zooming at level 21. The camera is then placed at zoom 16 on the stored point
            // when there is one.
            googleMap.setMaxZoomPreference(21.0F);

            // A stored coordinate of exactly 0.0 in either field counts as no position. The camera
            // then stays where the map opened until a location update moves it.
            if (Constants.latitude != 0.0 && Constants.longitude != 0.0) {
                LatLng latLng = new LatLng(Constants.latitude, Constants.longitude);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
            }

            // When the camera settles, reverse-geocodes the current Constants coordinates. The
            // move listener below keeps those equal to the camera centre.
            googleMap.setOnCameraIdleListener(() -> {
                getAddressFromLocation();
            });

            // Any camera move start gives the button its waiting style. The style stays until the
            // lookup triggered by the next idle event calls checkLocationOnMove(true).
            googleMap.setOnCameraMoveStartedListener(i -> {
                checkLocationOnMove(false);
            });

            // This empty move listener is replaced by the later setOnCameraMoveListener call,
            // because the map keeps only one listener per event kind.
            googleMap.setOnCameraMoveListener(() -> {
            });

            googleMap.setOnCameraMoveCanceledListener(() -> {

            });

            // Adds the centre marker once per dialog, at the camera target at this moment.
            if (markerOptions == null) {
                markerOptions = new MarkerOptions();
                final LatLng center = googleMap.getCameraPosition().target;
                markerOptions.position(center);
                markerCenter = googleMap.addMarker(markerOptions);
            }

            // Keeps Constants.latitude and longitude and the marker on the camera centre during
            // every step of a move, so the continue button saves the point under the marker.
            googleMap.setOnCameraMoveListener(() -> {
                final LatLng center = googleMap.getCameraPosition().target;
                Constants.latitude = center.latitude;
                Constants.longitude = center.longitude;
                if (markerCenter != null) {
                    markerCenter.setPosition(center);
                }
            });

            // After the map has loaded, enables the continue button and runs a first address
            // lookup for the starting position.
            googleMap.setOnMapLoadedCallback(() -> {
                if (continue_btn != null) {
                    continue_btn.setEnabled(true);
                }
                getAddressFromLocation();
            });

            // Gives the button its ready style right away; the first camera move start switches it
            // back to the waiting style.
            checkLocationOnMove(true);
        });

        // Runs now, not inside the map callback. A position found here is stored in Constants even
        // when the map is not ready yet, and the callback's 0.0 check then picks that stored point
        // up.
        getCurrentLocation();

        // Constants.StoreAddress runs first, then selectedAddress is rebuilt from the current
        // Constants coordinates, originalAddress, city and country, and isManualMapAddress is set.
        // Coordinates are stored as strings through String.valueOf.
        continue_btn.setOnClickListener(v1 -> {
            Constants.StoreAddress(context);
            Constants.selectedAddress = new AddressData();
            Constants.selectedAddress.setLatitude(String.valueOf(Constants.latitude));
            Constants.selectedAddress.setLongitude(String.valueOf(Constants.longitude));
            Constants.selectedAddress.setStreetAddress(Constants.originalAddress);
            Constants.selectedAddress.setCityName(Constants.city);
            Constants.selectedAddress.setCountryName(Constants.country);
            dialog.dismiss();
            Constants.isManualMapAddress = true;
            // Same cart flags as the add button for products without variants, so the row rebinds
            // in its added state before the listener runs.
            if (!data.isVariantAvailable()) {
                data.setCartAvailable(true);
                data.setCartQuantity(1);
                notifyItemChanged(position);
            }
            // Header index 0 is sent here instead of the adapter's headerIndex.
            listener.onAdd(imageView, data, position, 0);
        });

        // Stops the location updates registered by getCurrentLocation whenever the dialog closes,
        // and clears the marker state so a later dialog starts clean.
        dialog.setOnDismissListener(dialog1 -> {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
            markerOptions = null;
            markerCenter = null;
        });

        // The close icon dismisses the dialog, which runs the cleanup above.
        imageView1.setOnClickListener(v1 -> dialog.dismiss());

        Display display = ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // MATCH_PARENT in both directions makes the dialog fill the screen.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    /**
     * Switches the continue button between a ready style for true (yellow oval and black text, or
     * flat second_primary_color when square) and a waiting style for false (grey oval and white
     * text, or flat dark_grey when square). It stores the opposite value in isUserMapScrolling.
     * Only the look changes; the enabled state is set by the map-loaded callback.
     */
    public void checkLocationOnMove(boolean isEnabled) {
        if (continue_btn != null) {
            if (isEnabled) {
                continue_btn.setBackgroundResource(R.drawable.yellow_oval_rounded);
                continue_btn.setTextColor(context.getResources().getColor(R.color.black));
                if (Constants.app_corners_style.equals("square")) {
                    GradientDrawable drawable1 = new GradientDrawable();
                    drawable1.setColor(context.getResources().getColor(R.color.second_primary_color));
                    drawable1.setCornerRadius(0);
                    continue_btn.setBackground(drawable1);
                }
                isUserMapScrolling = false;
            } else {
                continue_btn.setBackgroundResource(R.drawable.grey_oval_rounded);
                continue_btn.setTextColor(context.getResources().getColor(R.color.white));
                if (Constants.app_corners_style.equals("square")) {
                    GradientDrawable drawable1 = new GradientDrawable();
                    drawable1.setColor(context.getResources().getColor(R.color.dark_grey));
                    drawable1.setCornerRadius(0);
                    continue_btn.setBackground(drawable1);
                }
                isUserMapScrolling = true;
            }
            // The label is reset in both styles, so a button text from the layout is always
            // overwritten once this runs.
            continue_btn.setText("CONFIRM LOCATION");
        }
    }

    /**
     * Geocoder.getFromLocation blocks on I/O, so each call runs on a new single-thread executor
     * and posts the results back with runOnUiThread. The coordinates are read when the worker
     * runs, so a camera move between the call and the lookup makes it use the newer point. An
     * IOException or an empty result leaves both labels unchanged, and the button still returns to
     * its ready style.
     */
    public void getAddressFromLocation() {
        Executors.newSingleThreadExecutor().execute(() -> {
            List<Address> addresses = null;
            // No lookup happens before mapDialog has created the address label; addresses stays
            // null and only the button restyle below runs.
            if (currentAddressTv != null) {
                try {
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    addresses = geocoder.getFromLocation(Constants.latitude, Constants.longitude, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The result is copied into an effectively final local so the UI-thread lambda can
            // capture it.
            List<Address> finalAddresses = addresses;
            ((AppCompatActivity) context).runOnUiThread(() -> {

                // Only the first result is used, because the lookup asks for at most one address.
                if (currentAddressTv != null) {
                    if (finalAddresses != null && finalAddresses.size() > 0) {
                        currentAddressTv.setText(finalAddresses.get(0).getAddressLine(0));
                    }
                }

                // getLocality can return null, and setText with null shows empty text in the city
                // label.
                if (currentCityTv != null) {
                    if (finalAddresses != null && finalAddresses.size() > 0) {
                        currentCityTv.setText(finalAddresses.get(0).getLocality());
                    }
                }
                // Restores the ready style whether or not an address was found.
                checkLocationOnMove(true);
            });
        });
    }

    /**
     * Collects a starting position from three sources: a one-shot result from
     * SingleShotLocationProvider, the providers' last known positions, and continuing updates to
     * locationListener. Each source writes Constants.latitude and longitude and moves the camera
     * to zoom 16 when googleMap exists. Any exception is caught and logged, which skips the
     * remaining steps.
     */
    private void getCurrentLocation() {
        try {
            // The callback stores its coordinates even when the map is not ready; the camera moves
            // only when googleMap is set.
            SingleShotLocationProvider.requestSingleUpdate(context, coordinates -> {
                LatLng latLng = new LatLng(coordinates.latitude, coordinates.longitude);
                Constants.latitude = coordinates.latitude;
                Constants.longitude = coordinates.longitude;
                if (googleMap != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
                }
            });
            // This block runs when either permission is granted. With only coarse permission, the
            // gps calls can throw SecurityException, which the outer catch logs.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // The starting value is the gps provider's last known position, which may be null.
                // Updates with no minimum interval and a 10 metre minimum distance are requested
                // before the provider checks.
                Location location = locationManager.getLastKnownLocation("gps");
                locationManager.requestLocationUpdates("gps", 0, 10, locationListener);
                boolean isNetwork_enabled = locationManager.isProviderEnabled("network");
                boolean isGPS_enabled = locationManager.isProviderEnabled("gps");
                // Order matters: when both providers are on, a GPS last-known fix overwrites the
                // network one.
                if (isNetwork_enabled) {
                    // With network on and gps off, this assignment replaces the gps value read
                    // above, even when the network has no cached position and returns null.
                    location = locationManager.getLastKnownLocation("network");
                    locationManager.requestLocationUpdates("network", 0, 10, locationListener);
                }
                if (isGPS_enabled) {
                    Location gpsLocation = locationManager.getLastKnownLocation("gps");
                    if (gpsLocation != null) location = gpsLocation;
                    locationManager.requestLocationUpdates("gps", 0, 10, locationListener);
                }
                Location finalLoc = location;
                //region obtain location
                if (finalLoc != null) {
                    LatLng latLng = new LatLng(finalLoc.getLatitude(), finalLoc.getLongitude());
                    Constants.latitude = finalLoc.getLatitude();
                    Constants.longitude = finalLoc.getLongitude();
                    if (googleMap != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
                    }
                }
                //endregion
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener is shared by both providers, registered in getCurrentLocation and removed when
     * the map dialog is dismissed. Each update overwrites Constants.latitude and longitude and
     * moves the camera to zoom 16, so while updates arrive they move the camera away from a point
     * the user panned to.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            try {
                // Exceptions here, such as one from moveCamera, are logged so a single bad update
                // does not end delivery of later ones.
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                Constants.latitude = location.getLatitude();
                Constants.longitude = location.getLongitude();
                if (googleMap != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // These callbacks stay empty because only position changes are used here.
        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

}
