/*
 * Loads, refreshes and edits a shopping cart through the Shopify Storefront GraphQL API via
 * ShopifyClient, and reports each outcome to a CartMvpView. The constructor fixes two lists of
 * metafield identifiers, one for products and one for variants, and every query here reuses them.
 * stockCheck and getCart both fetch full product data and turn each product into a ProductData
 * with variants, images, videos, option headers and colour swatches. They then rewrite the sold
 * flags and prices of the shared cart list in Constants in place and pass summary flags to the
 * view. updateCartItem and deleteCartItems send cart-line mutations against the cart id kept by
 * UserHelper, and save the returned cart id and checkout URL back. All network work runs
 * asynchronously in enqueue callbacks, so the view methods are called from those callbacks and not
 * from the calling methods.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart;

import android.util.Log;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;
import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.Data.AddressData;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.Cart.ColorData;
import com.ixlero.ownsdk.Data.Cart.ImageData;
import com.ixlero.ownsdk.Data.Cart.OptionData;
import com.ixlero.ownsdk.Data.Cart.OptionHeader;
import com.ixlero.ownsdk.Data.Cart.SelectOptions;
import com.ixlero.ownsdk.Data.Cart.StoreAvailabilityData;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.Cart.VideoData;
import com.ixlero.ownsdk.Data.CartBuyerData;
import com.ixlero.ownsdk.Data.CheckoutModel;
import com.ixlero.ownsdk.Data.MetaFieldData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no cart state of its own apart from the view and the two identifier lists. Cart items,
 * buyer data and store settings are all read from and written to static fields on Constants, so
 * several presenters or calls share and overwrite the same lists.
 */
public class CartPresenter {

    /**
     * Receives every result: progress hiding, failures, and the separate response methods for
     * stock checks, cart loads, quantity updates and removals. It is set once in the constructor
     * and never replaced.
     */
    CartMvpView cartMvpView;

    /**
     * Product-level metafield identifiers, built once in the constructor and passed to the product
     * metafields(...) selection in the stockCheck, getCart and updateCartItem queries. Because the
     * list is fixed at construction, later changes to Constants.size_guides do not reach an
     * existing presenter.
     */
    List<Storefront.HasMetafieldsIdentifier> metaFieldsIdentifiers = new ArrayList<>();
    /**
     * Variant-level metafield identifiers, passed to every variant metafields(...) selection. The
     * parsing loops read the results back by key and namespace to fill the quantity limits, the
     * customization flag and the call-for-price flag.
     */
    List<Storefront.HasMetafieldsIdentifier> variantMetaFieldsIdentifiers = new ArrayList<>();

    public CartPresenter(CartMvpView cartMvpView) {
        this.cartMvpView = cartMvpView;

        // The four fixed product identifiers all use the "custom" namespace. The delivery-time
        // field is also asked for a second time on its own through the metafield("delivery_time",
        // ...) call in each query.
        metaFieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier("delivery_time").setNamespace("custom"));
        metaFieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_product_max_limit").setNamespace("custom"));
        metaFieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_product_min_limit").setNamespace("custom"));
        metaFieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_product_customization").setNamespace("custom"));
        // The size-guide identifier is added only when Constants.size_guides is set. If its
        // namespace or key entry is missing or JSON null, that part stays an empty string and the
        // identifier is still added with it.
        if(Constants.size_guides!=null){
            try {
                String dynamic_sizeguide_namespace = "";
                String dynamic_sizeguide_key = "";
                if (!Constants.size_guides.isNull("dynamic_sizeguide_namespace"))
                    dynamic_sizeguide_namespace = Constants.size_guides.getString("dynamic_sizeguide_namespace");
                if (!Constants.size_guides.isNull("dynamic_sizeguide_key"))
                    dynamic_sizeguide_key = Constants.size_guides.getString("dynamic_sizeguide_key");

                // This line is reached only when both lookups succeed. A JSONException from either
                // getString jumps to the catch, so the size-guide identifier is then left out and
                // the other identifiers are unaffected.
                metaFieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier(dynamic_sizeguide_key).setNamespace(dynamic_sizeguide_namespace));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // These three fixed variant identifiers hold a maximum limit, a minimum limit and a
        // customization value. They are matched by exact key and the "custom" namespace in the
        // variant metafield loops below.
        variantMetaFieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_variant_max_limit").setNamespace("custom"));
        variantMetaFieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_variant_min_limit").setNamespace("custom"));
        variantMetaFieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_variant_customization").setNamespace("custom"));

        // Adds the call-for-price identifier so the variant query returns that metafield. Checking
        // isNull on "settings" and on each key means a template without these entries adds an
        // identifier built from empty strings instead of throwing.
        if(Constants.product_template!=null) {
            try {
                if(!Constants.product_template.isNull("settings")){
                    JSONObject jsonObject = Constants.product_template.getJSONObject("settings");
                    String call_for_price_namespace = !jsonObject.isNull("call_for_price_namespace")?jsonObject.getString("call_for_price_namespace"):"";
                    String call_for_price_key = !jsonObject.isNull("call_for_price_key")?jsonObject.getString("call_for_price_key"):"";
                    variantMetaFieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier(call_for_price_key).setNamespace(call_for_price_namespace));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the current product data for the given cart items in one query and refreshes the
     * global cart list from it. The parameter list supplies only the product ids. The sold flags
     * and prices that get rewritten belong to Constants.getCartDataArrayList(). checkoutModel and
     * calledFrom are not read here; they are handed back unchanged to onResponse so the caller can
     * continue its own flow.
     */
    public void stockCheck(ArrayList<CartData> cartDataArrayList, CheckoutModel checkoutModel, String calledFrom) {

        List<ID> ids = new ArrayList<>();
        for (CartData model : cartDataArrayList) {
            // The ID is built from the stored global product id. When the results come back, they
            // are matched to cart items by the decoded product_id instead, so the order of this
            // list does not matter.
            ids.add(new ID(model.getOriginal_id()));
        }


        // Requests each node as a Product with its prices, images, video sources, options and
        // variants, using Constants.directives like every query here. Each connection is capped by
        // first(250), so only the first 250 images, media, options and variants of a product are
        // ever seen by the parser.
        Storefront.QueryRootQuery query = Storefront.query(Constants.directives, (rootQuery) -> rootQuery

                .nodes(ids, (id0) -> id0
                        .onProduct((product) -> product
                                .title().description().descriptionHtml().productType().tags().vendor()
                                .availableForSale()
                                .createdAt()
                                .handle().publishedAt().updatedAt()
                                .totalInventory()
                                .metafield("delivery_time", (ns) -> ns.namespace("custom"), (metaField) -> metaField.key().type().namespace().description().value())
                                .metafields(metaFieldsIdentifiers, (metaField) -> metaField.key().type().namespace().description().value())
                                .compareAtPriceRange((productPriceRange) -> productPriceRange
                                        .maxVariantPrice((getAmount) -> getAmount.amount())
                                        .minVariantPrice((getAmount) -> getAmount.amount()))
                                .priceRange((productPriceRange) -> productPriceRange
                                        .maxVariantPrice((getAmount) -> getAmount.amount())
                                        .minVariantPrice((getAmount) -> getAmount.amount()))
                                .images((arg) -> arg.first(250), (images) -> images
                                        .edges((imageEdges) -> imageEdges
                                                .node((imageEdgeNode) -> imageEdgeNode
                                                        .id()
                                                        .transformedSrc((arg) -> arg.maxWidth(1024).maxHeight(1024))
                                                        .src()
                                                        .originalSrc())))
                                .media((query1) -> query1.first(250), (connection) -> connection
                                        .edges((edge) -> edge
                                                .node((mediaEdgeNode) -> mediaEdgeNode
                                                        .onVideo((video) -> video
                                                                .sources((field) -> field.url().format()))
                                                )))
                                .options((arg) -> arg.first(250), (productOption) -> productOption
                                        .name().values())

                                .variants((arg) -> arg.first(250), (productVariants) -> productVariants
                                        .edges((productVariantsEdges) -> productVariantsEdges
                                                .node((productVariantsEdgesNode) -> productVariantsEdgesNode
                                                        .price((getAmount) -> getAmount.amount())
                                                        .compareAtPrice((getAmount) -> getAmount.amount())
                                                        .title()
                                                        .availableForSale()
                                                        .weight().weightUnit().sku()
                                                        .quantityAvailable().requiresShipping().currentlyNotInStock()
                                                        .metafields(variantMetaFieldsIdentifiers, (metaField) -> metaField.key().type().namespace().description().value())
                                                        .selectedOptions((selectedOptions) -> selectedOptions
                                                                .name().value())
                                                        .image((image) -> image
                                                                .id().transformedSrc((arg) -> arg.maxWidth(1024).maxHeight(1024)).src().url().originalSrc())))))
                )
        );

        // The callback runs once the call completes. It returns Unit.INSTANCE because the client
        // takes a Kotlin function type, which needs a value even when the result is unused.
        ShopifyClient.getGraphClient().queryGraph(query).enqueue((result) -> {

            // Any result that is not a GraphCallResult.Success, such as a network failure, falls
            // to the else branch at the end, which hides progress and calls onFailure.
            if (result instanceof GraphCallResult.Success) {
                GraphCallResult.Success<Storefront.QueryRoot> response = (GraphCallResult.Success) result;
                // A response that arrived but carries GraphQL errors is treated the same as a
                // failed call. Nothing in the cart list is changed in that case.
                if (response.getResponse().getHasErrors()) {
                    cartMvpView.onHideProgress();
                    cartMvpView.onFailure();
                } else {


                    // isSold ends up true only when every cart item can be bought. isDiscounted
                    // becomes true whenever a cart item's stored price differs from the fetched
                    // one and is rewritten. productData is reused as the current product while
                    // each node is parsed.
                    ArrayList<ProductData> productDataArrayList = new ArrayList<>();
                    ProductData productData = null;
                    boolean isSold = false;
                    boolean isDiscounted = false;
                    // If the nodes list is null, none of the refresh steps run and isSold is
                    // forced to false further down.
                    if (response.getResponse().getData().getNodes() != null) {
                        for (Storefront.Node model : response.getResponse().getData().getNodes()) {
                            // A null entry means an id resolved to nothing. It is skipped, which
                            // makes productDataArrayList shorter than the cart and later forces
                            // isSold to false through the size comparison.
                            if (model != null) {



                                // Every non-null node is cast to Product, so the ids sent must be
                                // product ids. A node of any other type would make this cast throw
                                // inside the callback.
                                Storefront.Product code0 = (Storefront.Product) model;
                                productData = new ProductData();
                                String product_id = code0.getId().toString();
                                productData.setOriginal_id(product_id);
                                // The decoded product_id is the key the refresh loop below uses to
                                // match cart items to fetched products.
                                productData.setProduct_id(Constants.decodeString(product_id));
                                productData.setProduct_name(code0.getTitle());
                                productData.setProduct_desc(code0.getDescriptionHtml());
                                productData.setRating("0");
                                productData.setVendor(code0.getVendor());
                                productData.setProductType(code0.getProductType());
                                productData.setCreatedAt(Constants.dateTime(String.valueOf(code0.getCreatedAt())));
                                productData.setUpdatedAt(Constants.dateTime(String.valueOf(code0.getUpdatedAt())));
                                productData.setPublishAt(Constants.dateTime(String.valueOf(code0.getPublishedAt())));
                                // getTags() is cast straight to ArrayList so it can be stored
                                // through setTagDataArrayList.
                                productData.setTagDataArrayList((ArrayList<String>) code0.getTags());
                                productData.setAvailableForSale(code0.getAvailableForSale().toString());
                                productData.setTotalInventory(String.valueOf(code0.getTotalInventory()));

                                // Both prices start from the minimum variant price. They are
                                // overwritten with the chosen variant's prices when the product
                                // has at least one variant.
                                productData.setOriginalPrice(code0.getPriceRange().getMinVariantPrice().getAmount());
                                productData.setDiscountPrice(code0.getPriceRange().getMinVariantPrice().getAmount());
                                productData.setDiscount(false);
                                productData.setNewProduct(false);
                                productData.imageDataArrayList = new ArrayList<>();
                                productData.variantDataArrayList = new ArrayList<>();
                                productData.optionHeaderArrayList = new ArrayList<>();
                                productData.videoDataArrayList = new ArrayList<>();
                                // Only media nodes that are videos are looked at. Image media are
                                // skipped, because images come from the separate images
                                // connection.
                                for (Storefront.MediaEdge edge : code0.getMedia().getEdges()) {
                                    if (!(edge.getNode() instanceof Storefront.Video)) {
                                        continue;
                                    }
                                    Storefront.Video video = (Storefront.Video) edge.getNode();
                                    if (video.getSources() != null) {
                                        int video_index = 0;
                                        int max_video = video.getSources().size();
                                        for (Storefront.VideoSource source : video.getSources()) {
                                            // Only the last source is kept, and only when it is mp4
                                            if (source.getFormat().equals("mp4")) {
                                                // For example, a video with three sources passes
                                                // this index check only at index 2, so a single
                                                // entry is added only when that third source is mp4.
                                                // A video whose last source is in another format
                                                // adds nothing.
                                                if (video_index == (max_video - 1)) {
                                                    VideoData videoData = new VideoData();
                                                    videoData.setVideo_format(source.getFormat());
                                                    videoData.setVideo_url(source.getUrl());
                                                    productData.getVideoDataArrayList().add(videoData);
                                                }
                                            }
                                            video_index++;
                                        }
                                    }
                                }
                                // Each image becomes an ImageData holding the decoded image id and
                                // the transformed URL, which was limited to 1024 by 1024 in the
                                // query.
                                for (Storefront.ImageEdge node : code0.getImages().getEdges()) {
                                    ImageData imageData = new ImageData();
                                    String image_id = node.getNode().getId().toString();
                                    imageData.setImage_id(Constants.decodeString(image_id));
                                    imageData.setImage_url(node.getNode().getTransformedSrc());
                                    productData.imageDataArrayList.add(imageData);
                                }
                                // The first image becomes the product's main image. When there are
                                // none, a placeholder ImageData with id "0" is built instead.
                                if (productData.imageDataArrayList.size() > 0) {
                                    productData.setProduct_image(productData.imageDataArrayList.get(0).getImage_url());
                                } else {
                                    ImageData imageData = new ImageData();
                                    imageData.setImage_id("0");

                                    // Fall back to the side bar logo when the product has no images
                                    try {
                                        // The side-bar logo from Constants.app_colors stands in
                                        // for the product image. A value that does not already
                                        // contain "https:" has that prefix put in front of it,
                                        // which turns a protocol-relative address into a full one.
                                        // Any JSONException leaves the placeholder without a URL.
                                        if (Constants.app_colors.has("side_bar")) {
                                            if (!Constants.app_colors.isNull("side_bar")) {
                                                if (!Constants.app_colors.getJSONObject("side_bar").getString("logo_image").isEmpty()) {
                                                    if (!Constants.app_colors.getJSONObject("side_bar").getString("logo_image").contains("https:")) {
                                                        imageData.setImage_url("https:" + Constants.app_colors.getJSONObject("side_bar").getString("logo_image"));
                                                        productData.setProduct_image(imageData.getImage_url());
                                                    } else {
                                                        imageData.setImage_url(Constants.app_colors.getJSONObject("side_bar").getString("logo_image"));
                                                        productData.setProduct_image(imageData.getImage_url());
                                                    }
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The placeholder is added whether or not a logo was found, so
                                    // the image list always holds at least one entry after this
                                    // block.
                                    productData.imageDataArrayList.add(imageData);
                                }
                                // The price gaps collected here line up with variantDataArrayList
                                // by index. The position chosen from this list therefore picks the
                                // variant whose prices represent the product.
                                ArrayList<Float> deductionList = new ArrayList<>();
                                for (Storefront.ProductVariantEdge variantModel : code0.getVariants().getEdges()) {

                                    VariantData variantData = new VariantData();
                                    // OriginalId keeps the global variant id, which the update
                                    // mutation later sends as the merchandise id. VariantId holds
                                    // the decoded form, which is used to match cart items.
                                    variantData.setOriginalId(variantModel.getNode().getId().toString());
                                    variantData.setVariantId(Constants.decodeString(variantModel.getNode().getId().toString()));
                                    variantData.setTitle(variantModel.getNode().getTitle());
                                    variantData.setSku(variantModel.getNode().getSku());


                                    // Price ends up as the higher of compare-at and current price,
                                    // and CompareAtPrice holds the current selling price. For
                                    // example, a price of 80 with a compare-at of 100 gives Price
                                    // "100" and CompareAtPrice "80". A compare-at of 0, one at or
                                    // below the price, or a missing compare-at leaves Price equal
                                    // to the selling price.
                                    if (variantModel.getNode().getCompareAtPrice() != null) {
                                        if (variantModel.getNode().getCompareAtPrice().getAmount() != null) {
                                            variantData.setPrice(variantModel.getNode().getCompareAtPrice().getAmount());
                                            if (Float.parseFloat(variantModel.getNode().getCompareAtPrice().getAmount()) <= 0.0f || Float.parseFloat(variantModel.getNode().getCompareAtPrice().getAmount()) <= Float.parseFloat(variantModel.getNode().getPrice().getAmount()))
                                                variantData.setPrice(variantModel.getNode().getPrice().getAmount());
                                        } else {
                                            variantData.setPrice(variantModel.getNode().getPrice().getAmount());
                                        }
                                    } else {
                                        variantData.setPrice(variantModel.getNode().getPrice().getAmount());
                                    }
                                    // CompareAtPrice is always the variant's current selling
                                    // price, whichever branch above ran.
                                    variantData.setCompareAtPrice(variantModel.getNode().getPrice().getAmount());

                                    // An empty Price counts as zero here, so Float.parseFloat is
                                    // never given an empty string. In that case Price is copied
                                    // from CompareAtPrice.
                                    if ((variantData.getPrice().isEmpty() ? 0.0f : Float.parseFloat(variantData.getPrice())) == 0.0f) {
                                        variantData.setPrice(variantData.getCompareAtPrice());
                                    }

                                    // The variant image is recorded only when the variant has one.
                                    // That image is what the image-style colour swatches below
                                    // pick up.
                                    if (variantModel.getNode().getImage() != null) {
                                        variantData.setImageId(Constants.decodeString(variantModel.getNode().getImage().getId().toString()));
                                        variantData.setVariantImage(variantModel.getNode().getImage().getTransformedSrc());
                                    }

                                    // Availability is kept as the string "true" or "false". Later
                                    // checks compare it with equals("true") rather than reading a
                                    // boolean.
                                    variantData.setAvailableForSale(variantModel.getNode().getAvailableForSale().toString());
                                    // getQuantityAvailable() is null when the inventory
                                    // quantity is not exposed; it then counts as 0.
                                    variantData.setQuantityAvailable(String.valueOf(variantModel.getNode().getQuantityAvailable() == null ? 0 : variantModel.getNode().getQuantityAvailable()));

                                    // Sellable variants without stock are treated as pre-order
                                    if (variantData.getAvailableForSale().equals("true") && Integer.parseInt(variantData.getQuantityAvailable()) <= 0) {
                                        // For example, a variant that is for sale with 0 in stock
                                        // becomes a pre-order with quantity "99". That placeholder
                                        // is the ceiling the quantity check in updateCartItem
                                        // compares against, since it is kept for pre-orders there.
                                        variantData.setPreOrder(true);
                                        variantData.setQuantityAvailable("99");
                                    }

                                    // The not-in-stock flag from the API is stored as a string,
                                    // alongside the availability flag above.
                                    variantData.setCurrentlyNotInStock(variantModel.getNode().getCurrentlyNotInStock().toString());

                                    variantData.selectOptionsArrayList = new ArrayList<>();
                                    variantData.metaFieldDataArrayList = new ArrayList<>();

                                    // Each returned metafield is copied into MetaFieldData
                                    // whatever its key. A requested identifier that has no
                                    // metafield on the variant comes back as a null entry and is
                                    // skipped.
                                    if (variantModel.getNode().getMetafields() != null) {
                                        for (Storefront.Metafield metaFieldsModel : variantModel.getNode().getMetafields()) {
                                            if (metaFieldsModel != null) {
                                                MetaFieldData metaFieldData = new MetaFieldData();
                                                metaFieldData.setId(metaFieldsModel.getId().toString());
                                                metaFieldData.setNamespace(metaFieldsModel.getNamespace());
                                                metaFieldData.setKey(metaFieldsModel.getKey());
                                                metaFieldData.setDescription(metaFieldsModel.getDescription());
                                                metaFieldData.setValue(metaFieldsModel.getValue());
                                                metaFieldData.setType(metaFieldsModel.getType());
                                                variantData.metaFieldDataArrayList.add(metaFieldData);

                                                // The maximum and minimum limits are stored as raw
                                                // strings, and only when non-empty. The minimum is
                                                // also written to MinimumLimitedQty, so both fields
                                                // start from the same value.
                                                if (metaFieldsModel.getKey().equals("tech_andaz_variant_max_limit") && metaFieldsModel.getNamespace().equals("custom")) {
                                                    if (metaFieldsModel.getValue() != null && !metaFieldsModel.getValue().isEmpty()) {
                                                        variantData.setVariantMaxLimit(metaFieldsModel.getValue());
                                                    }
                                                }
                                                if (metaFieldsModel.getKey().equals("tech_andaz_variant_min_limit") && metaFieldsModel.getNamespace().equals("custom")) {
                                                    if (metaFieldsModel.getValue() != null && !metaFieldsModel.getValue().isEmpty()) {
                                                        variantData.setVariantMinLimit(metaFieldsModel.getValue());
                                                        variantData.setMinimumLimitedQty(metaFieldsModel.getValue());
                                                    }
                                                }
                                                // The customization value is compared against the
                                                // metafield_value of each entry in
                                                // Constants.addons_fields. The first match marks
                                                // both the variant and its product as customized and
                                                // stops the scan. A JSONException on one entry is
                                                // caught inside the loop, so the scan moves on to
                                                // the next key.
                                                if (metaFieldsModel.getKey().equals("tech_andaz_variant_customization") && metaFieldsModel.getNamespace().equals("custom")) {
                                                    if (Constants.addons_fields != null) {
                                                        for (Iterator<String> it = Constants.addons_fields.keys(); it.hasNext(); ) {
                                                            String id = it.next();
                                                            try {
                                                                JSONObject addon = Constants.addons_fields.getJSONObject(id);
                                                                if (!addon.isNull("metafield_value")) {
                                                                    if (metaFieldsModel.getValue().equals(addon.getString("metafield_value"))) {
                                                                        variantData.setCustomizedAttribute(true);
                                                                        productData.setCustomizedAttribute(true);
                                                                        break;
                                                                    }
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }

                                                // The call-for-price settings are read again for
                                                // every metafield, this time with getString. A
                                                // template missing "settings" or any of the three
                                                // keys throws JSONException, which is caught, so the
                                                // flag simply stays unset.
                                                if (Constants.product_template != null) {
                                                    try {
                                                        JSONObject jsonObject = Constants.product_template.getJSONObject("settings");
                                                        String call_for_price_namespace = jsonObject.getString("call_for_price_namespace");
                                                        String call_for_price_key = jsonObject.getString("call_for_price_key");
                                                        String call_for_price_product = jsonObject.getString("call_for_price_product");

                                                        // The key and namespace compared here come from the
                                                        // same template settings the constructor used to
                                                        // request this metafield.
                                                        if (metaFieldsModel.getKey().equals(call_for_price_key) && metaFieldsModel.getNamespace().equals(call_for_price_namespace)) {
                                                            if (!metaFieldsModel.getValue().isEmpty()) {
                                                                // Call for price applies only when the variant's
                                                                // value parses to 1 and the store setting is the
                                                                // string "1". A non-numeric value throws
                                                                // NumberFormatException, which is caught below.
                                                                if (Integer.parseInt(metaFieldsModel.getValue()) == 1 && call_for_price_product.equals("1")) {
                                                                    variantData.setCallForPriceFound(true);
                                                                }
                                                            }
                                                        }
                                                    } catch (JSONException | NumberFormatException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Every selected option name and value is copied, so image
                                    // swatches can later find a variant by one of its option
                                    // values.
                                    for (Storefront.SelectedOption selectedOption : variantModel.getNode().getSelectedOptions()) {
                                        SelectOptions selectOptions = new SelectOptions();
                                        selectOptions.setName(selectedOption.getName());
                                        selectOptions.setValue(selectedOption.getValue());
                                        variantData.selectOptionsArrayList.add(selectOptions);
                                    }

                                    // The variant is added before its price gap, so both lists
                                    // grow in step and share the same index.
                                    productData.variantDataArrayList.add(variantData);

                                    // The gap is Price minus CompareAtPrice: 100 and 80 give 20,
                                    // and a variant with no discount gives 0.
                                    float deduction = Float.parseFloat(variantData.getPrice()) - Float.parseFloat(variantData.getCompareAtPrice());
                                    deductionList.add(deduction);
                                }
                                // A single variant titled "Default Title" marks the product as
                                // having no real variants, so the refresh loop takes the
                                // product-level path for it. Several variants, or one with another
                                // title, mark variants as available. A product with no variants is
                                // left unchanged.
                                if (productData.getVariantDataArrayList().size() != 0) {
                                    if (productData.getVariantDataArrayList().size() == 1) {
                                        productData.setVariantAvailable(productData.getVariantDataArrayList().get(0).getTitle().equals("Default Title") ? false : true);
                                        productData.setDefaultTitleOnLocation(productData.getVariantDataArrayList().get(0).isVariantAvailableOnLocation());
                                    } else {
                                        productData.setVariantAvailable(true);
                                    }
                                }
                                // For example, gaps of [0, 20, 5] give highest index 1 and lowest
                                // index 0. Constants.variant_price "lowest" picks index 0, and
                                // "highest" or any other value keeps index 1. With equal gaps,
                                // indexOf returns the first position.
                                if (deductionList.size() > 0) {
                                    Float highest_deductionValue = Collections.max(deductionList);
                                    int highest_index = deductionList.indexOf(highest_deductionValue);

                                    Float lower_deductionValue = Collections.min(deductionList);
                                    int lower_index = deductionList.indexOf(lower_deductionValue);

                                    int main_index = highest_index;

                                    if (Constants.variant_price.equals("highest")) {
                                        main_index = highest_index;
                                    }
                                    if (Constants.variant_price.equals("lowest")) {
                                        main_index = lower_index;
                                    }

                                    // Following the swap above, DiscountPrice receives the chosen
                                    // variant's selling price and OriginalPrice its higher price.
                                    productData.setDiscountPrice(productData.getVariantDataArrayList().get(main_index).getCompareAtPrice());
                                    productData.setOriginalPrice(productData.getVariantDataArrayList().get(main_index).getPrice());
                                    // The product counts as discounted when its selling price is
                                    // below the higher price, for example 80 below 100.
                                    if (Float.parseFloat(productData.getVariantDataArrayList().get(main_index).getCompareAtPrice()) < Float.parseFloat(productData.getVariantDataArrayList().get(main_index).getPrice())) {
                                        productData.setDiscount(true);
                                    }
                                    // The pre-order and call-for-price flags shown for the product
                                    // come from the same chosen variant.
                                    productData.setPreOrder(productData.getVariantDataArrayList().get(main_index).isPreOrder());
                                    productData.setCallForPriceFound(productData.getVariantDataArrayList().get(main_index).isCallForPriceFound());
                                }
                                productData.colorDataArrayList = new ArrayList<>();
                                // For example, a product whose only option has the single value
                                // "default title", in any letter case, gets no option headers, no
                                // swatches and no selectedColorSwatches list.
                                if (!(code0.getOptions().size() == 1 && code0.getOptions().get(0).getValues().size() == 1 && code0.getOptions().get(0).getValues().get(0).equalsIgnoreCase("Default Title"))) {
                                    for (Storefront.ProductOption optionModel : code0.getOptions()) {
                                        OptionHeader optionHeader = new OptionHeader();
                                        String option_id = optionModel.getId().toString();
                                        optionHeader.setHeader_id(Constants.decodeString(option_id));
                                        optionHeader.setHeaderName(optionModel.getName());
                                        optionHeader.optionDataArrayList = new ArrayList<>();
                                        int option_index = 0;
                                        for (String optionValue : optionModel.getValues()) {

                                            OptionData optionData = new OptionData();
                                            optionData.setHeader_name(optionHeader.getHeaderName());
                                            // Option ids are 0-based positions within their
                                            // option. option_index is increased before the colour
                                            // check, so the matching ColorData ids are 1-based:
                                            // the first value gets OptionData id "0" and ColorData
                                            // id "1".
                                            optionData.setId(String.valueOf(option_index));
                                            optionData.setName(optionValue);
                                            optionHeader.optionDataArrayList.add(optionData);
                                            option_index++;
                                            // Only these eight exact spellings mark a colour
                                            // option. A name such as "COLOR" adds no swatches,
                                            // though its values still become OptionData.
                                            if (optionModel.getName().equals("color") || optionModel.getName().equals("colors") || optionModel.getName().equals("Color") || optionModel.getName().equals("Colors") ||
                                                    optionModel.getName().equals("colour") || optionModel.getName().equals("Colour") || optionModel.getName().equals("colours") || optionModel.getName().equals("Colours")
                                            ) {
                                                JSONArray colors = null;
                                                try {
                                                    // Constants.color_swatches picks the swatch style.
                                                    // "color" looks each value up in a colour library,
                                                    // "image" uses a variant image, and any other value
                                                    // adds no swatches.
                                                    if (Constants.color_swatches.has("swatch_display_type")) {
                                                        if (!Constants.color_swatches.isNull("swatch_display_type")) {
                                                            if (Constants.color_swatches.getString("swatch_display_type").equals("color")) {
                                                                String frontedHex = "";
                                                                boolean isHex = false;
                                                                if (Constants.color_swatches.has("color_library")) {
                                                                    if (!Constants.color_swatches.isNull("color_library")) {
                                                                        colors = Constants.color_swatches.getJSONArray("color_library");
                                                                        for (int index = 0; index < colors.length(); index++) {
                                                                            // The library is searched case-insensitively on its
                                                                            // "color" field, and the first match supplies the
                                                                            // hex code. A value with no match adds no swatch, so
                                                                            // the swatch list can be shorter than the option's
                                                                            // values.
                                                                            if (optionValue.equalsIgnoreCase(colors.getJSONObject(index).getString("color"))) {
                                                                                frontedHex = colors.getJSONObject(index).getString("hex_code");
                                                                                isHex = true;
                                                                                break;
                                                                            }
                                                                        }

                                                                        if (isHex) {
                                                                            ColorData colorData = new ColorData();
                                                                            colorData.setColor_id(String.valueOf(option_index));
                                                                            colorData.setValue(frontedHex);
                                                                            colorData.setType("color");
                                                                            productData.getColorDataArrayList().add(colorData);
                                                                        }
                                                                    }


                                                                }
                                                            } else if (Constants.color_swatches.getString("swatch_display_type").equals("image")) {

                                                                // The first variant that has a selected option whose
                                                                // value equals this one, with exact case and under
                                                                // any option name, supplies the swatch image. If
                                                                // none matches, a swatch with an empty value is
                                                                // still added.
                                                                String product_image = "";
                                                                for (VariantData variantData : productData.getVariantDataArrayList()) {
                                                                    boolean found = false;
                                                                    for (SelectOptions selectOptions : variantData.getSelectOptionsArrayList()) {
                                                                        if (selectOptions.getValue().equals(optionValue)) {
                                                                            product_image = variantData.getVariantImage();
                                                                            found = true;
                                                                            break;
                                                                        }
                                                                    }
                                                                    if (found) {
                                                                        break;
                                                                    }
                                                                }
                                                                ColorData colorData = new ColorData();
                                                                colorData.setColor_id(String.valueOf(option_index));
                                                                colorData.setValue(product_image);
                                                                colorData.setType("image");
                                                                productData.getColorDataArrayList().add(colorData);
                                                            }
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }


                                        }
                                        // The header is appended only after all its values have
                                        // been processed, so headers keep the order of the
                                        // product's options.
                                        productData.optionHeaderArrayList.add(optionHeader);

                                    }
                                    productData.selectedColorSwatches = new ArrayList<>();
                                    // Show at most three swatches plus a "+N" marker for the rest
                                    if (productData.getColorDataArrayList().size() > 3) {
                                        // For example, five colour swatches give the first three
                                        // as copies plus a "text" entry with id "more" and value "
                                        // +2". New ColorData objects are made so that editing the
                                        // displayed list leaves colorDataArrayList alone.
                                        int reaming_value = productData.getColorDataArrayList().size() - 3;
                                        for (int color_index = 0; color_index < 3; color_index++) {
                                            ColorData data = new ColorData();
                                            data.setColor_id(productData.getColorDataArrayList().get(color_index).getColor_id());
                                            data.setValue(productData.getColorDataArrayList().get(color_index).getValue());
                                            data.setType(productData.getColorDataArrayList().get(color_index).getType());
                                            productData.getSelectedColorSwatches().add(data);
                                        }
                                        ColorData data = new ColorData();
                                        data.setColor_id("more");
                                        data.setValue(" +" + reaming_value);
                                        data.setType("text");
                                        productData.getSelectedColorSwatches().add(data);
                                    } else {
                                        for (ColorData swatchData : productData.getColorDataArrayList()) {
                                            ColorData data = new ColorData();
                                            data.setColor_id(swatchData.getColor_id());
                                            data.setValue(swatchData.getValue());
                                            data.setType(swatchData.getType());
                                            productData.getSelectedColorSwatches().add(data);
                                        }
                                    }
                                }
                                // Every parsed product is added whether or not it has variants or
                                // swatches. The size of this list feeds the count check below.
                                productDataArrayList.add(productData);
                            }
                        }

                        // Refresh stock and prices of the cart items from the fetched products
                        for (CartData cartData : Constants.getCartDataArrayList()) {

                            // Each cart item starts as sold and is cleared only when a fetched
                            // product and variant confirm it can be bought. An item whose product
                            // was not returned therefore stays sold.
                            cartData.setSold(true);
                            for (ProductData data : productDataArrayList) {
                                // Matching uses the decoded product id. Several cart items of the
                                // same product, with different variants, are each checked against
                                // the same ProductData.
                                if (cartData.getProduct_id().equals(data.getProduct_id())) {
                                    if (data.getAvailableForSale().equals("true")) {
                                        if (data.isVariantAvailable()) {
                                            for (VariantData variantData : data.getVariantDataArrayList()) {
                                                // The cart item's selected variant is found by
                                                // decoded variant id. If the product no longer has
                                                // that variant, nothing matches and the item stays
                                                // sold from the reset above.
                                                if (variantData.getVariantId().equals(cartData.getSelectVariant().getVariantId())) {
                                                    // The pre-order and call-for-price flags are copied
                                                    // from the fresh variant before any price work, so
                                                    // they are refreshed even when the prices are
                                                    // unchanged.
                                                    cartData.getSelectVariant().setPreOrder(variantData.isPreOrder());
                                                    cartData.getSelectVariant().setCallForPriceFound(variantData.isCallForPriceFound());
                                                    if (variantData.getAvailableForSale().equals("true")) {
                                                        cartData.setSold(false);
                                                    } else {
                                                        cartData.setSold(true);
                                                    }
                                                    // old_price is the selling price and original_price
                                                    // the higher one. For example, 80 and 100 give
                                                    // final_price 100, and because 80 < 100 the discount
                                                    // branch runs. A zero original_price falls back to
                                                    // old_price, which leads to the non-discount branch.
                                                    float old_price = Float.parseFloat(variantData.getCompareAtPrice());
                                                    float original_price = Float.parseFloat(variantData.getPrice());
                                                    float final_price = original_price > 0.0f ? original_price : old_price;
                                                    if (old_price < final_price) {

                                                        // The discounted item is rewritten only when its
                                                        // stored selling price differs from the fetched one.
                                                        // ProductPrice then becomes the selling price, for
                                                        // example "80.00", and OriginalPrice the higher one,
                                                        // "100.00". An unchanged discount leaves all of the
                                                        // item's price fields and its discount flag as they
                                                        // were.
                                                        if (Float.parseFloat(cartData.getSelectVariant().getCompareAtPrice()) != Float.parseFloat(variantData.getCompareAtPrice())) {
                                                            isDiscounted = true;
                                                            // String.format is given Locale.US, so the stored
                                                            // prices keep a decimal point that later
                                                            // Float.parseFloat calls can read.
                                                            cartData.setOriginalPrice(String.format(Locale.US, "%.2f", final_price));
                                                            cartData.getSelectVariant().setPrice(String.format(Locale.US, "%.2f", final_price));
                                                            cartData.setDiscountPrice(String.format(Locale.US, "%.2f", old_price));
                                                            cartData.setProductPrice(String.format(Locale.US, "%.2f", old_price));
                                                            cartData.getSelectVariant().setCompareAtPrice(String.format(Locale.US, "%.2f", old_price));

                                                            // The matching entry in the item's own variant list
                                                            // gets the same two values, so switching variants
                                                            // later shows the refreshed prices.
                                                            for (VariantData data1 : cartData.getVariantDataArrayList()) {
                                                                if (data1.getVariantId().equals(cartData.getSelectVariant().getVariantId())) {
                                                                    data1.setCompareAtPrice(cartData.getSelectVariant().getCompareAtPrice());
                                                                    data1.setPrice(cartData.getSelectVariant().getPrice());
                                                                    break;
                                                                }
                                                            }
                                                            cartData.setDiscount(true);
                                                        }

                                                    } else {

                                                        // For a non-discounted variant, a selling price that
                                                        // differs from the stored one sets isDiscounted. For
                                                        // example, a stored 45 against a fetched 50 rewrites
                                                        // ProductPrice and OriginalPrice to "50.00" and
                                                        // clears the discount flag.
                                                        if (Float.parseFloat(cartData.getSelectVariant().getPrice()) != Float.parseFloat(variantData.getPrice())) {
                                                            isDiscounted = true;
                                                            cartData.setOriginalPrice(String.format(Locale.US, "%.2f", final_price));
                                                            cartData.setProductPrice(String.format(Locale.US, "%.2f", final_price));
                                                            cartData.getSelectVariant().setPrice(String.format(Locale.US, "%.2f", final_price));
                                                            cartData.setDiscountPrice(String.format(Locale.US, "%.2f", old_price));
                                                            cartData.getSelectVariant().setCompareAtPrice(String.format(Locale.US, "%.2f", old_price));

                                                            for (VariantData data1 : cartData.getVariantDataArrayList()) {
                                                                if (data1.getVariantId().equals(cartData.getSelectVariant().getVariantId())) {
                                                                    data1.setCompareAtPrice(cartData.getSelectVariant().getCompareAtPrice());
                                                                    data1.setPrice(cartData.getSelectVariant().getPrice());
                                                                    break;
                                                                }
                                                            }
                                                            cartData.setDiscount(false);

                                                        } else {
                                                            // With an unchanged price, the fields are still
                                                            // rewritten without raising isDiscounted. This
                                                            // brings the stored strings into two-decimal form,
                                                            // so "50" becomes "50.00", and clears any earlier
                                                            // discount flag.
                                                            cartData.setOriginalPrice(String.format(Locale.US, "%.2f", final_price));
                                                            cartData.setProductPrice(String.format(Locale.US, "%.2f", final_price));
                                                            cartData.getSelectVariant().setPrice(String.format(Locale.US, "%.2f", final_price));
                                                            cartData.setDiscountPrice(String.format(Locale.US, "%.2f", old_price));
                                                            cartData.getSelectVariant().setCompareAtPrice(String.format(Locale.US, "%.2f", old_price));

                                                            for (VariantData data1 : cartData.getVariantDataArrayList()) {
                                                                if (data1.getVariantId().equals(cartData.getSelectVariant().getVariantId())) {
                                                                    data1.setCompareAtPrice(cartData.getSelectVariant().getCompareAtPrice());
                                                                    data1.setPrice(cartData.getSelectVariant().getPrice());
                                                                    break;
                                                                }
                                                            }
                                                            cartData.setDiscount(false);
                                                        }

                                                    }
                                                    // Only the first variant with a matching id is used
                                                    // for this cart item.
                                                    break;
                                                }
                                            }
                                        } else {
                                            // The product-level path is for a single "Default
                                            // Title" variant. The outer check has already required
                                            // the product to be for sale, so the item ends up not
                                            // sold here.
                                            if (data.getAvailableForSale().equals("true")) {
                                                cartData.setSold(false);
                                            } else {
                                                cartData.setSold(true);
                                            }
                                            // A discounted item compares its stored DiscountPrice,
                                            // its selling price, against the product-level selling
                                            // price taken from the chosen variant above. A match
                                            // leaves every field untouched.
                                            if (cartData.isDiscount()) {
                                                if (Float.parseFloat(cartData.getDiscountPrice()) != Float.parseFloat(data.getDiscountPrice())) {
                                                    isDiscounted = true;
                                                    cartData.setProductPrice(data.getDiscountPrice());
                                                    cartData.setDiscountPrice(data.getDiscountPrice());
                                                    cartData.setOriginalPrice(data.getOriginalPrice());
                                                    // The selected variant's prices are replaced only
                                                    // when it is titled "Default Title". The loop after
                                                    // this then copies the selected variant's current
                                                    // prices into its entry in the item's variant list.
                                                    if (cartData.getSelectVariant() != null) {
                                                        if (cartData.getSelectVariant().getTitle().equals("Default Title")) {
                                                            cartData.getSelectVariant().setPrice(data.getOriginalPrice());
                                                            cartData.getSelectVariant().setCompareAtPrice(data.getDiscountPrice());
                                                        }
                                                    }
                                                    for (VariantData variantData : cartData.getVariantDataArrayList()) {
                                                        if (variantData.getVariantId().equals(cartData.getSelectVariant().getVariantId())) {
                                                            variantData.setCompareAtPrice(cartData.getSelectVariant().getCompareAtPrice());
                                                            variantData.setPrice(cartData.getSelectVariant().getPrice());
                                                            break;
                                                        }
                                                    }
                                                    cartData.setDiscount(true);
                                                }
                                            } else {
                                                // A non-discounted item compares its ProductPrice
                                                // with the product's higher price. For example, a
                                                // stored 40 against a fetched 45 sets isDiscounted
                                                // and stores 45 as ProductPrice.
                                                if (Float.parseFloat(cartData.getProductPrice()) != Float.parseFloat(data.getOriginalPrice())) {
                                                    isDiscounted = true;
                                                    cartData.setProductPrice(data.getOriginalPrice());
                                                    cartData.setDiscountPrice(data.getDiscountPrice());
                                                    cartData.setDiscount(false);
                                                    if (cartData.getSelectVariant() != null) {
                                                        if (cartData.getSelectVariant().getTitle().equals("Default Title")) {
                                                            cartData.getSelectVariant().setPrice(data.getOriginalPrice());
                                                            cartData.getSelectVariant().setCompareAtPrice(data.getDiscountPrice());
                                                        }
                                                    }
                                                    for (VariantData variantData : cartData.getVariantDataArrayList()) {
                                                        if (variantData.getVariantId().equals(cartData.getSelectVariant().getVariantId())) {
                                                            variantData.setCompareAtPrice(cartData.getSelectVariant().getCompareAtPrice());
                                                            variantData.setPrice(cartData.getSelectVariant().getPrice());
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    // With equal prices, the product's values are copied
                                                    // again without raising isDiscounted. The discount
                                                    // flag is cleared in this case too.
                                                    cartData.setProductPrice(data.getOriginalPrice());
                                                    cartData.setDiscountPrice(data.getDiscountPrice());
                                                    cartData.setDiscount(false);
                                                    if (cartData.getSelectVariant() != null) {
                                                        if (cartData.getSelectVariant().getTitle().equals("Default Title")) {
                                                            cartData.getSelectVariant().setPrice(data.getOriginalPrice());
                                                            cartData.getSelectVariant().setCompareAtPrice(data.getDiscountPrice());
                                                        }
                                                    }
                                                    for (VariantData variantData : cartData.getVariantDataArrayList()) {
                                                        if (variantData.getVariantId().equals(cartData.getSelectVariant().getVariantId())) {
                                                            variantData.setCompareAtPrice(cartData.getSelectVariant().getCompareAtPrice());
                                                            variantData.setPrice(cartData.getSelectVariant().getPrice());
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // A product that is no longer for sale marks the item
                                        // sold. That item is then moved to the top by the sort
                                        // below.
                                        cartData.setSold(true);
                                    }
                                }
                            }
                        }
                        // isSold stays true only when no item is sold or marked call-for-price, at
                        // least one product came back, and the number of cart items equals the
                        // number of parsed products. For example, three cart items with only two
                        // products returned give false.
                        isSold = true;
                        for (CartData cartData : Constants.getCartDataArrayList()) {
                            if (cartData.isSold() || cartData.getSelectVariant().isCallForPriceFound()) {
                                isSold = false;
                                break;
                            }
                        }
                        if (productDataArrayList.size() == 0) {
                            isSold = false;
                        }
                        if (Constants.getCartDataArrayList().size() != productDataArrayList.size())
                            isSold = false;
                    } else {
                        isSold = false;
                    }

                    // isUnlink stays true unless location-based stock is in use and some item has
                    // no stock at the matched location.
                    boolean isUnlink = true;

                    // In location mode, every item's sold flag is reset and recomputed from store
                    // availability, which replaces the result of the pass above. isSold, already
                    // computed from that earlier pass, is not recomputed.
                    if(Constants.product_add_status.equals("location_inventory")){

                        for (CartData cartData : Constants.getCartDataArrayList()) {
                            cartData.setSold(true);
                            for (StoreAvailabilityData storeAvailabilityData : cartData.getSelectVariant().getStoreAvailabilityDataArrayList()) {
                                // A store entry counts only when it has positive stock, is marked
                                // available and has a non-empty location id that equals
                                // Constants.matchLocation's id. With no matched location, every
                                // item stays sold.
                                if(storeAvailabilityData.getQuantityAvailable() > 0 && storeAvailabilityData.isAvailable() && storeAvailabilityData.getLocation_id()!=null && !storeAvailabilityData.getLocation_id().isEmpty()) {
                                    String location_id = String.valueOf(storeAvailabilityData.getLocation_id());
                                    if (Constants.matchLocation != null) {
                                        if (Constants.matchLocation.getLocation_id().equals(location_id)) {
                                            cartData.getSelectVariant().setVariantAvailableOnLocation(true);
                                            // The matched location's radius string is parsed as a
                                            // double and stored on the selected variant together
                                            // with the on-location flag. The first matching store
                                            // ends the search for that item.
                                            cartData.getSelectVariant().setAreaRadius(Double.parseDouble(Constants.matchLocation.getRadius()));
                                            cartData.setSold(false);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        isUnlink = true;
                        for (CartData cartData : Constants.getCartDataArrayList()) {
                            if (cartData.isSold()) {
                                isUnlink = false;
                                break;
                            }
                        }


                    }
                    // Collections.sort is stable, and the comparator takes its arguments in
                    // reverse order, so sold items come first while the relative order within each
                    // group is kept.
                    if (!isSold || !isUnlink) {
                        // Move sold-out items to the top
                        Collections.sort(Constants.getCartDataArrayList(), (cartData, t1) -> Boolean.compare(t1.isSold(), cartData.isSold()));
                    }
                    // Progress is hidden before the result is delivered. The view receives the
                    // purchasable, price-changed and location flags along with the untouched
                    // checkoutModel and calledFrom.
                    cartMvpView.onHideProgress();
                    cartMvpView.onResponse(isSold,isDiscounted,isUnlink,checkoutModel,calledFrom);
                }
            }else{
                // Reached for any non-success call result. The cart list is left as it was.
                cartMvpView.onHideProgress();
                cartMvpView.onFailure();
            }
            return Unit.INSTANCE;
        });
    }


    /**
     * Loads the stored cart with its buyer identity, first delivery address, note and lines. It
     * fills Constants.cartBuyerData and then refreshes the global cart list much as stockCheck
     * does. Products come from each cart line's merchandise, and the view gets onGetCartResponse
     * with the purchasable and price-changed flags.
     */
    public void getCart() {
        String cart_id = "";

        try {
            // The saved cart is re-parsed from its string form. A missing "cart_id" throws
            // JSONException, which is printed, and cart_id keeps its initial empty value.
            JSONObject cart = new JSONObject(UserHelper.getShopifyCart().toString());
            cart_id = cart.getString("cart_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The anonymous query definition below can only capture an effectively final variable, so
        // the id is copied once here.
        String finalCart_id = cart_id;
        Storefront.QueryRootQuery query = Storefront.query(Constants.directives, new Storefront.QueryRootQueryDefinition() {
            @Override
            public void define(Storefront.QueryRootQuery rootQuery) {
                // Asks for up to 250 cart lines. For each line's variant it requests the same
                // variant and full product fields as stockCheck, so one call returns everything
                // the parser needs.
                rootQuery
                        .cart(new ID(finalCart_id), (field) -> field

                                .checkoutUrl()
                                .discountCodes((query1) -> query1.applicable().code())
                                .note()
                                .buyerIdentity((cartBuyerIdentity) -> cartBuyerIdentity
                                        .email().phone().countryCode())
                                .delivery((cartDelivery) -> cartDelivery
                                        .addresses((cartSelectableAddress) -> cartSelectableAddress
                                                .address((cartDeliveryAddress) -> cartDeliveryAddress
                                                        .onCartDeliveryAddress((deliveryAddress -> deliveryAddress
                                                                .address1()
                                                                .address2()
                                                                .city()
                                                                .countryCode()
                                                                .provinceCode()
                                                                .zip()
                                                                .firstName()
                                                                .lastName()
                                                        )))))
                                .lines((arg) -> arg.first(250), (connection) -> connection
                                        .edges((edge) -> edge
                                                .node((lineItem) -> lineItem
                                                        .id()
                                                        .quantity()
                                                        .merchandise((merchandise) -> merchandise
                                                                .onProductVariant((newMethodProductVariant) -> newMethodProductVariant
                                                                        .price((getAmount) -> getAmount.amount())
                                                                        .compareAtPrice((getAmount) -> getAmount.amount())
                                                                        .title()
                                                                        .availableForSale()
                                                                        .weight().weightUnit().sku()
                                                                        .quantityAvailable().requiresShipping().currentlyNotInStock()
                                                                        .metafields(variantMetaFieldsIdentifiers, (metaField) -> metaField.key().type().namespace().description().value())
                                                                        .selectedOptions((selectedOptions) -> selectedOptions
                                                                                .name().value())
                                                                        .image((image) -> image
                                                                                .id().transformedSrc((arg) -> arg.maxWidth(1024).maxHeight(1024)).src().url().originalSrc())
                                                                        .product((product) -> product
                                                                                .title().description().descriptionHtml().productType().tags().vendor()
                                                                                .availableForSale()
                                                                                .createdAt()
                                                                                .handle().publishedAt().updatedAt()
                                                                                .totalInventory()
                                                                                .metafield("delivery_time", (arguments -> arguments.namespace("custom")), (metaField) -> metaField.key().type().namespace().description().value())
                                                                                .metafields(metaFieldsIdentifiers, (metaField) -> metaField.key().type().namespace().description().value())
                                                                                .compareAtPriceRange((productPriceRange) -> productPriceRange
                                                                                        .maxVariantPrice((getAmount) -> getAmount.amount())
                                                                                        .minVariantPrice((getAmount) -> getAmount.amount()))
                                                                                .priceRange((productPriceRange) -> productPriceRange
                                                                                        .maxVariantPrice((getAmount) -> getAmount.amount())
                                                                                        .minVariantPrice((getAmount) -> getAmount.amount()))
                                                                                .images((arg) -> arg.first(250), (images) -> images
                                                                                        .edges((imageEdges) -> imageEdges
                                                                                                .node((imageEdgeNode) -> imageEdgeNode
                                                                                                        .id()
                                                                                                        .transformedSrc((arg) -> arg.maxWidth(1024).maxHeight(1024))
                                                                                                        .src()
                                                                                                        .originalSrc())))
                                                                                .media((query1) -> query1.first(250), (mediaConnection) -> mediaConnection
                                                                                        .edges((mediaEdge) -> mediaEdge
                                                                                                .node((mediaEdgeNode) -> mediaEdgeNode
                                                                                                        .onVideo((video) -> video
                                                                                                                .sources((videoSource) -> videoSource.url().format()))
                                                                                                )))
                                                                                .options((arg) -> arg.first(250), (productOption) -> productOption
                                                                                        .name().values())
                                                                                .variants((arg) -> arg.first(250), (productVariants) -> productVariants
                                                                                        .edges((productVariantsEdges) -> productVariantsEdges
                                                                                                .node((productVariantsEdgesNode) -> productVariantsEdgesNode
                                                                                                        .price((getAmount) -> getAmount.amount())
                                                                                                        .compareAtPrice((getAmount) -> getAmount.amount())
                                                                                                        .title()
                                                                                                        .availableForSale()
                                                                                                        .weight().weightUnit().sku()
                                                                                                        .quantityAvailable().requiresShipping().currentlyNotInStock()
                                                                                                        .metafields(variantMetaFieldsIdentifiers, (metaField) -> metaField.key().type().namespace().description().value())
                                                                                                        .selectedOptions((selectedOptions) -> selectedOptions
                                                                                                                .name().value())
                                                                                                        .image((image) -> image
                                                                                                                .id().transformedSrc((arg) -> arg.maxWidth(1024).maxHeight(1024)).src().url().originalSrc())))))
                                                        ))))));
            }
        });

        // This callback follows the same pattern as in stockCheck: failures and GraphQL errors
        // hide progress and call onFailure, and the cart list is left alone.
        ShopifyClient.getGraphClient().queryGraph(query).enqueue((result) -> {

            if (result instanceof GraphCallResult.Success) {
                GraphCallResult.Success<Storefront.QueryRoot> response = (GraphCallResult.Success) result;
                if (response.getResponse().getHasErrors()) {
                    cartMvpView.onHideProgress();
                    cartMvpView.onFailure();
                } else {

                    ArrayList<ProductData> productDataArrayList = new ArrayList<>();
                    ProductData productModel = null;
                    boolean isSold = false;
                    boolean isDiscounted = false;

                    // If the cart is missing from the data, nothing is parsed and the view
                    // receives onGetCartResponse(false, false).
                    if (response.getResponse().getData().getCart() != null) {
                        Storefront.Cart cart = response.getResponse().getData().getCart();
                        // Buyer data is replaced only when the cart has a buyer identity. Within
                        // it, email, phone and country code are each set only when present.
                        if (cart.getBuyerIdentity() != null) {
                            Constants.cartBuyerData = new CartBuyerData();
                            Storefront.CartBuyerIdentity cartBuyerIdentity = cart.getBuyerIdentity();
                            if (cartBuyerIdentity.getEmail() != null) {
                                Constants.cartBuyerData.setEmail(cartBuyerIdentity.getEmail());
                            }
                            if (cartBuyerIdentity.getPhone() != null) {
                                Constants.cartBuyerData.setPhone_number(cartBuyerIdentity.getPhone());
                            }
                            if (cartBuyerIdentity.getCountryCode() != null) {
                                Constants.cartBuyerData.setCountry_code(cartBuyerIdentity.getCountryCode().toString());
                            }

                        }
                        if (cart.getDelivery() != null) {
                            if (cart.getDelivery().getAddresses() != null) {
                                // The address list is cast directly from the delivery field, and a
                                // new order address list is created on the shared buyer data
                                // before it is filled.
                                List<Storefront.CartSelectableAddress> addressList = (List<Storefront.CartSelectableAddress>) cart.getDelivery().getAddresses();
                                Constants.cartBuyerData.orderAddressDataArrayList = new ArrayList<>();
                                // Only the first delivery address is used
                                for (Storefront.CartSelectableAddress address : addressList) {
                                    // Each address is cast to CartDeliveryAddress, the only
                                    // address type selected in the query. Street, optional street,
                                    // city and zip are copied only when non-null.
                                    Storefront.CartDeliveryAddress cartDeliveryAddress = (Storefront.CartDeliveryAddress) address.getAddress();
                                    AddressData orderAddressData = new AddressData();
                                    if (cartDeliveryAddress.getAddress1() != null) {
                                        orderAddressData.setOriginalAddress(cartDeliveryAddress.getAddress1());
                                        orderAddressData.setStreetAddress(cartDeliveryAddress.getAddress1());
                                    }
                                    if (cartDeliveryAddress.getAddress2() != null) {
                                        orderAddressData.setStreetAddressOptional(cartDeliveryAddress.getAddress2());
                                    }
                                    if (cartDeliveryAddress.getCity() != null) {
                                        orderAddressData.setCityName(cartDeliveryAddress.getCity());
                                    }
                                    if (cartDeliveryAddress.getZip() != null) {
                                        orderAddressData.setPostalCode(cartDeliveryAddress.getZip());
                                    }

                                    Constants.cartBuyerData.getOrderAddressDataArrayList().add(orderAddressData);

                                    // First and last name go onto the buyer data itself rather
                                    // than onto the address, and the break means only the first
                                    // address supplies them.
                                    if (cartDeliveryAddress.getFirstName() != null) {
                                        Constants.cartBuyerData.setFirst_name(cartDeliveryAddress.getFirstName());
                                    }
                                    if (cartDeliveryAddress.getLastName() != null) {
                                        Constants.cartBuyerData.setLast_name(cartDeliveryAddress.getLastName());
                                    }
                                    break;
                                }
                            }
                        }
                        // This makes sure a buyer data object exists before the note is stored,
                        // even when the cart had no buyer identity.
                        if (Constants.cartBuyerData == null) {
                            Constants.cartBuyerData = new CartBuyerData();
                        }
                        // Only a non-empty note is stored, so an empty note leaves any earlier
                        // note on the buyer data unchanged.
                        if (cart.getNote() != null) {
                            if (!cart.getNote().isEmpty())
                                Constants.cartBuyerData.setNote(cart.getNote());
                        }


                        // One ProductData is built per cart line, so two lines with variants of
                        // the same product produce two entries for that product.
                        for (Storefront.BaseCartLineEdge edge : cart.getLines().getEdges()) {

                            // The merchandise is cast to ProductVariant, the only merchandise type
                            // selected in the query. Its product then supplies every field below.
                            Storefront.ProductVariant productVariant = (Storefront.ProductVariant) edge.getNode().getMerchandise();
                            Storefront.Product code0 = productVariant.getProduct();
                            productModel = new ProductData();
                            String product_id = code0.getId().toString();
                            productModel.setOriginal_id(product_id);
                            productModel.setProduct_id(Constants.decodeString(product_id));
                            productModel.setProduct_name(code0.getTitle());
                            productModel.setProduct_desc(code0.getDescriptionHtml());
                            productModel.setRating("0");
                            productModel.setVendor(code0.getVendor());
                            productModel.setProductType(code0.getProductType());
                            productModel.setCreatedAt(Constants.dateTime(String.valueOf(code0.getCreatedAt())));
                            productModel.setUpdatedAt(Constants.dateTime(String.valueOf(code0.getUpdatedAt())));
                            productModel.setPublishAt(Constants.dateTime(String.valueOf(code0.getPublishedAt())));
                            productModel.setTagDataArrayList((ArrayList<String>) code0.getTags());
                            productModel.setAvailableForSale(code0.getAvailableForSale().toString());
                            productModel.setTotalInventory(String.valueOf(code0.getTotalInventory()));

                            // As in stockCheck, both prices start from the minimum variant price
                            // and are replaced by the chosen variant's prices once variants are
                            // parsed.
                            productModel.setOriginalPrice(code0.getPriceRange().getMinVariantPrice().getAmount());
                            productModel.setDiscountPrice(code0.getPriceRange().getMinVariantPrice().getAmount());
                            productModel.setDiscount(false);
                            productModel.setNewProduct(false);
                            productModel.imageDataArrayList = new ArrayList<>();
                            productModel.variantDataArrayList = new ArrayList<>();
                            productModel.optionHeaderArrayList = new ArrayList<>();
                            productModel.videoDataArrayList = new ArrayList<>();

                            // Videos are handled as in stockCheck: non-video media are skipped,
                            // and only a last source in mp4 format is kept per video.
                            for (Storefront.MediaEdge edge1 : code0.getMedia().getEdges()) {
                                if (!(edge1.getNode() instanceof Storefront.Video)) {
                                    continue;
                                }
                                Storefront.Video video = (Storefront.Video) edge1.getNode();
                                if (video.getSources() != null) {
                                    int video_index = 0;
                                    int max_video = video.getSources().size();
                                    for (Storefront.VideoSource source : video.getSources()) {
                                        // Only the last source is kept, and only when it is mp4
                                        if (source.getFormat().equals("mp4")) {
                                            if (video_index == (max_video - 1)) {
                                                VideoData videoData = new VideoData();
                                                videoData.setVideo_format(source.getFormat());
                                                videoData.setVideo_url(source.getUrl());
                                                productModel.getVideoDataArrayList().add(videoData);
                                            }
                                        }
                                        video_index++;
                                    }
                                }
                            }

                            for (Storefront.ImageEdge node : code0.getImages().getEdges()) {
                                ImageData imageData = new ImageData();
                                String image_id = node.getNode().getId().toString();
                                imageData.setImage_id(Constants.decodeString(image_id));
                                imageData.setImage_url(node.getNode().getTransformedSrc());
                                productModel.imageDataArrayList.add(imageData);
                            }
                            // The first image becomes the product image. Otherwise a placeholder
                            // with id "0" is added, so the image list is never empty.
                            if (productModel.imageDataArrayList.size() > 0) {
                                productModel.setProduct_image(productModel.imageDataArrayList.get(0).getImage_url());
                            } else {
                                ImageData imageData = new ImageData();
                                imageData.setImage_id("0");

                                // Fall back to the side bar logo when the product has no images
                                try {
                                    if (Constants.app_colors.has("side_bar")) {
                                        if (!Constants.app_colors.isNull("side_bar")) {
                                            if (!Constants.app_colors.getJSONObject("side_bar").getString("logo_image").isEmpty()) {
                                                // Here the logo is applied only when it lacks the
                                                // "https:" prefix, and the prefix is put in front of
                                                // it. A logo that already contains it leaves the
                                                // placeholder without a URL.
                                                if (!Constants.app_colors.getJSONObject("side_bar").getString("logo_image").contains("https:")) {
                                                    imageData.setImage_url("https:" + Constants.app_colors.getJSONObject("side_bar").getString("logo_image"));
                                                    productModel.setProduct_image(imageData.getImage_url());
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                productModel.imageDataArrayList.add(imageData);
                            }


                            // The price-gap list again shares its indices with the variant list,
                            // which lets the chosen index pick the representative variant.
                            ArrayList<Float> deductionList = new ArrayList<>();
                            for (Storefront.ProductVariantEdge variantModel : code0.getVariants().getEdges()) {

                                VariantData variantData = new VariantData();
                                variantData.setOriginalId(variantModel.getNode().getId().toString());
                                variantData.setVariantId(Constants.decodeString(variantModel.getNode().getId().toString()));
                                variantData.setTitle(variantModel.getNode().getTitle());
                                variantData.setSku(variantModel.getNode().getSku());


                                // The same swap as in stockCheck: Price holds the higher of
                                // compare-at and price, and CompareAtPrice the selling price. For
                                // example, 100 and 80 give Price "100" and CompareAtPrice "80".
                                if (variantModel.getNode().getCompareAtPrice() != null) {
                                    if (variantModel.getNode().getCompareAtPrice().getAmount() != null) {
                                        variantData.setPrice(variantModel.getNode().getCompareAtPrice().getAmount());
                                        if (Float.parseFloat(variantModel.getNode().getCompareAtPrice().getAmount()) <= 0.0f || Float.parseFloat(variantModel.getNode().getCompareAtPrice().getAmount()) <= Float.parseFloat(variantModel.getNode().getPrice().getAmount()))
                                            variantData.setPrice(variantModel.getNode().getPrice().getAmount());
                                    } else {
                                        variantData.setPrice(variantModel.getNode().getPrice().getAmount());
                                    }
                                } else {
                                    variantData.setPrice(variantModel.getNode().getPrice().getAmount());
                                }
                                variantData.setCompareAtPrice(variantModel.getNode().getPrice().getAmount());

                                if ((variantData.getPrice().isEmpty() ? 0.0f : Float.parseFloat(variantData.getPrice())) == 0.0f) {
                                    variantData.setPrice(variantData.getCompareAtPrice());
                                }

                                if (variantModel.getNode().getImage() != null) {
                                    variantData.setImageId(Constants.decodeString(variantModel.getNode().getImage().getId().toString()));
                                    variantData.setVariantImage(variantModel.getNode().getImage().getTransformedSrc());
                                }

                                // A null quantity counts as 0, and String.valueOf turns the chosen
                                // number into the stored string.
                                variantData.setAvailableForSale(variantModel.getNode().getAvailableForSale().toString());
                                variantData.setQuantityAvailable(String.valueOf(variantModel.getNode().getQuantityAvailable() == null ? 0 : variantModel.getNode().getQuantityAvailable()));

                                // Sellable variants without stock are treated as pre-order
                                if (variantData.getAvailableForSale().equals("true") && Integer.parseInt(variantData.getQuantityAvailable()) <= 0) {
                                    variantData.setPreOrder(true);
                                    variantData.setQuantityAvailable("99");
                                }

                                variantData.setCurrentlyNotInStock(variantModel.getNode().getCurrentlyNotInStock().toString());

                                variantData.selectOptionsArrayList = new ArrayList<>();
                                variantData.metaFieldDataArrayList = new ArrayList<>();

                                // Variant metafields are copied and read as in stockCheck: limits,
                                // customization through Constants.addons_fields, and
                                // call-for-price from the template settings.
                                if (variantModel.getNode().getMetafields() != null) {
                                    for (Storefront.Metafield metaFieldsModel : variantModel.getNode().getMetafields()) {
                                        if (metaFieldsModel != null) {
                                            MetaFieldData metaFieldData = new MetaFieldData();
                                            metaFieldData.setId(metaFieldsModel.getId().toString());
                                            metaFieldData.setNamespace(metaFieldsModel.getNamespace());
                                            metaFieldData.setKey(metaFieldsModel.getKey());
                                            metaFieldData.setDescription(metaFieldsModel.getDescription());
                                            metaFieldData.setValue(metaFieldsModel.getValue());
                                            metaFieldData.setType(metaFieldsModel.getType());
                                            variantData.metaFieldDataArrayList.add(metaFieldData);

                                            if (metaFieldsModel.getKey().equals("tech_andaz_variant_max_limit") && metaFieldsModel.getNamespace().equals("custom")) {
                                                if (metaFieldsModel.getValue() != null && !metaFieldsModel.getValue().isEmpty()) {
                                                    variantData.setVariantMaxLimit(metaFieldsModel.getValue());
                                                }
                                            }
                                            if (metaFieldsModel.getKey().equals("tech_andaz_variant_min_limit") && metaFieldsModel.getNamespace().equals("custom")) {
                                                if (metaFieldsModel.getValue() != null && !metaFieldsModel.getValue().isEmpty()) {
                                                    variantData.setVariantMinLimit(metaFieldsModel.getValue());
                                                    variantData.setMinimumLimitedQty(metaFieldsModel.getValue());
                                                }
                                            }
                                            // The first addon entry whose metafield_value equals
                                            // this value marks both the variant and productModel
                                            // as customized. Bad entries are skipped individually.
                                            if (metaFieldsModel.getKey().equals("tech_andaz_variant_customization") && metaFieldsModel.getNamespace().equals("custom")) {
                                                if(Constants.addons_fields!=null) {
                                                    for (Iterator<String> it = Constants.addons_fields.keys(); it.hasNext(); ) {
                                                        String id = it.next();
                                                        try {
                                                            JSONObject addon = Constants.addons_fields.getJSONObject(id);
                                                            if (!addon.isNull("metafield_value")) {
                                                                if (metaFieldsModel.getValue().equals(addon.getString("metafield_value"))) {
                                                                    variantData.setCustomizedAttribute(true);
                                                                    productModel.setCustomizedAttribute(true);
                                                                    break;
                                                                }
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }

                                            // A missing template key makes getString throw, and a
                                            // non-numeric value makes Integer.parseInt throw. Both
                                            // exceptions are caught, leaving the call-for-price
                                            // flag unset.
                                            if (Constants.product_template != null) {
                                                try {
                                                    JSONObject jsonObject = Constants.product_template.getJSONObject("settings");
                                                    String call_for_price_namespace = jsonObject.getString("call_for_price_namespace");
                                                    String call_for_price_key = jsonObject.getString("call_for_price_key");
                                                    String call_for_price_product = jsonObject.getString("call_for_price_product");

                                                    if (metaFieldsModel.getKey().equals(call_for_price_key) && metaFieldsModel.getNamespace().equals(call_for_price_namespace)) {
                                                        if (!metaFieldsModel.getValue().isEmpty()) {
                                                            if (Integer.parseInt(metaFieldsModel.getValue()) == 1 && call_for_price_product.equals("1")) {
                                                                variantData.setCallForPriceFound(true);
                                                            }
                                                        }
                                                    }
                                                } catch (JSONException | NumberFormatException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                                for (Storefront.SelectedOption selectedOption : variantModel.getNode().getSelectedOptions()) {
                                    SelectOptions selectOptions = new SelectOptions();
                                    selectOptions.setName(selectedOption.getName());
                                    selectOptions.setValue(selectedOption.getValue());
                                    variantData.selectOptionsArrayList.add(selectOptions);
                                }

                                productModel.variantDataArrayList.add(variantData);

                                // For example, Price "120" and CompareAtPrice "90" give a gap of
                                // 30. Undiscounted variants give 0.
                                float deduction = Float.parseFloat(variantData.getPrice()) - Float.parseFloat(variantData.getCompareAtPrice());
                                deductionList.add(deduction);
                            }
                            if (productModel.getVariantDataArrayList().size() != 0) {
                                if (productModel.getVariantDataArrayList().size() == 1) {
                                    productModel.setVariantAvailable(productModel.getVariantDataArrayList().get(0).getTitle().equals("Default Title") ? false : true);
                                    productModel.setDefaultTitleOnLocation(productModel.getVariantDataArrayList().get(0).isVariantAvailableOnLocation());
                                } else {
                                    productModel.setVariantAvailable(true);
                                }
                            }
                            // The same choice as in stockCheck: the largest gap unless
                            // Constants.variant_price is "lowest", with the first index winning on
                            // ties.
                            if (deductionList.size() > 0) {
                                Float highest_deductionValue = Collections.max(deductionList);
                                int highest_index = deductionList.indexOf(highest_deductionValue);

                                Float lower_deductionValue = Collections.min(deductionList);
                                int lower_index = deductionList.indexOf(lower_deductionValue);

                                int main_index = highest_index;

                                if (Constants.variant_price.equals("highest")) {
                                    main_index = highest_index;
                                }
                                if (Constants.variant_price.equals("lowest")) {
                                    main_index = lower_index;
                                }

                                productModel.setDiscountPrice(productModel.getVariantDataArrayList().get(main_index).getCompareAtPrice());
                                productModel.setOriginalPrice(productModel.getVariantDataArrayList().get(main_index).getPrice());
                                // For example, a chosen variant with selling price 90 and higher
                                // price 120 marks the product as discounted.
                                if (Float.parseFloat(productModel.getVariantDataArrayList().get(main_index).getCompareAtPrice()) < Float.parseFloat(productModel.getVariantDataArrayList().get(main_index).getPrice())) {
                                    productModel.setDiscount(true);
                                }
                                productModel.setPreOrder(productModel.getVariantDataArrayList().get(main_index).isPreOrder());
                                productModel.setCallForPriceFound(productModel.getVariantDataArrayList().get(main_index).isCallForPriceFound());
                            }
                            productModel.colorDataArrayList = new ArrayList<>();
                            // Option headers and swatches are skipped for a product whose only
                            // option has the single value "Default Title", ignoring case.
                            if (!(code0.getOptions().size() == 1 && code0.getOptions().get(0).getValues().size() == 1 && code0.getOptions().get(0).getValues().get(0).equalsIgnoreCase("Default Title"))) {
                                for (Storefront.ProductOption optionModel : code0.getOptions()) {
                                    OptionHeader optionHeader = new OptionHeader();
                                    String option_id = optionModel.getId().toString();
                                    optionHeader.setHeader_id(Constants.decodeString(option_id));
                                    optionHeader.setHeaderName(optionModel.getName());
                                    optionHeader.optionDataArrayList = new ArrayList<>();
                                    int option_index = 0;
                                    for (String optionValue : optionModel.getValues()) {

                                        OptionData optionData = new OptionData();
                                        optionData.setHeader_name(optionHeader.getHeaderName());
                                        optionData.setId(String.valueOf(option_index));
                                        optionData.setName(optionValue);
                                        optionHeader.optionDataArrayList.add(optionData);
                                        option_index++;
                                        // Only the eight listed spellings count as a colour
                                        // option. Swatch ids are 1-based because option_index was
                                        // already increased.
                                        if (optionModel.getName().equals("color") || optionModel.getName().equals("colors") || optionModel.getName().equals("Color") || optionModel.getName().equals("Colors") ||
                                                optionModel.getName().equals("colour") || optionModel.getName().equals("Colour") || optionModel.getName().equals("colours") || optionModel.getName().equals("Colours")
                                        ) {
                                            JSONArray colors = null;
                                            try {
                                                if (Constants.color_swatches.has("swatch_display_type")) {
                                                    if (!Constants.color_swatches.isNull("swatch_display_type")) {
                                                        if (Constants.color_swatches.getString("swatch_display_type").equals("color")) {
                                                            String frontedHex = "";
                                                            boolean isHex = false;
                                                            if (Constants.color_swatches.has("color_library")) {
                                                                if (!Constants.color_swatches.isNull("color_library")) {
                                                                    colors = Constants.color_swatches.getJSONArray("color_library");
                                                                    for (int index = 0; index < colors.length(); index++) {
                                                                        if (optionValue.equalsIgnoreCase(colors.getJSONObject(index).getString("color"))) {
                                                                            frontedHex = colors.getJSONObject(index).getString("hex_code");
                                                                            isHex = true;
                                                                            break;
                                                                        }
                                                                    }

                                                                    if (isHex) {
                                                                        ColorData colorData = new ColorData();
                                                                        colorData.setColor_id(String.valueOf(option_index));
                                                                        colorData.setValue(frontedHex);
                                                                        colorData.setType("color");
                                                                        productModel.getColorDataArrayList().add(colorData);
                                                                    }
                                                                }


                                                            }
                                                        } else if (Constants.color_swatches.getString("swatch_display_type").equals("image")) {

                                                            // Uses the image of the first variant that has any
                                                            // selected option equal to this value. With no such
                                                            // variant, the swatch value stays an empty string.
                                                            String product_image = "";
                                                            for (VariantData variantData : productModel.getVariantDataArrayList()) {
                                                                boolean found = false;
                                                                for (SelectOptions selectOptions : variantData.getSelectOptionsArrayList()) {
                                                                    if (selectOptions.getValue().equals(optionValue)) {
                                                                        product_image = variantData.getVariantImage();
                                                                        found = true;
                                                                        break;
                                                                    }
                                                                }
                                                                if (found) {
                                                                    break;
                                                                }
                                                            }
                                                            ColorData colorData = new ColorData();
                                                            colorData.setColor_id(String.valueOf(option_index));
                                                            colorData.setValue(product_image);
                                                            colorData.setType("image");
                                                            productModel.getColorDataArrayList().add(colorData);
                                                        }
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                    }
                                    productModel.optionHeaderArrayList.add(optionHeader);

                                }
                                productModel.selectedColorSwatches = new ArrayList<>();
                                // Show at most three swatches plus a "+N" marker for the rest
                                if (productModel.getColorDataArrayList().size() > 3) {
                                    // For example, four swatches give three copies plus a "more"
                                    // entry with value " +1". Three or fewer are copied as they
                                    // are.
                                    int reaming_value = productModel.getColorDataArrayList().size() - 3;
                                    for (int color_index = 0; color_index < 3; color_index++) {
                                        ColorData data = new ColorData();
                                        data.setColor_id(productModel.getColorDataArrayList().get(color_index).getColor_id());
                                        data.setValue(productModel.getColorDataArrayList().get(color_index).getValue());
                                        data.setType(productModel.getColorDataArrayList().get(color_index).getType());
                                        productModel.getSelectedColorSwatches().add(data);
                                    }
                                    ColorData data = new ColorData();
                                    data.setColor_id("more");
                                    data.setValue(" +" + reaming_value);
                                    data.setType("text");
                                    productModel.getSelectedColorSwatches().add(data);
                                } else {
                                    for (ColorData swatchData : productModel.getColorDataArrayList()) {
                                        ColorData data = new ColorData();
                                        data.setColor_id(swatchData.getColor_id());
                                        data.setValue(swatchData.getValue());
                                        data.setType(swatchData.getType());
                                        productModel.getSelectedColorSwatches().add(data);
                                    }
                                }
                            }
                            productDataArrayList.add(productModel);
                        }

                        // Refresh stock and prices of the cart items from the fetched products
                        for (CartData cartData : Constants.getCartDataArrayList()) {

                            // The refresh below matches that of stockCheck. Each item starts as
                            // sold, and only a matching product that is for sale, with a matching
                            // available variant, clears it.
                            cartData.setSold(true);
                            for (ProductData data : productDataArrayList) {
                                if (cartData.getProduct_id().equals(data.getProduct_id())) {
                                    if (data.getAvailableForSale().equals("true")) {
                                        if (data.isVariantAvailable()) {
                                            for (VariantData variantData : data.getVariantDataArrayList()) {
                                                if (variantData.getVariantId().equals(cartData.getSelectVariant().getVariantId())) {
                                                    cartData.getSelectVariant().setPreOrder(variantData.isPreOrder());
                                                    cartData.getSelectVariant().setCallForPriceFound(variantData.isCallForPriceFound());
                                                    if (variantData.getAvailableForSale().equals("true")) {
                                                        cartData.setSold(false);
                                                    } else {
                                                        cartData.setSold(true);
                                                    }
                                                    // For example, a selling price of 90 and a higher
                                                    // price of 120 give final_price 120. Because 90 <
                                                    // 120, the item counts as discounted.
                                                    float old_price = Float.parseFloat(variantData.getCompareAtPrice());
                                                    float original_price = Float.parseFloat(variantData.getPrice());
                                                    float final_price = original_price > 0.0f ? original_price : old_price;
                                                    if (old_price < final_price) {

                                                        if (Float.parseFloat(cartData.getSelectVariant().getCompareAtPrice()) != Float.parseFloat(variantData.getCompareAtPrice())) {
                                                            isDiscounted = true;
                                                            cartData.setOriginalPrice(String.format(Locale.US, "%.2f", final_price));
                                                            cartData.getSelectVariant().setPrice(String.format(Locale.US, "%.2f", final_price));
                                                            cartData.setDiscountPrice(String.format(Locale.US, "%.2f", old_price));
                                                            cartData.setProductPrice(String.format(Locale.US, "%.2f", old_price));
                                                            cartData.getSelectVariant().setCompareAtPrice(String.format(Locale.US, "%.2f", old_price));

                                                            for (VariantData data1 : cartData.getVariantDataArrayList()) {
                                                                if (data1.getVariantId().equals(cartData.getSelectVariant().getVariantId())) {
                                                                    data1.setCompareAtPrice(cartData.getSelectVariant().getCompareAtPrice());
                                                                    data1.setPrice(cartData.getSelectVariant().getPrice());
                                                                    break;
                                                                }
                                                            }
                                                            cartData.setDiscount(true);
                                                        }

                                                    } else {

                                                        // A changed selling price sets isDiscounted and
                                                        // rewrites every stored price in two-decimal form,
                                                        // with the discount flag cleared.
                                                        if (Float.parseFloat(cartData.getSelectVariant().getPrice()) != Float.parseFloat(variantData.getPrice())) {
                                                            isDiscounted = true;
                                                            cartData.setOriginalPrice(String.format(Locale.US, "%.2f", final_price));
                                                            cartData.setProductPrice(String.format(Locale.US, "%.2f", final_price));
                                                            cartData.getSelectVariant().setPrice(String.format(Locale.US, "%.2f", final_price));
                                                            cartData.setDiscountPrice(String.format(Locale.US, "%.2f", old_price));
                                                            cartData.getSelectVariant().setCompareAtPrice(String.format(Locale.US, "%.2f", old_price));

                                                            for (VariantData data1 : cartData.getVariantDataArrayList()) {
                                                                if (data1.getVariantId().equals(cartData.getSelectVariant().getVariantId())) {
                                                                    data1.setCompareAtPrice(cartData.getSelectVariant().getCompareAtPrice());
                                                                    data1.setPrice(cartData.getSelectVariant().getPrice());
                                                                    break;
                                                                }
                                                            }
                                                            cartData.setDiscount(false);

                                                        } else {
                                                            // An unchanged price is still rewritten in
                                                            // two-decimal form without raising isDiscounted.
                                                            cartData.setOriginalPrice(String.format(Locale.US, "%.2f", final_price));
                                                            cartData.setProductPrice(String.format(Locale.US, "%.2f", final_price));
                                                            cartData.getSelectVariant().setPrice(String.format(Locale.US, "%.2f", final_price));
                                                            cartData.setDiscountPrice(String.format(Locale.US, "%.2f", old_price));
                                                            cartData.getSelectVariant().setCompareAtPrice(String.format(Locale.US, "%.2f", old_price));

                                                            for (VariantData data1 : cartData.getVariantDataArrayList()) {
                                                                if (data1.getVariantId().equals(cartData.getSelectVariant().getVariantId())) {
                                                                    data1.setCompareAtPrice(cartData.getSelectVariant().getCompareAtPrice());
                                                                    data1.setPrice(cartData.getSelectVariant().getPrice());
                                                                    break;
                                                                }
                                                            }
                                                            cartData.setDiscount(false);
                                                        }

                                                    }
                                                    break;
                                                }
                                            }
                                        } else {
                                            if (data.getAvailableForSale().equals("true")) {
                                                cartData.setSold(false);
                                            } else {
                                                cartData.setSold(true);
                                            }
                                            // For a "Default Title" product, a discounted item
                                            // compares its stored selling price with the
                                            // product-level one, and updates only when they
                                            // differ.
                                            if (cartData.isDiscount()) {
                                                if (Float.parseFloat(cartData.getDiscountPrice()) != Float.parseFloat(data.getDiscountPrice())) {
                                                    isDiscounted = true;
                                                    cartData.setProductPrice(data.getDiscountPrice());
                                                    cartData.setDiscountPrice(data.getDiscountPrice());
                                                    cartData.setOriginalPrice(data.getOriginalPrice());
                                                    if (cartData.getSelectVariant() != null) {
                                                        if (cartData.getSelectVariant().getTitle().equals("Default Title")) {
                                                            cartData.getSelectVariant().setPrice(data.getOriginalPrice());
                                                            cartData.getSelectVariant().setCompareAtPrice(data.getDiscountPrice());
                                                        }
                                                    }
                                                    for (VariantData variantData : cartData.getVariantDataArrayList()) {
                                                        if (variantData.getVariantId().equals(cartData.getSelectVariant().getVariantId())) {
                                                            variantData.setCompareAtPrice(cartData.getSelectVariant().getCompareAtPrice());
                                                            variantData.setPrice(cartData.getSelectVariant().getPrice());
                                                            break;
                                                        }
                                                    }
                                                    cartData.setDiscount(true);
                                                }
                                            } else {
                                                // A non-discounted item compares ProductPrice with
                                                // the product's higher price. A difference sets
                                                // isDiscounted.
                                                if (Float.parseFloat(cartData.getProductPrice()) != Float.parseFloat(data.getOriginalPrice())) {
                                                    isDiscounted = true;
                                                    cartData.setProductPrice(data.getOriginalPrice());
                                                    cartData.setDiscountPrice(data.getDiscountPrice());
                                                    cartData.setDiscount(false);
                                                    if (cartData.getSelectVariant() != null) {
                                                        if (cartData.getSelectVariant().getTitle().equals("Default Title")) {
                                                            cartData.getSelectVariant().setPrice(data.getOriginalPrice());
                                                            cartData.getSelectVariant().setCompareAtPrice(data.getDiscountPrice());
                                                        }
                                                    }
                                                    for (VariantData variantData : cartData.getVariantDataArrayList()) {
                                                        if (variantData.getVariantId().equals(cartData.getSelectVariant().getVariantId())) {
                                                            variantData.setCompareAtPrice(cartData.getSelectVariant().getCompareAtPrice());
                                                            variantData.setPrice(cartData.getSelectVariant().getPrice());
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    cartData.setProductPrice(data.getOriginalPrice());
                                                    cartData.setDiscountPrice(data.getDiscountPrice());
                                                    cartData.setDiscount(false);
                                                    if (cartData.getSelectVariant() != null) {
                                                        if (cartData.getSelectVariant().getTitle().equals("Default Title")) {
                                                            cartData.getSelectVariant().setPrice(data.getOriginalPrice());
                                                            cartData.getSelectVariant().setCompareAtPrice(data.getDiscountPrice());
                                                        }
                                                    }
                                                    for (VariantData variantData : cartData.getVariantDataArrayList()) {
                                                        if (variantData.getVariantId().equals(cartData.getSelectVariant().getVariantId())) {
                                                            variantData.setCompareAtPrice(cartData.getSelectVariant().getCompareAtPrice());
                                                            variantData.setPrice(cartData.getSelectVariant().getPrice());
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // A product no longer for sale leaves the item sold.
                                        cartData.setSold(true);
                                    }
                                }
                            }
                        }
                        // isSold is true only when no cart item is sold or call-for-price. Unlike
                        // stockCheck, no product count or empty-list check is applied here, and no
                        // location pass or sort follows.
                        isSold = true;
                        for (CartData model : Constants.getCartDataArrayList()) {
                            if (!model.isSold() && !model.getSelectVariant().isCallForPriceFound()) {
                                continue;
                            }
                            isSold = false;
                            break;
                        }
                    }

                    // Progress is hidden before the view gets the two flags. Buyer data and the
                    // cart list in Constants have already been updated by this point.
                    cartMvpView.onHideProgress();
                    cartMvpView.onGetCartResponse(isSold, isDiscounted);
                }
            }else{
                cartMvpView.onHideProgress();
                cartMvpView.onFailure();
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Changes one cart line's quantity by one with a cartLinesUpdate mutation. It then refreshes
     * the matching item in Constants.cartDataArrayList from the returned cart, saves the cart id
     * and checkout URL, and reports the new quantity and whether it fits the stock.
     */
    public void updateCartItem(CartData cartData, String update_type) {

        String cart_id = "";

        try {
            JSONObject cart = new JSONObject(UserHelper.getShopifyCart().toString());
            cart_id = cart.getString("cart_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<Storefront.CartLineUpdateInput> cartLineUpdateInputList = new ArrayList<>();
        // For example, a quantity of 2 becomes 3 for "plus". Any other update_type lowers it, so 2
        // becomes 1 and 1 becomes 0, and that value is sent as is.
        int quantity = cartData.getProductQuantity();
        if (update_type.equals("plus"))
            quantity = quantity + 1;
        else
            quantity = quantity - 1;

        // The line is addressed by the item's cart line id. The merchandise id is sent again as
        // the selected variant's global id.
        Storefront.CartLineUpdateInput lineInput = new Storefront.CartLineUpdateInput((new ID(cartData.getCart_line_id())));
        lineInput.setQuantity(quantity);
        lineInput.setMerchandiseId(new ID(cartData.getSelectVariant().getOriginalId()));
        cartLineUpdateInputList.add(lineInput);


        String finalCart_id = cart_id;

        // The computed quantity is copied into an effectively final variable so the callback can
        // compare it with stock and report it.
        int finalQuantity = quantity;
        // The mutation asks for the updated cart's lines with the same variant and product fields
        // as getCart, plus warnings and user errors. Only the line variants, user errors, cart id
        // and checkout URL are read below.
        Storefront.MutationQuery query = Storefront.mutation(Constants.directives, (mutationQuery) -> mutationQuery
                .cartLinesUpdate(new ID(finalCart_id), cartLineUpdateInputList, (payload) -> payload
                        .cart((cart) -> cart
                                .checkoutUrl()
                                .lines((arg) -> arg.first(250), (connection) -> connection
                                        .edges((edge) -> edge
                                                .node((lineItem) -> lineItem
                                                        .id()
                                                        .quantity()
                                                        .merchandise((merchandise) -> merchandise
                                                                .onProductVariant((newMethodProductVariant) -> newMethodProductVariant
                                                                        .price((getAmount) -> getAmount.amount())
                                                                        .compareAtPrice((getAmount) -> getAmount.amount())
                                                                        .title()
                                                                        .availableForSale()
                                                                        .weight().weightUnit().sku()
                                                                        .quantityAvailable().requiresShipping().currentlyNotInStock()
                                                                        .metafields(variantMetaFieldsIdentifiers, (metaField) -> metaField.key().type().namespace().description().value())
                                                                        .selectedOptions((selectedOptions) -> selectedOptions
                                                                                .name().value())
                                                                        .image((image) -> image
                                                                                .id().transformedSrc((arg) -> arg.maxWidth(1024).maxHeight(1024)).src().url().originalSrc())
                                                                        .product((product) -> product
                                                                                .title().description().descriptionHtml().productType().tags().vendor()
                                                                                .availableForSale()
                                                                                .createdAt()
                                                                                .handle().publishedAt().updatedAt()
                                                                                .totalInventory()
                                                                                .metafield("delivery_time", (arguments -> arguments.namespace("custom")), (metaField) -> metaField.key().type().namespace().description().value())
                                                                                .metafields(metaFieldsIdentifiers, (metaField) -> metaField.key().type().namespace().description().value())
                                                                                .compareAtPriceRange((productPriceRange) -> productPriceRange
                                                                                        .maxVariantPrice((getAmount) -> getAmount.amount())
                                                                                        .minVariantPrice((getAmount) -> getAmount.amount()))
                                                                                .priceRange((productPriceRange) -> productPriceRange
                                                                                        .maxVariantPrice((getAmount) -> getAmount.amount())
                                                                                        .minVariantPrice((getAmount) -> getAmount.amount()))
                                                                                .images((arg) -> arg.first(250), (images) -> images
                                                                                        .edges((imageEdges) -> imageEdges
                                                                                                .node((imageEdgeNode) -> imageEdgeNode
                                                                                                        .id()
                                                                                                        .transformedSrc((arg) -> arg.maxWidth(1024).maxHeight(1024))
                                                                                                        .src()
                                                                                                        .originalSrc())))
                                                                                .media((query1) -> query1.first(250), (mediaConnection) -> mediaConnection
                                                                                        .edges((edge1) -> edge1
                                                                                                .node((mediaEdgeNode) -> mediaEdgeNode
                                                                                                        .onVideo((video) -> video
                                                                                                                .sources((field) -> field.url().format()))
                                                                                                )))
                                                                                .options((arg) -> arg.first(250), (productOption) -> productOption
                                                                                        .name().values())

                                                                                .variants((arg) -> arg.first(250), (productVariants) -> productVariants
                                                                                        .edges((productVariantsEdges) -> productVariantsEdges
                                                                                                .node((productVariantsEdgesNode) -> productVariantsEdgesNode
                                                                                                        .price((getAmount) -> getAmount.amount())
                                                                                                        .compareAtPrice((getAmount) -> getAmount.amount())
                                                                                                        .title()
                                                                                                        .availableForSale()
                                                                                                        .weight().weightUnit().sku()
                                                                                                        .quantityAvailable().requiresShipping().currentlyNotInStock()
                                                                                                        .metafields(variantMetaFieldsIdentifiers, (metaField) -> metaField.key().type().namespace().description().value())
                                                                                                        .selectedOptions((selectedOptions) -> selectedOptions
                                                                                                                .name().value())
                                                                                                        .image((image) -> image
                                                                                                                .id().transformedSrc((arg) -> arg.maxWidth(1024).maxHeight(1024)).src().url().originalSrc())))))
                                                        ))))))
                        .warnings((cartWarning) -> cartWarning
                                .code()
                                .message()
                        )
                        .userErrors((payLoadUserError) -> payLoadUserError
                                .field()
                                .message())


                )
        );


        // The callback runs when the mutation completes. Only a non-success call result leads to
        // onFailure.
        ShopifyClient.getGraphClient().mutateGraph(query).enqueue((result) -> {

            if (result instanceof GraphCallResult.Success) {
                GraphCallResult.Success<Storefront.Mutation> response = (GraphCallResult.Success) result;
                // GraphQL errors only hide the progress indicator. The view receives no failure or
                // update callback in this case.
                if (response.getResponse().getHasErrors()) {
                    cartMvpView.onHideProgress();
                } else {
                    // If the payload is missing, neither progress hiding nor any view callback
                    // happens.
                    if (response.getResponse().getData().getCartLinesUpdate() != null) {
                        Storefront.CartLinesUpdatePayload payload = response.getResponse().getData().getCartLinesUpdate();
                        // For user errors, only the first message is logged and progress is
                        // hidden. The local cart is left unchanged.
                        if (payload.getUserErrors().size() > 0) {
                            cartMvpView.onHideProgress();
                            Log.e("getHasErrors", payload.getUserErrors().get(0).getMessage());
                        } else {

                            Storefront.Cart cart = payload.getCart();
                            ArrayList<VariantData> newSelectedVariantsList = new ArrayList<>();
                            // Each returned line becomes a VariantData holding its line id, global
                            // and decoded variant ids, prices, stock and selected options, so the
                            // edited line can be found among them.
                            for (Storefront.BaseCartLineEdge edges : cart.getLines().getEdges()) {
                                Storefront.ProductVariant productVariant = (Storefront.ProductVariant) edges.getNode().getMerchandise();
                                VariantData variantData = new VariantData();
                                variantData.setCart_line_id(edges.getNode().getId().toString());
                                variantData.setOriginalId(productVariant.getId().toString());
                                variantData.setVariantId(Constants.decodeString(productVariant.getId().toString()));


                                // Prices use the same swap as the parsers above: Price holds the
                                // higher value and CompareAtPrice the selling price. For example,
                                // 100 and 80 give "100" and "80".
                                if (productVariant.getCompareAtPrice() != null) {
                                    if (productVariant.getCompareAtPrice().getAmount() != null) {
                                        variantData.setPrice(productVariant.getCompareAtPrice().getAmount());
                                        if (Float.parseFloat(productVariant.getCompareAtPrice().getAmount()) <= 0.0f || Float.parseFloat(productVariant.getCompareAtPrice().getAmount()) <= Float.parseFloat(productVariant.getPrice().getAmount()))
                                            variantData.setPrice(productVariant.getPrice().getAmount());
                                    } else {
                                        variantData.setPrice(productVariant.getPrice().getAmount());
                                    }
                                } else {
                                    variantData.setPrice(productVariant.getPrice().getAmount());
                                }
                                variantData.setCompareAtPrice(productVariant.getPrice().getAmount());

                                if ((variantData.getPrice().isEmpty() ? 0.0f : Float.parseFloat(variantData.getPrice())) == 0.0f) {
                                    variantData.setPrice(variantData.getCompareAtPrice());
                                }

                                variantData.setAvailableForSale(productVariant.getAvailableForSale().toString());
                                variantData.setQuantityAvailable(String.valueOf(productVariant.getQuantityAvailable() == null ? 0 : productVariant.getQuantityAvailable()));
                                // ActualQuantity keeps the raw quantity, with null treated as 0.
                                // No pre-order placeholder is applied in this method.
                                variantData.setActualQuantity(String.valueOf(productVariant.getQuantityAvailable() == null ? 0 : productVariant.getQuantityAvailable()));

                                variantData.setCurrentlyNotInStock(productVariant.getCurrentlyNotInStock().toString());
                                variantData.selectOptionsArrayList = new ArrayList<>();
                                for (Storefront.SelectedOption selectedOption : productVariant.getSelectedOptions()) {
                                    SelectOptions selectOptions = new SelectOptions();
                                    selectOptions.setName(selectedOption.getName());
                                    selectOptions.setValue(selectedOption.getValue());
                                    variantData.selectOptionsArrayList.add(selectOptions);
                                }

                                newSelectedVariantsList.add(variantData);
                            }

                            // Stays true for decreases, and also when no returned line or cart
                            // item matches, so the view then treats the change as allowed.
                            boolean isQuantityAvailable = true;
                            for (VariantData variantData : newSelectedVariantsList) {
                                // The returned line is found by the selected variant's global id,
                                // the same id sent as merchandise in the mutation.
                                if (cartData.getSelectVariant().getOriginalId().equals(variantData.getOriginalId())) {

                                    for (CartData cartItem : Constants.cartDataArrayList) {
                                        // The cart item is matched in the global list by both
                                        // decoded product id and decoded variant id. The first
                                        // match is updated and the search stops.
                                        if (cartData.getProduct_id().equals(cartItem.getProduct_id()) && cartData.getSelectVariant().getVariantId().equals(cartItem.getSelectVariant().getVariantId())) {

                                            cartItem.setAvailableForSale(variantData.getAvailableForSale().toString());
                                            if (cartItem.getAvailableForSale().equals("true")) {
                                                cartItem.setSold(false);
                                            } else {
                                                cartItem.setSold(true);
                                            }

                                            // Line ids and variant ids are copied from the
                                            // returned line, so later mutations address the line
                                            // the server now reports.
                                            cartItem.setCart_line_id(variantData.getCart_line_id());
                                            cartItem.getSelectVariant().setCart_line_id(variantData.getCart_line_id());
                                            cartItem.getSelectVariant().setOriginalId(variantData.getOriginalId());
                                            cartItem.getSelectVariant().setVariantId(variantData.getVariantId());
                                            cartItem.getSelectVariant().setAvailableForSale(variantData.getAvailableForSale().toString());
                                            // A pre-order keeps its placeholder quantity of "99",
                                            // while ActualQuantity always receives the returned
                                            // stock.
                                            if (!cartItem.getSelectVariant().isPreOrder())
                                                cartItem.getSelectVariant().setQuantityAvailable(variantData.getQuantityAvailable().toString());
                                            cartItem.getSelectVariant().setActualQuantity(variantData.getQuantityAvailable().toString());
                                            cartItem.getSelectVariant().setCurrentlyNotInStock(variantData.getCurrentlyNotInStock().toString());
                                            if (update_type.equals("plus")) {
                                                // An increase only applies when the stock, or a pre-order's placeholder, covers the new quantity
                                                isQuantityAvailable = finalQuantity <= Integer.parseInt(cartItem.getSelectVariant().getQuantityAvailable());
                                                if (isQuantityAvailable) {
                                                    cartItem.setProductQuantity(finalQuantity);
                                                }
                                            } else {
                                                cartItem.setProductQuantity(finalQuantity);
                                            }


                                            // For example, a returned selling price of 80 and a
                                            // higher price of 100 give final_price 100. Because 80
                                            // < 100, the discount branch runs.
                                            float old_price = Float.parseFloat(variantData.getCompareAtPrice());
                                            float original_price = Float.parseFloat(variantData.getPrice());
                                            float final_price = original_price > 0.0f ? original_price : old_price;

                                            if (old_price < final_price) {
                                                // In the discount branch the item is rewritten only
                                                // when its stored selling price changed.
                                                // ProductPrice then takes the selling price, and the
                                                // variant list entry is synced.
                                                if (Float.parseFloat(cartItem.getSelectVariant().getCompareAtPrice()) != Float.parseFloat(variantData.getCompareAtPrice())) {
                                                    cartItem.setOriginalPrice(String.format(Locale.US, "%.2f", final_price));
                                                    cartItem.getSelectVariant().setPrice(String.format(Locale.US, "%.2f", final_price));
                                                    cartItem.setDiscountPrice(String.format(Locale.US, "%.2f", old_price));
                                                    cartItem.setProductPrice(String.format(Locale.US, "%.2f", old_price));
                                                    cartItem.getSelectVariant().setCompareAtPrice(String.format(Locale.US, "%.2f", old_price));

                                                    for (VariantData data1 : cartItem.getVariantDataArrayList()) {
                                                        if (data1.getVariantId().equals(cartItem.getSelectVariant().getVariantId())) {
                                                            data1.setCompareAtPrice(cartItem.getSelectVariant().getCompareAtPrice());
                                                            data1.setPrice(cartItem.getSelectVariant().getPrice());
                                                            break;
                                                        }
                                                    }
                                                    cartItem.setDiscount(true);
                                                }

                                            } else {

                                                // Without a discount, all price fields are always
                                                // rewritten in two-decimal form and the discount
                                                // flag is cleared.
                                                cartItem.setOriginalPrice(String.format(Locale.US, "%.2f", final_price));
                                                cartItem.setProductPrice(String.format(Locale.US, "%.2f", final_price));
                                                cartItem.getSelectVariant().setPrice(String.format(Locale.US, "%.2f", final_price));
                                                cartItem.setDiscountPrice(String.format(Locale.US, "%.2f", old_price));
                                                cartItem.getSelectVariant().setCompareAtPrice(String.format(Locale.US, "%.2f", old_price));

                                                for (VariantData data1 : cartItem.getVariantDataArrayList()) {
                                                    if (data1.getVariantId().equals(cartItem.getSelectVariant().getVariantId())) {
                                                        data1.setCompareAtPrice(cartItem.getSelectVariant().getCompareAtPrice());
                                                        data1.setPrice(cartItem.getSelectVariant().getPrice());
                                                        break;
                                                    }
                                                }
                                                cartItem.setDiscount(false);

                                            }

                                            break;
                                        }
                                    }
                                    // The search stops after the first returned line that matches
                                    // the edited variant.
                                    break;
                                }
                            }

                            // The cart id and checkout URL from the mutation are stored before the
                            // view is notified, so later calls read the updated cart.
                            UserHelper.saveShopifyCart(cart.getId().toString(), cart.getCheckoutUrl());
                            cartMvpView.onHideProgress();
                            // The view receives the original cartData, the requested quantity and
                            // update type, and whether the stock covered an increase.
                            cartMvpView.onCartUpdateResponse(cartData, finalQuantity, update_type, isQuantityAvailable);

                        }

                    }
                }
            } else {
                cartMvpView.onHideProgress();
                cartMvpView.onFailure();
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Removes cart lines with a cartLinesRemove mutation, saves the returned cart id and checkout
     * URL, and tells the view which item was removed. The local cart list is not edited here.
     */
    public void deleteCartItems(CartData cartData) {
        String cart_id = "";

        try {
            // As in the other methods, the cart id is read from the saved cart JSON. A
            // JSONException is printed and leaves the id empty.
            JSONObject cart = new JSONObject(UserHelper.getShopifyCart().toString());
            cart_id = cart.getString("cart_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without a specific item, every line of the cart is removed
        List<ID> cartLineUpdateInputList = new ArrayList<>();
        // A given item removes its own line. With null, every line id in
        // Constants.cartDataArrayList is sent in a single call.
        if(cartData!=null)
            cartLineUpdateInputList.add(new ID(cartData.getCart_line_id()));
        else{
            for(CartData cartData1:Constants.cartDataArrayList)
                cartLineUpdateInputList.add(new ID(cartData1.getCart_line_id()));
        }
        String finalCart_id = cart_id;
        // Only the checkout URL and the user errors are requested from the payload, which is all
        // the callback reads.
        Storefront.MutationQuery query = Storefront.mutation(Constants.directives, (mutationQuery) -> mutationQuery
                .cartLinesRemove(new ID(finalCart_id), cartLineUpdateInputList, (payload) -> payload
                        .cart((cart) -> cart
                                .checkoutUrl())
                        .userErrors((payLoadUserError) -> payLoadUserError
                                .code()
                                .message()
                                .field())
                )
        );

        ShopifyClient.getGraphClient().mutateGraph(query).enqueue((result) -> {

            if (result instanceof GraphCallResult.Success) {
                GraphCallResult.Success<Storefront.Mutation> response = (GraphCallResult.Success) result;
                // GraphQL errors only hide progress, and no view callback follows.
                if (response.getResponse().getHasErrors()) {
                    cartMvpView.onHideProgress();
                } else {
                    if (response.getResponse().getData().getCartLinesRemove() != null) {
                        Storefront.CartLinesRemovePayload payload = response.getResponse().getData().getCartLinesRemove();
                        // User errors log the first message and hide progress. The stored cart is
                        // not updated.
                        if (payload.getUserErrors().size() > 0) {
                            cartMvpView.onHideProgress();
                            Log.e("getHasErrors", payload.getUserErrors().get(0).getMessage());
                        } else {
                            Storefront.Cart cart = payload.getCart();
                            UserHelper.saveShopifyCart(cart.getId().toString(), cart.getCheckoutUrl());
                            cartMvpView.onHideProgress();
                            // The same cartData that was passed in is returned to the view, so it
                            // is null when all lines were removed.
                            cartMvpView.onCartRemoveResponse(cartData);
                        }

                    }
                }
            } else {
                // A failed call hides progress and reports failure, and nothing is saved.
                cartMvpView.onHideProgress();
                cartMvpView.onFailure();
            }
            return Unit.INSTANCE;
        });
    }
}
