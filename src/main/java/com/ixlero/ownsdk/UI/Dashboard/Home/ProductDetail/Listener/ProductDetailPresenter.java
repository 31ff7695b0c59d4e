/*
 * Each public method builds a Storefront GraphQL query and sends it through query(), which hands
 * answers without errors to a callback that posts the view call through ui() onto the main looper.
 * The metafield identifier lists are built once in the constructor from Constants and are reused
 * by productFields in every product and recommendation query. Only getProductByHandle tells the
 * view about failures; the other look-ups just log, so on error their view callback never comes.
 * Constants.size_guides and product_template must be set before construction for their metafields
 * to be asked for.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.Listener;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.CustomProdTempData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Utils.Constants;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kotlin.Unit;

/**
 * Storefront look-ups of the product page: a product by handle, its recommendations, and the
 * metafields and store pages its content boxes show. Answers go to the view on the UI thread.
 */
public class ProductDetailPresenter {
    private final ProductDetailMvpView mvpView;
    /**
     * Posting through this handler moves every view callback onto the UI thread, whatever thread
     * the GraphQL client answers on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // The same product and variant metafields the dashboard's presenter asks for.
    private final List<Storefront.HasMetafieldsIdentifier> metaFieldsIdentifiers = new ArrayList<>();
    /**
     * Asked for on each variant in productFields, while metaFieldsIdentifiers is asked for on the
     * product.
     */
    private final List<Storefront.HasMetafieldsIdentifier> variantMetaFieldsIdentifiers = new ArrayList<>();

    public ProductDetailPresenter(ProductDetailMvpView mvpView) {
        this.mvpView = mvpView;
        // Four fixed keys, all in the "custom" namespace.
        for (String key : new String[]{"delivery_time", "tech_andaz_product_max_limit", "tech_andaz_product_min_limit", "tech_andaz_product_customization"})
            metaFieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier(key).setNamespace("custom"));
        // Read once, at construction; a size-guide config set later is not picked up by this
        // presenter.
        if (Constants.size_guides != null) {
            metaFieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier(Constants.size_guides.optString("dynamic_sizeguide_key"))
                    .setNamespace(Constants.size_guides.optString("dynamic_sizeguide_namespace")));
        }
        for (String key : new String[]{"tech_andaz_variant_max_limit", "tech_andaz_variant_min_limit", "tech_andaz_variant_customization"})
            variantMetaFieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier(key).setNamespace("custom"));
        // Adds the call-for-price metafield for variants; both its key and namespace come from the
        // template's settings object.
        if (Constants.product_template != null && Constants.product_template.optJSONObject("settings") != null) {
            JSONObject settings = Constants.product_template.optJSONObject("settings");
            variantMetaFieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier(settings.optString("call_for_price_key"))
                    .setNamespace(settings.optString("call_for_price_namespace")));
        }
    }

    public void getProductByHandle(String handle) {
        // reportFailure is true, so a failed look-up also hides progress. An unknown handle gives
        // a null product, and the view then gets onProductByHandle(null).
        query(root -> root.product(a -> a.handle(handle), this::productFields), data -> {
            Storefront.Product product = data.getProduct();
            ProductData productData = product == null ? null : Constants.parseSingleProduct(product, handle);
            // Both calls share one posted runnable, so progress is hidden before the product is
            // shown.
            ui(() -> {
                mvpView.onHideProgress();
                mvpView.onProductByHandle(productData);
            });
        }, true);
    }

    public void productsRecommendations(JSONObject settings, String productId) {
        // productId is wrapped in ID as given, unlike the metafield look-ups, which pass their id
        // through Constants.encodeString first.
        query(root -> root.productRecommendations(new ID(productId), this::productFields), data -> {
            ArrayList<ProductData> products = new ArrayList<>();
            // A null recommendation list still reaches the view, as an empty list.
            if (data.getProductRecommendations() != null) {
                for (Storefront.Product product : data.getProductRecommendations())
                    products.add(Constants.parseSingleProduct(product, product.getHandle()));
            }
            // settings must not be null here; the header title is its "section_title" value.
            ui(() -> mvpView.onRelatadProducts(settings, products, settings.optString("section_title")));
        }, false);
    }

    public void getProductMetaField(ProductData productData, String key, String namespace, String contentType, CustomProdTempData block) {
        // The plain product id is turned into an ID with Constants.encodeString("Product", ...).
        query(root -> root.product(a -> a.id(new ID(Constants.encodeString("Product", productData.getProduct_id()))),
                p -> p.metafield(key, a -> a.namespace(namespace), m -> m.value().type())), data -> {
            // A missing product or metafield reaches the view as "", through value().
            Storefront.Metafield m = data.getProduct() == null ? null : data.getProduct().getMetafield();
            ui(() -> mvpView.onValueForContentBox(value(m), contentType, block));
        }, false);
    }

    public void getProductVariantMetaField(ProductData productData, VariantData variantData, String key, String namespace, String contentType, CustomProdTempData block) {
        // Looks the variant up as a generic node and asks for the metafield through the
        // ProductVariant fragment.
        query(root -> root.node(new ID(Constants.encodeString("ProductVariant", variantData.getVariantId())),
                n -> n.onProductVariant(v -> v.metafield(key, a -> a.namespace(namespace), m -> m.value().type()))), data -> {
            // A null node or one of another type gives a null metafield and so "".
            Storefront.Metafield m = data.getNode() instanceof Storefront.ProductVariant ? ((Storefront.ProductVariant) data.getNode()).getMetafield() : null;
            ui(() -> mvpView.onValueVariantContentBox(value(m), contentType, block));
        }, false);
    }

    public void getShopMetaField(String key, String namespace, String contentType, CustomProdTempData block) {
        // Same shape as the product look-up, but the metafield is read from the shop.
        query(root -> root.shop(s -> s.metafield(key, a -> a.namespace(namespace), m -> m.value().type())), data -> {
            Storefront.Metafield m = data.getShop() == null ? null : data.getShop().getMetafield();
            ui(() -> mvpView.onValueForContentBox(value(m), contentType, block));
        }, false);
    }

    /** storePage is a page id, a page gid (or a URL ending in one), or a page handle. */
    public void getStorePageDetails(String storePage, String contentType, CustomProdTempData block) {
        // Keeps only the text after the last '/': ".../Page/123" gives "123", while a bare
        // "about-us" stays as it is.
        String page = storePage.contains("/") ? storePage.substring(storePage.lastIndexOf('/') + 1) : storePage;
        // All digits, or text that Constants.decodeString changes, counts as an id; text that
        // decoding leaves unchanged is used as a handle.
        boolean byId = page.matches("\\d+") || !Constants.decodeString(page).equals(page);
        query(root -> root.page(a -> {
            if (byId) a.id(new ID(Constants.encodeString("Page", page)));
            else a.handle(page);
        }, p -> p.title().body()), data -> {
            // No page, or a page without a body, sends "" to the view.
            String body = data.getPage() == null || data.getPage().getBody() == null ? "" : data.getPage().getBody();
            ui(() -> mvpView.onValueForContentBox(body, contentType, block));
        }, false);
    }

    /** Everything Constants.parseSingleProduct reads, with the page's metafield lists. */
    private void productFields(Storefront.ProductQuery product) {
        // Computed per query, so a change to Constants.product_card applies from the next query
        // on.
        int size = imageResolution();
        product.title().description().descriptionHtml().productType().tags().vendor().availableForSale()
                .createdAt().handle().publishedAt().updatedAt().totalInventory()
                .metafield("delivery_time", a -> a.namespace("custom"), m -> m.key().type().namespace().description().value())
                .metafields(metaFieldsIdentifiers, m -> m.key().type().namespace().description().value())
                .collections(a -> a.first(250), c -> c.edges(e -> e.node(n -> n.title())))
                .compareAtPriceRange(r -> r.maxVariantPrice(p -> p.amount()).minVariantPrice(p -> p.amount()))
                .priceRange(r -> r.maxVariantPrice(p -> p.amount()).minVariantPrice(p -> p.amount()))
                .images(a -> a.first(250), c -> c.edges(e -> e.node(n -> n.id().transformedSrc(t -> t.maxWidth(size).maxHeight(size)).src().originalSrc())))
                .media(a -> a.first(250), c -> c.edges(e -> e.node(m -> m.onVideo(v -> v.sources(s -> s.url().format())))))
                .options(a -> a.first(250), o -> o.name().values())
                .variants(a -> a.first(250), c -> c.edges(e -> e.node(v -> v
                        .price(p -> p.amount()).compareAtPrice(p -> p.amount()).title().availableForSale()
                        .weight().weightUnit().sku()
                        .storeAvailability(a2 -> a2.first(250), sc -> sc.edges(se -> se.node(sa -> sa.available().pickUpTime().quantityAvailable()
                                .location(l -> l.address(ad -> ad.city().address1().address2().latitude().longitude())))))
                        .metafields(variantMetaFieldsIdentifiers, m -> m.key().type().namespace().description().value())
                        .quantityAvailable().requiresShipping().currentlyNotInStock()
                        .selectedOptions(o -> o.name().value())
                        .image(i -> i.id().transformedSrc(t -> t.maxWidth(size).maxHeight(size)).src().url().originalSrc()))));
    }

    private int imageResolution() {
        try {
            // Only an all-digit string is used: "800" gives 800, while "800px", a missing key or a
            // JSON null give 1024.
            if (Constants.product_card != null && !Constants.product_card.isNull("product_card_image_resolution")) {
                String resolution = Constants.product_card.getString("product_card_image_resolution");
                if (resolution.matches("\\d+")) return Integer.parseInt(resolution);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 1024;
    }

    /**
     * Runs a query; on an answer without errors hands its data to onData (off the UI thread).
     * Errors are logged; for the product look-up the view also hears onHideProgress and onFailure("").
     */
    private void query(Storefront.QueryRootQueryDefinition definition, Consumer<Storefront.QueryRoot> onData, boolean reportFailure) {
        // Constants.directives wrap every query; the callback returns Unit.INSTANCE because the
        // client's callback is a Kotlin function.
        ShopifyClient.getGraphClient().queryGraph(Storefront.query(Constants.directives, definition)).enqueue(result -> {
            String error;
            // A Success whose response carries GraphQL errors is handled like a failure, with the
            // formatted message as the error.
            if (result instanceof GraphCallResult.Success) {
                GraphCallResult.Success<Storefront.QueryRoot> success = (GraphCallResult.Success<Storefront.QueryRoot>) result;
                if (!success.getResponse().getHasErrors()) {
                    // onData runs on the client's callback thread, which is why each caller posts
                    // its view call through ui().
                    onData.accept(success.getResponse().getData());
                    return Unit.INSTANCE;
                }
                error = success.getResponse().getFormattedErrorMessage();
            } else {
                // A transport-level failure logs the localized message of its error.
                error = ((GraphCallResult.Failure<Storefront.QueryRoot>) result).getError().getLocalizedMessage();
            }
            // String.valueOf logs "null" rather than passing a null message on.
            Log.e("ProductDetailPresenter", String.valueOf(error));
            // The failure reaches the view with an empty message, after progress is hidden.
            if (reportFailure) {
                ui(() -> {
                    mvpView.onHideProgress();
                    mvpView.onFailure("");
                });
            }
            return Unit.INSTANCE;
        });
    }

    private static String value(Storefront.Metafield metafield) {
        // Both a null metafield and a null value become "".
        return metafield == null || metafield.getValue() == null ? "" : metafield.getValue();
    }

    private void ui(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
