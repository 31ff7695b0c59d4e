/*
 * Builds the product detail page's header and its ordered list of template blocks from JSON
 * configuration. getDataFromJson reads one page's settings to show or hide the search and cart
 * icons, fill the cart badge and choose the title. When Constants.product_template holds a blocks
 * object, it then passes that object to generateProductTemplateBlocks. That method walks the
 * blocks, skips hidden ones, and turns each recognised block_type into a CustomProdTempData entry
 * with a numeric type and styling values, appending it to the shared static
 * Constants.customProdTempDataArrayList. Some content boxes are not appended here; they are handed
 * to the presenter along with their entry. The fragment fields (product, option headers,
 * attributes, quantity, image, compare variant, size-guide flag) are read at the moment blocks are
 * generated, so they must already hold their final values.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.ixlero.ownsdk.Data.Cart.CustomAttributesData;
import com.ixlero.ownsdk.Data.Cart.ImageData;
import com.ixlero.ownsdk.Data.Cart.OptionHeader;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.CustomProdTempData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.CustomAttributeTableView.CustomAttributesAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.CustomProductTemplate.CustomProdTempAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.ImagePagerAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.Listener.ProductDetailMvpView;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.Listener.ProductDetailPresenter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.OptionItemListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.SlideHeaderInterface;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.FragmentProductPageTwoBinding;
import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the listener for clicks, the image pager, option items, map camera
 * events, products, slide headers, the detail MVP view and both template adapters, so all of those
 * callbacks arrive on this fragment.
 */
public class ProductPageTwoFragment extends Fragment implements View.OnClickListener, ImagePagerAdapter.ImagePagerListener, OptionItemListener, OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, ProductListener, SlideHeaderInterface, ProductDetailMvpView, CustomAttributesAdapter.CustomAttributesListener, CustomProdTempAdapter.CustomProdTempListener {

    /**
     * Product shown on this page; every template entry receives this same reference, and the title
     * falls back to its name.
     */
    ProductData productData;
    /**
     * Receives the content requests for metafield and store-page boxes; if it is null when such a
     * box is reached, the resulting exception is caught below and ends block generation early.
     */
    ProductDetailPresenter presenter;
    FragmentProductPageTwoBinding detailBinding;
    /**
     * Variant option headers; a variant picker block is created only if this list has at least one
     * entry when blocks are generated.
     */
    ArrayList<OptionHeader> optionHeaderArrayList = new ArrayList<>();
    /**
     * Set to true only when the page settings enable the cart; nothing here sets it back to false.
     */
    boolean isCartEnabled = false;
    /**
     * Starting quantity, copied as text into the product_quantity entry, so the default gives "1".
     */
    int quantity = 1;
    /**
     * When non-null, its image URL is attached to the add-to-cart and buy-now entries; when null,
     * those entries carry no image.
     */
    ImageData imageData;
    /**
     * Variant used for the variant metafield lookup; while it is null, a variant_metafield box is
     * recorded but no lookup starts.
     */
    VariantData compareVariant = null;
    /**
     * Entry for the most recent variant_metafield content box; a later box of the same kind
     * overwrites it.
     */
    CustomProdTempData variantContentData = null;
    /**
     * Raw JSON of that same box, overwritten together with variantContentData.
     */
    JSONObject variantContentBox = null;
    /**
     * Custom attributes handed to the custom_addons entry; that block is added even when this list
     * is empty.
     */
    ArrayList<CustomAttributesData> customAttributesDataArrayList = new ArrayList<>();
    /**
     * Gate for the size_guide block; while it stays false, size guide blocks are dropped.
     */
    boolean isSizeGuideAllow = false;


    /**
     * Applies one page's settings to the header, then builds the template blocks. pageName selects
     * an object under jsonPages.pages. A missing page or a missing required settings key throws
     * JSONException, which is only printed; because the template step sits in the same try, it is
     * skipped as well.
     */
    private void getDataFromJson(String pageName, JSONObject jsonPages) {
        try {
            JSONObject productDetails = jsonPages.getJSONObject("pages").getJSONObject(pageName);

            // A page whose settings are absent or null leaves the header views as they are but
            // still goes on to build the blocks.
            if (!productDetails.isNull("settings")) {
                JSONObject appSettings = productDetails.getJSONObject("settings");
                // Only the exact string "1" shows the icon; any other value hides it.
                if (appSettings.getString("display_search_icon").equals("1")) {
                    detailBinding.searchViewIv.setVisibility(View.VISIBLE);
                } else {
                    detailBinding.searchViewIv.setVisibility(View.GONE);
                }
                if (appSettings.getString("display_cart").equals("1")) {
                    detailBinding.cartQuantity.setVisibility(View.VISIBLE);
                    detailBinding.cartIconIv.setVisibility(View.VISIBLE);
                    isCartEnabled = true;
                    // The badge appears only for a positive count: three items shows "3", while
                    // zero hides the badge and keeps the cart icon visible.
                    if (Constants.getAllProductCount() > 0) {
                        detailBinding.cartQuantity.setVisibility(View.VISIBLE);
                        detailBinding.cartQuantity.setText(Constants.getAllProductCount() + "");
                    } else {
                        detailBinding.cartQuantity.setVisibility(View.GONE);
                    }
                } else {
                    detailBinding.cartQuantity.setVisibility(View.GONE);
                    detailBinding.cartIconIv.setVisibility(View.GONE);
                }
                // Without page_title_type the title text is left as it was; generic_message shows
                // display_message, and any other value shows the product name.
                if (!appSettings.isNull("page_title_type")) {
                    if (appSettings.getString("page_title_type").equals("generic_message")) {
                        detailBinding.itemName.setText(appSettings.getString("display_message"));
                    } else {
                        detailBinding.itemName.setText(productData.getProduct_name());
                    }
                }

            }

            // The template comes from the shared Constants field, not from jsonPages. blocks must
            // be a JSONObject keyed by block id; any other kind of value, such as an array, is
            // skipped.
            if (Constants.product_template != null && !Constants.product_template.isNull("blocks")) {
                if (Constants.product_template.get("blocks") instanceof JSONObject) {
                    generateProductTemplateBlocks(Constants.product_template.getJSONObject("blocks"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the blocks in the order the keys iterator returns and appends one entry per visible,
     * recognised block to the shared list. The list is only appended to and never cleared here, so
     * a second call adds duplicates. Unrecognised block types are ignored. Any exception ends the
     * loop, for example a value that is not an object or a missing visibility, block_type or
     * design key. Entries appended before that point remain in the list.
     */
    private void generateProductTemplateBlocks(JSONObject blocks) {
        try {
            // k counts every key, including hidden and dropped blocks, so it is the block's
            // position in the JSON rather than in the list. With keys a (hidden), b and c, key c
            // gets k = 2 even though at most two entries exist.
            int k = 0;
            Iterator<String> iterator = blocks.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONObject blockData = blocks.getJSONObject(key);
                // visibility is required. A block marked false produces no entry but still
                // advances k.
                if (blockData.getBoolean("visibility")) {
                    // Each recognised block_type gets its own type code: gallery 0, title 1, price
                    // 2, size guide 3, SKU 5, variant picker 6, addons 7, quantity 8, add to cart
                    // 9, content box 14 or 10, payment calculator 13, buy now 15.
                    if (blockData.getString("block_type").equals("image_gallery")) {
                        CustomProdTempData customProdTempData = new CustomProdTempData();
                        customProdTempData.setId(key);
                        customProdTempData.setBlock_name(blockData.getString("block_type"));
                        // For the gallery, block_type holds the design value rather than the block
                        // type, so two galleries with different designs differ there; design is
                        // mandatory.
                        customProdTempData.setBlock_type(blockData.getString("design"));
                        customProdTempData.setProductData(productData);
                        customProdTempData.setType(0);
                        // Optional style keys are copied only when present and non-null; otherwise
                        // the entry keeps the default CustomProdTempData provides.
                        if (!blockData.isNull("background_color")) {
                            customProdTempData.setBackground_color(blockData.getString("background_color"));
                        }
                        if (!blockData.isNull("top_padding")) {
                            customProdTempData.setTop_padding(blockData.getString("top_padding"));
                        }
                        if (!blockData.isNull("bottom_padding")) {
                            customProdTempData.setBottom_padding(blockData.getString("bottom_padding"));
                        }
                        if (!blockData.isNull("pagination_dot_color")) {
                            customProdTempData.setPagination_dot_color(blockData.getString("pagination_dot_color"));
                        }
                        if (!blockData.isNull("pagination_dot_color_active")) {
                            customProdTempData.setPagination_dot_color_active(blockData.getString("pagination_dot_color_active"));
                        }
                        Constants.customProdTempDataArrayList.add(customProdTempData);
                    } else if (blockData.getString("block_type").equals("product_title")) {
                        CustomProdTempData customProdTempData = new CustomProdTempData();
                        customProdTempData.setId(key);
                        customProdTempData.setBlock_name(blockData.getString("block_type"));
                        customProdTempData.setBlock_type(blockData.getString("block_type"));
                        customProdTempData.setProductData(productData);
                        customProdTempData.setType(1);
                        if (!blockData.isNull("background_color")) {
                            customProdTempData.setBackground_color(blockData.getString("background_color"));
                        }
                        if (!blockData.isNull("text_color")) {
                            customProdTempData.setText_color(blockData.getString("text_color"));
                        }
                        if (!blockData.isNull("text_size")) {
                            customProdTempData.setText_size(blockData.getString("text_size"));
                        }
                        if (!blockData.isNull("text_underline")) {
                            customProdTempData.setText_underline(blockData.getString("text_underline"));
                        }
                        if (!blockData.isNull("text_bold")) {
                            customProdTempData.setText_bold(blockData.getString("text_bold"));
                        }
                        if (!blockData.isNull("display_wishlist")) {
                            customProdTempData.setDisplay_wishlist(blockData.getString("display_wishlist"));
                        }
                        if (!blockData.isNull("product_title_font")) {
                            customProdTempData.setText_font(blockData.getString("product_title_font"));
                        }
                        Constants.customProdTempDataArrayList.add(customProdTempData);
                    } else if (blockData.getString("block_type").equals("product_sku")) {
                        // The SKU block exists only when the shared display_sku setting is exactly
                        // "1"; otherwise it is dropped without notice.
                        if (Constants.display_sku.equals("1")) {
                            CustomProdTempData customProdTempData = new CustomProdTempData();
                            customProdTempData.setId(key);
                            customProdTempData.setBlock_name(blockData.getString("block_type"));
                            customProdTempData.setBlock_type(blockData.getString("block_type"));
                            customProdTempData.setProductData(productData);
                            customProdTempData.setType(5);
                            if (!blockData.isNull("background_color")) {
                                customProdTempData.setBackground_color(blockData.getString("background_color"));
                            }
                            if (!blockData.isNull("text_color")) {
                                customProdTempData.setText_color(blockData.getString("text_color"));
                            }
                            if (!blockData.isNull("text_size")) {
                                customProdTempData.setText_size(blockData.getString("text_size"));
                            }
                            if (!blockData.isNull("text_underline")) {
                                customProdTempData.setText_underline(blockData.getString("text_underline"));
                            }
                            if (!blockData.isNull("text_bold")) {
                                customProdTempData.setText_bold(blockData.getString("text_bold"));
                            }
                            if (!blockData.isNull("product_sku_font")) {
                                customProdTempData.setText_font(blockData.getString("product_sku_font"));
                            }
                            Constants.customProdTempDataArrayList.add(customProdTempData);
                        }
                    } else if (blockData.getString("block_type").equals("product_price")) {
                        CustomProdTempData customProdTempData = new CustomProdTempData();
                        customProdTempData.setId(key);
                        customProdTempData.setBlock_name(blockData.getString("block_type"));
                        customProdTempData.setBlock_type(blockData.getString("block_type"));
                        customProdTempData.setProductData(productData);
                        customProdTempData.setType(2);
                        if (!blockData.isNull("background_color")) {
                            customProdTempData.setBackground_color(blockData.getString("background_color"));
                        }
                        // Compare-price styles reuse the general text_* fields, while sale-price
                        // styles go to the separate *_sale_price fields.
                        if (!blockData.isNull("text_color_compare_price")) {
                            customProdTempData.setText_color(blockData.getString("text_color_compare_price"));
                        }
                        if (!blockData.isNull("text_size_compare_price")) {
                            customProdTempData.setText_size(blockData.getString("text_size_compare_price"));
                        }
                        if (!blockData.isNull("text_underline_compare_price")) {
                            customProdTempData.setText_underline(blockData.getString("text_underline_compare_price"));
                        }
                        if (!blockData.isNull("text_bold_compare_price")) {
                            customProdTempData.setText_bold(blockData.getString("text_bold_compare_price"));
                        }

                        if (!blockData.isNull("text_color_sale_price")) {
                            customProdTempData.setText_color_sale_price(blockData.getString("text_color_sale_price"));
                        }
                        if (!blockData.isNull("text_size_sale_price")) {
                            customProdTempData.setText_size_sale_price(blockData.getString("text_size_sale_price"));
                        }
                        if (!blockData.isNull("text_underline_sale_price")) {
                            customProdTempData.setText_underline_sale_price(blockData.getString("text_underline_sale_price"));
                        }
                        if (!blockData.isNull("text_bold_sale_price")) {
                            customProdTempData.setText_bold_sale_price(blockData.getString("text_bold_sale_price"));
                        }
                        if (!blockData.isNull("product_price_font")) {
                            customProdTempData.setText_font(blockData.getString("product_price_font"));
                        }
                        // The compare-price font goes into the secondary font slot; the primary
                        // font comes from product_price_font.
                        if (!blockData.isNull("text_color_compare_price_font")) {
                            customProdTempData.setSecondary_text_font(blockData.getString("text_color_compare_price_font"));
                        }
                        Constants.customProdTempDataArrayList.add(customProdTempData);
                    } else if (blockData.getString("block_type").equals("size_guide")) {
                        // The size guide is added only if isSizeGuideAllow is already true at this
                        // point; changing the flag later does not add the block.
                        if (isSizeGuideAllow) {
                            CustomProdTempData customProdTempData = new CustomProdTempData();
                            customProdTempData.setId(key);
                            customProdTempData.setBlock_name(blockData.getString("block_type"));
                            customProdTempData.setBlock_type(blockData.getString("block_type"));
                            customProdTempData.setProductData(productData);
                            customProdTempData.setType(3);
                            if (!blockData.isNull("background_color")) {
                                customProdTempData.setBackground_color(blockData.getString("background_color"));
                            }
                            if (!blockData.isNull("button_background_color")) {
                                customProdTempData.setButton_background_color(blockData.getString("button_background_color"));
                            }
                            if (!blockData.isNull("button_border_color")) {
                                customProdTempData.setButton_border_color(blockData.getString("button_border_color"));
                            }
                            if (!blockData.isNull("button_text_color")) {
                                customProdTempData.setButton_text_color(blockData.getString("button_text_color"));
                            }
                            if (!blockData.isNull("button_text")) {
                                customProdTempData.setButton_text(blockData.getString("button_text"));
                            }

                            Constants.customProdTempDataArrayList.add(customProdTempData);
                        }
                    } else if (blockData.getString("block_type").equals("variant_picker")) {
                        // An empty option list drops the picker block entirely. Like the gallery,
                        // its block_type comes from the mandatory design key.
                        if (optionHeaderArrayList.size() > 0) {
                            CustomProdTempData customProdTempData = new CustomProdTempData();
                            customProdTempData.setId(key);
                            customProdTempData.setBlock_name(blockData.getString("block_type"));
                            customProdTempData.setBlock_type(blockData.getString("design"));
                            customProdTempData.setProductData(productData);
                            customProdTempData.setOptionHeaderArrayList(optionHeaderArrayList);
                            customProdTempData.setType(6);
                            // The whole block JSON is stored as the styling object instead of
                            // copying single keys, here and in each later block that calls
                            // setStylingObject.
                            customProdTempData.setStylingObject(blockData);
                            Constants.customProdTempDataArrayList.add(customProdTempData);
                        }
                    } else if (blockData.getString("block_type").equals("custom_addons")) {
                        CustomProdTempData customProdTempData = new CustomProdTempData();
                        customProdTempData.setId(key);
                        customProdTempData.setBlock_name(blockData.getString("block_type"));
                        customProdTempData.setBlock_type(blockData.getString("block_type"));
                        customProdTempData.setProductData(productData);
                        // Attributes are attached whether or not the list has entries, so this
                        // block is always added when visible.
                        customProdTempData.setCustomAttributesDataArrayList(customAttributesDataArrayList);
                        customProdTempData.setType(7);
                        customProdTempData.setStylingObject(blockData);
                        Constants.customProdTempDataArrayList.add(customProdTempData);
                    } else if (blockData.getString("block_type").equals("product_quantity")) {
                        CustomProdTempData customProdTempData = new CustomProdTempData();
                        customProdTempData.setId(key);
                        customProdTempData.setBlock_name(blockData.getString("block_type"));
                        customProdTempData.setBlock_type(blockData.getString("block_type"));
                        customProdTempData.setProductData(productData);
                        customProdTempData.setAvailable(true);
                        // Quantity is stored as text, and the entry is always marked available
                        // when it is created.
                        customProdTempData.setQuantity(quantity + "");
                        customProdTempData.setType(8);
                        customProdTempData.setStylingObject(blockData);
                        if (!blockData.isNull("product_quantity_font")) {
                            customProdTempData.setText_font(blockData.getString("product_quantity_font"));
                        }
                        Constants.customProdTempDataArrayList.add(customProdTempData);
                    } else if (blockData.getString("block_type").equals("add_to_cart_button")) {
                        CustomProdTempData customProdTempData = new CustomProdTempData();
                        customProdTempData.setId(key);
                        customProdTempData.setBlock_name(blockData.getString("block_type"));
                        customProdTempData.setBlock_type(blockData.getString("block_type"));
                        customProdTempData.setProductData(productData);
                        // The cart status starts empty and the button label is fixed at "ADD TO
                        // CART"; any button text in the block JSON is not read into this field.
                        customProdTempData.setCartStatus("");
                        customProdTempData.setAddCartBtnName("ADD TO CART");
                        if (imageData != null) {
                            customProdTempData.setLoadImage(imageData.getImage_url());
                        }
                        if (!blockData.isNull("button_text_font")) {
                            customProdTempData.setText_font(blockData.getString("button_text_font"));
                        }
                        customProdTempData.setType(9);
                        customProdTempData.setStylingObject(blockData);
                        Constants.customProdTempDataArrayList.add(customProdTempData);
                    } else if (blockData.getString("block_type").equals("payment_calculator")) {
                        CustomProdTempData customProdTempData = new CustomProdTempData();
                        customProdTempData.setId(key);
                        customProdTempData.setBlock_name(blockData.getString("block_type"));
                        customProdTempData.setBlock_type(blockData.getString("block_type"));
                        customProdTempData.setProductData(productData);
                        // The payment price starts at zero for every calculator block.
                        customProdTempData.setPaymentGatewayPrice(0.0F);
                        customProdTempData.setType(13);
                        customProdTempData.setStylingObject(blockData);
                        if (!blockData.isNull("text_font")) {
                            customProdTempData.setText_font(blockData.getString("text_font"));
                        }
                        Constants.customProdTempDataArrayList.add(customProdTempData);
                    } else if (blockData.getString("block_type").equals("content_box")) {
                        CustomProdTempData customProdTempData = new CustomProdTempData();
                        customProdTempData.setId(key);
                        // The block name comes from the mandatory title key. block_type is set
                        // below only for the description and html kinds.
                        customProdTempData.setBlock_name(blockData.getString("title"));
                        customProdTempData.setProductData(productData);
                        customProdTempData.setType(14);
                        if (!blockData.isNull("title_font")) {
                            customProdTempData.setText_font(blockData.getString("title_font"));
                        }
                        // The type starts at 14. When display_type is present, it stays 14 only
                        // for "basic" and becomes 10 for any other value, so an empty string gives
                        // 10; a missing display_type keeps 14.
                        if (!blockData.isNull("display_type")) {
                            if (!blockData.getString("display_type").isEmpty() && blockData.getString("display_type").equals("basic")) {
                                customProdTempData.setType(14);
                            } else {
                                customProdTempData.setType(10);
                            }
                        }
                        customProdTempData.setStylingObject(blockData);
                        // A content box with no content_type, an empty one, or an unrecognised one
                        // is never added.
                        if (!blockData.isNull("content_type") && !blockData.getString("content_type").isEmpty()) {
                            if (blockData.getString("content_type").equals("product_description")) {
                                customProdTempData.setBlock_type("description");
                                // Only description and non-empty html boxes are appended here. The
                                // metafield and store-page kinds are passed to presenter calls
                                // with their entry, and this method never appends them itself.
                                Constants.customProdTempDataArrayList.add(customProdTempData);
                            } else if (blockData.getString("content_type").equals("product_metafield")) {
                                String namespace = "";
                                String key1 = "";
                                if (!blockData.isNull("product_metafield_namespace") && !blockData.getString("product_metafield_namespace").isEmpty()) {
                                    namespace = blockData.getString("product_metafield_namespace");
                                }
                                if (!blockData.isNull("product_metafield_key") && !blockData.getString("product_metafield_key").isEmpty()) {
                                    key1 = blockData.getString("product_metafield_key");
                                }
                                // The namespace and the key must both be non-empty; otherwise no
                                // request is made and the block produces nothing.
                                if (!key1.isEmpty() && !namespace.isEmpty()) {
                                    presenter.getProductMetaField(customProdTempData.getProductData(), key1, namespace, blockData.getString("content_type"), customProdTempData);
                                }
                            } else if (blockData.getString("content_type").equals("variant_metafield")) {
                                // Only the last variant_metafield box is kept in the fields;
                                // earlier ones are replaced.
                                variantContentBox = blockData;
                                variantContentData = customProdTempData;
                                // block_index records k, the JSON position described above. It is
                                // set only for this kind of box.
                                customProdTempData.setBlock_index(k);
                                String namespace = "";
                                String key1 = "";
                                if (!blockData.isNull("variant_metafield_namespace") && !blockData.getString("variant_metafield_namespace").isEmpty()) {
                                    namespace = blockData.getString("variant_metafield_namespace");
                                }
                                if (!blockData.isNull("variant_metafield_key") && !blockData.getString("variant_metafield_key").isEmpty()) {
                                    key1 = blockData.getString("variant_metafield_key");
                                }
                                // The lookup needs a non-empty key and namespace and a non-null
                                // compareVariant; without them the entry is kept in the fields but
                                // nothing is requested.
                                if (!key1.isEmpty() && !namespace.isEmpty() && compareVariant != null) {
                                    presenter.getProductVariantMetaField(customProdTempData.getProductData(), compareVariant, key1, namespace, blockData.getString("content_type"), customProdTempData);
                                }
                            } else if (blockData.getString("content_type").equals("metafield")) {
                                String namespace = "";
                                String key1 = "";
                                if (!blockData.isNull("metafield_namespace") && !blockData.getString("metafield_namespace").isEmpty()) {
                                    namespace = blockData.getString("metafield_namespace");
                                }
                                if (!blockData.isNull("metafield_key") && !blockData.getString("metafield_key").isEmpty()) {
                                    key1 = blockData.getString("metafield_key");
                                }
                                if (!key1.isEmpty() && !namespace.isEmpty()) {
                                    // Shop-level metafields are requested without the product,
                                    // using only key, namespace and content type.
                                    presenter.getShopMetaField(key1, namespace, blockData.getString("content_type"), customProdTempData);
                                }
                            } else if (blockData.getString("content_type").equals("store_page")) {
                                // A missing or empty store_page value means no request and no
                                // entry; otherwise the page is requested with the fixed "content"
                                // argument.
                                if (!blockData.isNull("store_page") && !blockData.getString("store_page").isEmpty())
                                    presenter.getStorePageDetails(blockData.getString("store_page"), "content", customProdTempData);
                            } else if (blockData.getString("content_type").equals("html")) {
                                customProdTempData.setBlock_type("html");
                                // An html box with empty or missing html is dropped even though
                                // its block_type was already set.
                                if (!blockData.isNull("html") && !blockData.getString("html").isEmpty()) {
                                    customProdTempData.setValue(blockData.getString("html"));
                                    Constants.customProdTempDataArrayList.add(customProdTempData);
                                }

                            }
                        }
                    } else if (blockData.getString("block_type").equals("buy_now_button")) {
                        // Buy-now entries mirror the add-to-cart setup, including the fixed "ADD
                        // TO CART" label, but read no font key and use type 15.
                        CustomProdTempData customProdTempData = new CustomProdTempData();
                        customProdTempData.setId(key);
                        customProdTempData.setBlock_name(blockData.getString("block_type"));
                        customProdTempData.setBlock_type(blockData.getString("block_type"));
                        customProdTempData.setProductData(productData);
                        customProdTempData.setCartStatus("");
                        customProdTempData.setAddCartBtnName("ADD TO CART");
                        if (imageData != null) {
                            customProdTempData.setLoadImage(imageData.getImage_url());
                        }
                        customProdTempData.setType(15);
                        customProdTempData.setStylingObject(blockData);

                        Constants.customProdTempDataArrayList.add(customProdTempData);
                    }
                }
                // k advances for every key, visible or not, recognised or not.
                k++;
            }
        } catch (Exception e) {
            // Any failure is only printed. Blocks after the failing one are skipped, and entries
            // already appended to the shared list stay there.
            e.printStackTrace();
        }
    }


}
