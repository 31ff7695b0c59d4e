/*
 * Shows a single product's detail page, reached with a ready ProductData, a Storefront node ID
 * (base_id) or a product handle. onCreateView themes the header from the static Constants JSON
 * settings, shows a loading dialog and, after a 500 ms delay, picks a loading path. With only an
 * ID, getProductDetail runs a Storefront GraphQL query, parses the node through
 * Constants.parseSingleProduct, then on the UI thread resolves the size guide and calls initViews;
 * a handle is passed to ProductDetailPresenter.getProductByHandle instead. getSizeGuideDetail must
 * run only after productData is set, because it reads that product's tags and metafields. The
 * fragment joins the GlobalBus in onResume and posts drawer and parent-refresh events in
 * onDestroy.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.intuit.sdp.R;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;
import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.Data.Cart.CustomAttributesData;
import com.ixlero.ownsdk.Data.Cart.ImageData;
import com.ixlero.ownsdk.Data.Cart.OptionHeader;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.CustomProdTempData;
import com.ixlero.ownsdk.Data.MetaFieldData;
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
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.OptionItemListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.SwatchesAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.SlideHeaderInterface;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.FragmentProductPageTwoBinding;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements listener interfaces for the adapters, the map camera, the presenter and the slider
 * and product tables, so each of them calls back into this one fragment instead of into separate
 * listener objects.
 */
public class ProductPageTwoFragment extends Fragment implements View.OnClickListener,
        ImagePagerAdapter.ImagePagerListener, OptionItemListener, OnMapReadyCallback,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, ProductListener,
        SlideHeaderInterface, ProductDetailMvpView, CustomAttributesAdapter.CustomAttributesListener,
        CustomProdTempAdapter.CustomProdTempListener {

    //    view_binding   view_binding   view_binding   view_binding   view_binding   view_binding   view_binding
    FragmentProductPageTwoBinding detailBinding;
    /**
     * Created in onCreateView with this fragment as its view; the handle path of the delayed
     * loader depends on it.
     */
    ProductDetailPresenter presenter;
    /**
     * Set to null in onDestroy together with optionHeaderArrayList, so anything that reaches
     * either list after destruction gets null, not an empty list.
     */
    ArrayList<ProductData> dummyFavourite = new ArrayList<>();
    SwatchesAdapter swatchesAdapter;
    ShopInnerOptionsAdapter optionsAdapter;
    ArrayList<OptionHeader> optionHeaderArrayList = new ArrayList<>();
    ConstraintLayout popUpHeaderCl;
    TextView currentCityTv, currentAddressTv,continue_btn;
    MapView mMapView;
    GoogleMap googleMap;
    MarkerOptions markerOptions;
    Marker markerCenter;
    PopupWindow popupWindow;
    ArrayList<ImageData> imageDataArrayList = new ArrayList<>();
    DrawerLocker drawerLocker;
    boolean isCartEnabled = false; //Flag for button enable/disable
    boolean isBackButton, isCart,isCustomizedKeyMatch = false;
    /**
     * All prices start at 0 and quantity starts at 1; none of them is changed by the methods in
     * this class.
     */
    float productPrice = 0, unitPrice = 0, totalPrice = 0, extraPrice = 0;
    int quantity = 1;
    /**
     * base_id and handle start as empty strings rather than null, so the isEmpty checks in the
     * delayed loader work without null guards when a constructor leaves them untouched.
     */
    String fullHeaderName = "", base_id = "", size_chart_page_id = "", size_chart_html = "", sizeChart = "", addon_type = "";
    ArrayList<JSONObject> variants;
    VariantData compareVariant = null;
    CustomProdTempData variantContentData = null;
    ArrayList<JSONObject> optionDataArrayList = new ArrayList<>();
    JSONObject variantContentBox = null;
    CustomProdTempAdapter customProdTempAdapter;
    ArrayList<CustomAttributesData> customAttributesDataArrayList = new ArrayList<>();
    ArrayList<CustomAttributesData> customAttributesCloneList = new ArrayList<>();
    boolean isUserMapScrolling=false;
    boolean isSizeGuideAllow = false, isPreOrder = false, isCallForPriceFound = false;
    JSONObject settings = new JSONObject();
    ArrayList<SliderHeader> sliderHeaderArrayList = new ArrayList<>();
    ImageData imageData;
    /**
     * The sort key is kept as the enum constant's name string, and the page size is kept as the
     * string "12", not as a number.
     */
    String sort_key =String.valueOf(Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT), products_to_display = "12", handle ="";
    /**
     * Shown by showLoadingDialog before loading; getProductDetail's success path closes it with
     * loadingDialog.dismiss() directly, while its error and failure paths call loadingDismiss.
     */
    Dialog loadingDialog;
    //Moves the map camera to the device location on every location update
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            try {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                // Coordinates are written to the shared Constants before the map check, so the
                // latest fix is kept even while googleMap is still null.
                Constants.latitude = location.getLatitude();
                Constants.longitude = location.getLongitude();
                if (googleMap != null) {
                    // moveCamera jumps without animation and sets zoom level 16 on every update,
                    // which replaces any zoom the user chose.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Provider and status changes are ignored; only location updates have an effect.
        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    /**
     * Either passed to the constructor or filled in by getProductDetail from the query result; it
     * stays null until one of these happens.
     */
    ProductData productData;

    /**
     * The framework needs a public no-argument constructor to re-create a fragment; with it every
     * field keeps its default value.
     */
    public ProductPageTwoFragment() {
    }

    /**
     * The values are kept only in fields, not in the arguments Bundle, so a re-creation through
     * the empty constructor starts with productData null and empty base_id and handle.
     */
    public ProductPageTwoFragment(boolean isBackButton, ProductData productData, boolean isCart, String base_id, String handle) {
        this.productData = productData;
        this.isCart = isCart;
        this.base_id = base_id;
        this.isBackButton = isBackButton;
        this.handle = handle;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement DrawerLocker; onDestroy calls unlockDrawer through
            // this reference, so it has to be set before the view exists.
            this.drawerLocker = (DrawerLocker) activity;
        } catch (final ClassCastException e) {
            // A failed cast is thrown again as a ClassCastException whose message includes the
            // activity, so the host stops right when it attaches.
            throw new ClassCastException(activity + " must implement MyInterface");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager attaches the returned root view
        // itself.
        detailBinding = FragmentProductPageTwoBinding.inflate(inflater, container, false);
        presenter = new ProductDetailPresenter(this);
        // Marks in shared state that the detail screen is showing.
        Constants.detailScreenTap = true;
        //Applying header settings
        try {
            // Without header settings the theme is skipped. A missing key throws JSONException
            // partway through, and every setter after that key is then skipped.
            if (Constants.app_header_appearance!= null) {
                detailBinding.detailHeader.setBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_background_color")));
                detailBinding.itemName.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_primary_text_color")));
                detailBinding.backDetailIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
                detailBinding.searchViewIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
                detailBinding.cartIconIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_cart_icon_color")));
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(Color.parseColor(Constants.app_header_appearance.getString("header_cart_count_background_color")));
                // A radius of _120sdp turns the cart count badge into a pill or circle; the
                // "square" corner style sets it back to 0.
                shape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(R.dimen._120sdp));
                if (Constants.app_corners_style.equals("square"))
                    shape.setCornerRadius(0f);
                detailBinding.cartQuantity.setBackground(shape);
                detailBinding.cartQuantity.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_cart_count_color")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The ready-data branch below closes this dialog right after initViews, and the ID branch
        // closes it in the query callback.
        showLoadingDialog();
        //Views initialization
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Decision trace: productData null with base_id set runs the query; productData
                // given with handle "" sets up right away; a non-empty handle always goes to the
                // presenter, even when productData was also given.
                if (productData == null && !base_id.isEmpty()) {
                    getProductDetail();
                } else {
                    if (handle.isEmpty()) {
                        getSizeGuideDetail();
                        initViews();
                        loadingDismiss();
                    } else {
                        presenter.getProductByHandle(handle);
                    }
                }
            }
        }, 500);
//Closing the side menu
        detailBinding.frameLayout.setOnTouchListener((v, event) -> {
            // Posts CloseMenu only while the sliding menu is open, so touches on the page close
            // the drawer first.
            if (Constants.slidingRootNav != null && Constants.slidingRootNav.isMenuOpened()) {
                Event.CloseMenu closeMenu = new Event.CloseMenu(true);
                GlobalBus.getBus().post(closeMenu);
            }
            // Returning false lets the touch continue to the child views, so the page still
            // scrolls and takes taps.
            return false;
        });
        if (isBackButton) {
            // Both branches make the root focusable and request focus; without focus the key
            // listener would not receive the back key.
            detailBinding.getRoot().setFocusableInTouchMode(true);
            detailBinding.getRoot().requestFocus();
            detailBinding.getRoot().setOnKeyListener((v, keyCode, event) -> {
                //You can check back key pressed
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    // A viewPagerCount of 2 or 3 pops at once. Otherwise the wishlist setting is
                    // checked, but the "1" case, a JSON error and the fall-through all pop too, so
                    // every back release pops the stack and is consumed.
                    if (Constants.viewPagerCount == 2 || Constants.viewPagerCount == 3) {//Back button click
                        getFragmentManager().popBackStack();
                        return true;
                    } else {
                        try {
                            //wishlist
                            if (!Constants.app_json.isNull("side_bar_display_wish_list")) {
                                if (Constants.app_json.getString("side_bar_display_wish_list").equals("1")) {
                                    getFragmentManager().popBackStack();
                                    return true;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getFragmentManager().popBackStack();
                        return true;
                    }
                }
                // Only ACTION_UP is handled, so one press fires once; other keys and ACTION_DOWN
                // return false and pass on.
                return false;
            });
        } else {
            detailBinding.getRoot().setFocusableInTouchMode(true);
            detailBinding.getRoot().requestFocus();
            detailBinding.getRoot().setOnKeyListener((v, keyCode, event) -> {
                //You can check back key pressed
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    // Without a back button the back key is left to the activity's onBackPressed
                    // rather than to this fragment's stack.
                    getActivity().onBackPressed();
                    return true;
                }
                return false;
            });
        }
        try {
            // Runs after the header appearance theme, so when both settings exist these header
            // background and title colours win.
            if (Constants.app_colors != null && Constants.app_colors.has("header") && !Constants.app_colors.isNull("header")) {
                detailBinding.detailHeader.setBackgroundColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("background_color")));
                detailBinding.itemName.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("text_color")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return detailBinding.getRoot();
    }

    /**
     * Sets isSizeGuideAllow and the chart fields in a fixed order of precedence: a tag matching
     * the global disable tag, then a matching dynamic metafield with a value, then a tag matching
     * the default disable tag, then a non-empty default guide. Requires productData and
     * Constants.size_guides to be set; on a missing settings key the JSONException ends the method
     * and leaves the flag as it was.
     */
    private void getSizeGuideDetail() {
        try {
            if (productData.getTagDataArrayList().size() > 0) {
                for (String tag : productData.getTagDataArrayList()) {
                    // Example: tags ["sale","new"] with both_sizeguide_disable_tag "sale" disables
                    // the guide at once, before metafields are even checked.
                    if (Constants.size_guides.getString("both_sizeguide_disable_tag").equals(tag)) {
                        isSizeGuideAllow = false;
                        return;
                    }
                }
                for (MetaFieldData metaData : productData.getMetaFieldDataArrayList()) {
                    // Namespace and key must both match; a matching metafield with an empty value
                    // is skipped, and the default-guide steps then run.
                    if (Constants.size_guides.getString("dynamic_sizeguide_namespace").equals(metaData.getNamespace()) && Constants.size_guides.getString("dynamic_sizeguide_key").equals(metaData.getKey())) {//dynamic size chart found
                        if (!metaData.getValue().isEmpty()) {//dynamic size chart found with value
                            isSizeGuideAllow = true;
                            size_chart_page_id = metaData.getValue();
                            // The same value always becomes the page id; the display type chooses
                            // whether it is also stored as HTML content or as the chart value.
                            if (Constants.size_guides.getString("dynamic_sizeguide_display_type").equals("page_content")) {
                                size_chart_html = metaData.getValue();
                            } else {
                                sizeChart = metaData.getValue();
                            }
                            isSizeGuideAllow = true;
                            return;
                        }
                    }
                }
                // This tag check runs only after no dynamic chart was found, so a product with a
                // dynamic chart ignores the default disable tag.
                for (String tag : productData.getTagDataArrayList()) {
                    if (Constants.size_guides.getString("default_sizeguide_disable_tag").equals(tag)) {
                        isSizeGuideAllow = false;
                        return;
                    }
                }
                // An empty default guide setting turns the guide off; otherwise the default value
                // is stored the same way as a dynamic one, split by its own display type.
                if (!Constants.size_guides.getString("default_size_guide").isEmpty()) {
                    isSizeGuideAllow = true;
                    size_chart_page_id = Constants.size_guides.getString("default_size_guide");
                    if (Constants.size_guides.getString("default_sizeguide_display_type").equals("page_content")) {
                        size_chart_html = Constants.size_guides.getString("default_size_guide");
                    } else {
                        sizeChart = Constants.size_guides.getString("default_size_guide");
                    }
                } else {
                    isSizeGuideAllow = false;
                }
                return;
            }
            //Products without tags get no size guide
            isSizeGuideAllow = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a typed Storefront query for node base_id with product fields, metafields, media,
     * options and variants, runs it through ShopifyClient's graph client without blocking, and on
     * success stores the parsed product and builds the views.
     */
    private void getProductDetail() {
        // Default of 1024 px; "original" and "default" keep it, and any other setting is parsed as
        // a number, so "512" limits transformed images to 512 by 512.
        int product_card_image_resolution = 1024;
        try {
            if (Constants.product_card != null && !Constants.product_card.isNull("product_card_image_resolution") && !Constants.product_card.getString("product_card_image_resolution").isEmpty()) {
                String resolution = Constants.product_card.getString("product_card_image_resolution");
                if (!resolution.equals("original") && !resolution.equals("default")) {
                    product_card_image_resolution = Integer.parseInt(resolution);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<Storefront.HasMetafieldsIdentifier> metafieldsIdentifiers = new ArrayList<>();
        List<Storefront.HasMetafieldsIdentifier> variantIdentifiers = new ArrayList<>();
        // Product metafields are asked for by key in the "custom" namespace; the list is passed to
        // metafields below in a single request.
        metafieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier("delivery_time").setNamespace("custom"));
        metafieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_product_max_limit").setNamespace("custom"));
        metafieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_product_min_limit").setNamespace("custom"));
        metafieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_product_customization").setNamespace("custom"));
        if (Constants.size_guides != null) {
            try {
                // Null size-guide settings become empty strings, so an identifier is always added
                // once size_guides exists, even with an empty key or namespace.
                String size_chart_namespace = Constants.size_guides.isNull("dynamic_sizeguide_namespace") ? "" : Constants.size_guides.getString("dynamic_sizeguide_namespace");
                String size_chart_key = Constants.size_guides.isNull("dynamic_sizeguide_key") ? "" : Constants.size_guides.getString("dynamic_sizeguide_key");
                metafieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier(size_chart_key).setNamespace(size_chart_namespace));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Variant-level identifiers are kept apart from product identifiers because they go into
        // each variant's own metafields selection.
        variantIdentifiers.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_variant_max_limit").setNamespace("custom"));
        variantIdentifiers.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_variant_min_limit").setNamespace("custom"));
        variantIdentifiers.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_variant_customization").setNamespace("custom"));

        if (Constants.product_template != null) {
            try {
                if (!Constants.product_template.isNull("settings")) {
                    JSONObject settingsObject = Constants.product_template.getJSONObject("settings");
                    String call_for_price_namespace = settingsObject.isNull("call_for_price_namespace") ? "" : settingsObject.getString("call_for_price_namespace");
                    String call_for_price_key = settingsObject.isNull("call_for_price_key") ? "" : settingsObject.getString("call_for_price_key");
                    // The call-for-price identifier is read from the product template settings;
                    // null entries again become empty strings.
                    variantIdentifiers.add(new Storefront.HasMetafieldsIdentifier(call_for_price_key).setNamespace(call_for_price_namespace));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The lambdas below may capture only effectively final locals, so the resolution is copied
        // into one that is never changed.
        int finalProduct_card_image_resolution = product_card_image_resolution;
        Storefront.QueryRootQuery query = Storefront.query(Constants.directives, root -> {
            // node() looks the ID up across all types, and onProduct selects fields only when the
            // node is a Product.
            root.node(new ID(base_id), nodeRoot -> {
                nodeRoot.onProduct(product -> {
                    product.title()
                            .description()
                            .descriptionHtml()
                            .productType()
                            .tags()
                            .vendor()
                            .availableForSale()
                            .createdAt()
                            .handle()
                            .publishedAt()
                            .updatedAt()
                            .totalInventory()
                            .metafield("delivery_time", deliveryTimeArgs -> {
                                deliveryTimeArgs.namespace("custom");
                            }, dt -> {
                                dt.key();
                                dt.type();
                                dt.namespace();
                                dt.description();
                                dt.value();
                            })
                            .metafields(metafieldsIdentifiers, identifiers -> {
                                identifiers.key();
                                identifiers.type();
                                identifiers.namespace();
                                identifiers.description();
                                identifiers.value();
                            })
                            .collections(arg -> arg.first(250), collection -> {
                                collection.edges(edge -> {
                                    edge.node(collectionNode -> {
                                        collectionNode.title();
                                    });
                                });
                            })
                            .compareAtPriceRange(compareAtPriceRange -> {
                                compareAtPriceRange.maxVariantPrice(p -> p.amount());
                                compareAtPriceRange.minVariantPrice(p -> p.amount());
                            })
                            .priceRange(item -> {
                                item.maxVariantPrice(p -> p.amount());
                                item.minVariantPrice(p -> p.amount());
                            })
                            .images(imgs -> imgs.first(250), imgs -> {
                                imgs.edges(imageEdges -> {
                                    imageEdges.node(node -> {
                                        node.id();
                                        // The transformed URL is bounded in both width and height
                                        // by the chosen resolution, while src and originalSrc
                                        // return the image as uploaded.
                                        node.transformedSrc(args -> args
                                                .maxWidth(finalProduct_card_image_resolution)
                                                .maxHeight(finalProduct_card_image_resolution));
                                        node.src();
                                        node.originalSrc();
                                    });
                                });
                            })
                            .media(medias -> medias.first(250), mediaEdges -> {
                                mediaEdges.edges(edge -> {
                                    edge.node(mediaMode -> {
                                        // Only video media ask for fields, here their source URLs
                                        // and formats; other media types come back as empty nodes.
                                        mediaMode.onVideo(video -> {
                                            video.sources(mediaSource -> {
                                                mediaSource.url();
                                                mediaSource.format();
                                            });
                                        });
                                    });
                                });
                            }).options(options -> options.first(250), option -> {
                                option.name();
                                option.values();
                            })
                            .variants(args -> args.first(250), connection -> {
                                connection.edges(edge -> {
                                    edge.node(variant -> {
                                        variant.price(variantPrice -> variantPrice.amount());
                                        variant.compareAtPrice(compareAtPrice -> compareAtPrice.amount());
                                        variant.title();
                                        variant.availableForSale();
                                        variant.weight();
                                        variant.weightUnit();
                                        variant.sku();
                                        // Each variant's store availability carries pickup time,
                                        // stock and the store's address with latitude and
                                        // longitude, up to 250 stores per variant.
                                        variant.storeAvailability(arg -> arg.first(250), store -> {
                                            store.edges(edge1 -> {
                                                edge1.node(storeAvailability -> {
                                                    storeAvailability.available();
                                                    storeAvailability.pickUpTime();
                                                    storeAvailability.quantityAvailable();
                                                    storeAvailability.location(location -> {
                                                        location.address(loction -> {
                                                            loction.city();
                                                            loction.address1();
                                                            loction.address2();
                                                            loction.latitude();
                                                            loction.longitude();
                                                        });
                                                    });
                                                });
                                            });
                                        });
                                        variant.metafields(variantIdentifiers, identifiers -> {
                                            identifiers.key();
                                            identifiers.type();
                                            identifiers.namespace();
                                            identifiers.description();
                                            identifiers.value();
                                        });
                                        variant.quantityAvailable();
                                        variant.requiresShipping();
                                        variant.currentlyNotInStock();
                                        variant.selectedOptions(selectedOption -> {
                                            selectedOption.name();
                                            selectedOption.value();
                                        });
                                        variant.image(i -> {
                                            i.id();
                                            i.transformedSrc(args -> args
                                                    .maxWidth(finalProduct_card_image_resolution)
                                                    .maxHeight(finalProduct_card_image_resolution));
                                            i.src();
                                            i.url();
                                            i.originalSrc();
                                        });
                                    });
                                });
                            });
                });
            });
        });
        // enqueue returns at once; the callback runs later, so UI work is passed to runOnUiThread
        // below.
        ShopifyClient.getGraphClient().queryGraph(query).enqueue(result -> {
            if (result instanceof GraphCallResult.Success) {
                GraphCallResult.Success<Storefront.QueryRoot> queryResult = (GraphCallResult.Success<Storefront.QueryRoot>) result;
                // A response with GraphQL errors is only logged and the dialog closed; productData
                // stays unchanged and no views are built.
                if (queryResult.getResponse().getHasErrors()) {
                    Log.e("message", queryResult.getResponse().getFormattedErrorMessage());
                    loadingDismiss();
                } else {
                    loadingDialog.dismiss();
                    // A null node, such as an unknown ID, leaves productData null, and the UI step
                    // then shows the "Unavailable" dialog.
                    if (queryResult.getResponse().getData().getNode() != null) {
                        this.productData = Constants.parseSingleProduct((Storefront.Product) queryResult.getResponse().getData().getNode(), handle);

                    }
                    // The fragment may already be detached when the response arrives; then
                    // getActivity is null and nothing is shown.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            if (productData != null) {
                                getSizeGuideDetail();
                                initViews();
                            } else {
                                errorDialog("Unavailable", "This product is not available");
                            }
                        });
                    }
                }
            } else {
                // Any non-Success result is treated as a Failure; its error message is logged
                // after the dialog is closed.
                loadingDismiss();
                Log.e("Failed query", ((GraphCallResult.Failure) result).getError().getLocalizedMessage());
            }
            // The callback is a Kotlin function type, so it has to return Unit.INSTANCE.
            return Unit.INSTANCE;
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        //Register for bus events once
        if (!GlobalBus.getBus().isRegistered(this)) {
            // The isRegistered guard matters because EventBus throws when one subscriber is
            // registered twice, and onResume runs on every return to the page.
            GlobalBus.getBus().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlocks the drawer through the host reference saved in onAttach, then posts UnlockDrawer
        // and ParentUpdateView with empty strings so other subscribers can restore their state.
        drawerLocker.unlockDrawer();
        dummyFavourite = null;
        optionHeaderArrayList = null;
        Event.UnlockDrawer blankEvent = new Event.UnlockDrawer("");
        GlobalBus.getBus().post(blankEvent);
        Event.ParentUpdateView parentUpdateView = new Event.ParentUpdateView("");
        GlobalBus.getBus().post(parentUpdateView);
        // Sets the shared detail-screen flag to true again as the fragment goes away.
        Constants.detailScreenTap = true;

    }

    /**
     * Finds the first template entry in the shared Constants list whose type is 0, flags its
     * player to close and refreshes only that row, passing the data as payload; the loop stops
     * after that first match.
     */
    @Subscribe
    public void getMessage(Event.VideoPlayerClose close) {
        for (int i = 0; i < Constants.customProdTempDataArrayList.size(); i++) {
            CustomProdTempData data = Constants.customProdTempDataArrayList.get(i);
            if (data.getType() == 0) {
                data.setClosePlayer(true);
                // The adapter exists only after initViews; before that the flag is still set on
                // the shared data, but no row is refreshed.
                if (customProdTempAdapter != null)
                    customProdTempAdapter.notifyItemChanged(i, data);
                break;
            }
        }
    }

    /**
     * A table-refresh event from the bus is handed to updateTableView.
     */
    @Subscribe
    public void getMessage(Event.HomeTableUpdate homeTableUpdate) {
        updateTableView();
    }

}
