/*
 * Manages the dashboard's cart through the Shopify Storefront GraphQL API. It can create a cart;
 * add, update and remove lines; and read and set the cart's buyer identity. Each cart method
 * builds a request with the Buy SDK query builders and sends it through ShopifyClient's graph
 * client. In the asynchronous callback it either reports a failure or turns the returned cart
 * lines into VariantData lists for the DashboardMvpView. The cart id is kept between calls by
 * UserHelper: creation saves it, and the later methods read it back from the stored JSON under
 * cart_id and save the refreshed id and checkout URL on success. A cart must therefore exist
 * before the add, update, remove or buyer-identity calls. The two metafield identifier lists built
 * in the constructor are shared by every query that asks for product or variant metafields.
 */
package com.ixlero.minionfy.ui.dashboard;

import android.util.Log;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;
import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.Cart.SelectOptions;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.CartBuyerData;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no cart data of its own beyond the view and the two identifier lists. Every view call
 * happens inside an enqueue callback, and each reporting path hides progress before passing on a
 * result.
 */
public class DashboardPresenter {
    /**
     * Receives every progress and result callback. It is set once in the constructor and never
     * null-checked, so it must be non-null before any request completes.
     */
    DashboardMvpView mvpView;
    /**
     * Product-level namespace and key pairs requested for each line's parent product in the
     * create, add and update queries. The list holds four fixed custom keys plus, when size-guide
     * settings exist, one more entry.
     */
    List<Storefront.HasMetafieldsIdentifier> metaFieldsIdentifiers =new ArrayList<>();
    /**
     * Variant-level namespace and key pairs, requested both on each line's own variant and on
     * every variant of its parent product. The list holds three fixed custom keys plus an optional
     * call-for-price entry.
     */
    List<Storefront.HasMetafieldsIdentifier> variantMetaFieldsIdentifiers =new ArrayList<>();
    /**
     * Must run before any request method. The query lambdas read both lists while the request is
     * being built, so entries added later would not be in requests already sent.
     */
    public DashboardPresenter(DashboardMvpView mainMvpView){
        this.mvpView = mainMvpView;
        // Fixed product metafields in the custom namespace: delivery time, max limit, min limit
        // and customization. delivery_time is also fetched separately through the single metafield
        // selection in each query, so it comes back twice.
        metaFieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier("delivery_time")
                .setNamespace("custom"));
        metaFieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_product_max_limit")
                .setNamespace("custom"));
        metaFieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_product_min_limit")
                .setNamespace("custom"));
        metaFieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_product_customization")
                .setNamespace("custom"));

        // Size-guide settings come from the global Constants.size_guides JSON. When that is null,
        // the product list keeps only its four fixed entries.
        if (Constants.size_guides!=null) {
            try {
                // Both parts default to an empty string. A settings object lacking either field
                // still adds an identifier, with an empty key or namespace, rather than skipping
                // it.
                String nameSpace ="";
                String key ="";
                // JSONObject.isNull is true both for an absent name and for an explicit JSON null,
                // so either case leaves the default in place.
                if (!Constants.size_guides.isNull("dynamic_sizeguide_namespace")) {
                    nameSpace=Constants.size_guides.getString("dynamic_sizeguide_namespace");
                }
                if (!Constants.size_guides.isNull("dynamic_sizeguide_key")) {
                    key=Constants.size_guides.getString("dynamic_sizeguide_key");
                }

                // Appended after the fixed entries, so when present it is the fifth item in the
                // product list.
                metaFieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier(key)
                .setNamespace(nameSpace));
            } catch (JSONException e) {
                // A JSONException only prints the stack trace. Any identifier added before the
                // failure stays, so the list holds at least the four fixed product entries.
                e.printStackTrace();
            }
        }

        // Fixed variant metafields in the custom namespace: max limit, min limit and
        // customization.
        variantMetaFieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_variant_max_limit")
                .setNamespace("custom"));
        variantMetaFieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_variant_min_limit")
                .setNamespace("custom"));
        variantMetaFieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier("tech_andaz_variant_customization")
                .setNamespace("custom"));

        // The call-for-price pair is read from product_template.settings. Without a non-null
        // product_template and a non-null settings entry, no extra variant identifier is added.
        if(Constants.product_template!=null) {
            try {
                if (!Constants.product_template.isNull("settings")) {
                    // getJSONObject throws a JSONException when settings is not a JSON object;
                    // that is caught below and no identifier is added.
                    JSONObject settings = Constants.product_template.getJSONObject("settings");
                    String nameSpace="";
                    String key="";

                    if (!settings.isNull("call_for_price_namespace")) {
                        nameSpace=settings.getString("call_for_price_namespace");
                    }
                    if (!settings.isNull("call_for_price_key")) {
                        key=settings.getString("call_for_price_key");
                    }
                    // Added whenever settings exists, even when both fields were missing and the
                    // namespace and key are still empty.
                    variantMetaFieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier(key)
                            .setNamespace(nameSpace));

                }
            } catch (JSONException e) {
                // On failure the variant list keeps its three fixed entries and construction
                // continues normally.
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a new server cart. With an event, it sends the event's single selected variant and
     * quantity. With null, it sends every entry of the global Constants.cartDataArrayList,
     * rebuilding a locally kept cart on the server. Only the event path reports the parsed lines
     * back to the view.
     */
    public void createCartApi(Event.CartAPI event_cart)
    {
        List<Storefront.CartLineInput> lineItems =new ArrayList<>();

        if (event_cart!=null){
            // The variant's original id is the value passed to the API as merchandise id. It is
            // given both to the constructor and again through setMerchandiseId. The variantId form
            // is not used here.
            Storefront.CartLineInput cartItem = new Storefront.CartLineInput(new ID(event_cart.getCartData().getSelectVariant().getOriginalId()));
            cartItem.setQuantity(event_cart.getCartData().getProductQuantity());
            cartItem.setMerchandiseId(new ID(event_cart.getCartData().getSelectVariant().getOriginalId()));
            lineItems.add(cartItem);
        }
        else {
            // Null event: one line per cached CartData, in list order. An empty list sends a cart
            // with no lines, and the list must not itself be null.
            for (CartData cartData : Constants.cartDataArrayList) {
                Storefront.CartLineInput cartItem = new Storefront.CartLineInput(new ID(cartData.getSelectVariant().getOriginalId()));
                cartItem.setQuantity(cartData.getProductQuantity());
                cartItem.setMerchandiseId(new ID(cartData.getSelectVariant().getOriginalId()));
                lineItems.add(cartItem);
            }
        }

        // Only lines are set on the input. The buyer identity is set afterwards through
        // updateCartBuyerIdentity.
        final Storefront.CartInput cartInput = new Storefront.CartInput().setLines(lineItems);

        // Constants.directives is passed to every query and mutation built here. The selection
        // asks for the checkout URL and the cart lines. Each line's merchandise is read only as a
        // ProductVariant: prices, stock fields, variant metafields, selected options and an image,
        // plus the parent product's details, metafields, price ranges, images, video sources,
        // options and variants. The add and update mutations repeat this selection, so a field the
        // parsing code needs must be selected in all three.
        final Storefront.MutationQuery query = Storefront.mutation(Constants.directives,mutationQuery -> mutationQuery
                        .cartCreate(cartArguments->cartArguments.input(cartInput),cartResult -> cartResult.cart(new Storefront.CartQueryDefinition() {
                            @Override
                            public void define(Storefront.CartQuery cartQuery) {
                                // Lines, images, media, options and variants are each capped at
                                // the first 250. Anything beyond that is not returned and never
                                // reaches the parsing below.
                                cartQuery.checkoutUrl()
                                        .lines(linesArguments -> linesArguments.first(250),lineConnection -> lineConnection
                                                .edges(cartLineEdge -> cartLineEdge
                                                        .node(node->node.id().quantity()
                                                                .merchandise(merchandise-> merchandise
                                                                        .onProductVariant(productVariant->productVariant.
                                                                                price(amount->amount.amount()).compareAtPrice(compareAtPrice-> compareAtPrice.amount()).title().availableForSale().weight().weightUnit().sku().quantityAvailable().requiresShipping().currentlyNotInStock()
                                                                                .metafields(variantMetaFieldsIdentifiers,metaField->metaField.key().type().namespace().description().value())
                                                                                .selectedOptions(selectedOption-> selectedOption.name().value())
                                                                                .image(shopifyImage-> shopifyImage.id().transformedSrc(arguments2->{
                                                                                    // transformedSrc asks for images at most 1024 by
                                                                                    // 1024 pixels. The same bounds are used for every
                                                                                    // image selection in these queries.
                                                                                    arguments2.maxWidth(1024).maxHeight(1024);}).src().url().originalSrc())
                                                                                .product(product->product.title().description().descriptionHtml().productType().tags().vendor().availableForSale().createdAt().handle().publishedAt().updatedAt().totalInventory()
                                                                                        .metafield("delivery_time",arguments -> arguments.namespace("custom"),metafield->metafield.key().type().namespace().description().value())
                                                                                        .metafields(metaFieldsIdentifiers,metafield->metafield.key().type().namespace().description().value())
                                                                                        .compareAtPriceRange(compareAtPrice->compareAtPrice.maxVariantPrice(maxVariantPrice->maxVariantPrice.amount()).minVariantPrice(minVariantPrice->minVariantPrice.amount()))

                                                                                        .priceRange(price->price.maxVariantPrice(maxVariantPrice->maxVariantPrice.amount()).minVariantPrice(minVariantPrice->minVariantPrice.amount()))
                                                                                        .images(imagesArguments -> imagesArguments.first(250),shopifyImageConnection -> shopifyImageConnection
                                                                                                .edges(shopifyImageEdge -> shopifyImageEdge
                                                                                                        .node(image -> image.id().transformedSrc(imageTransformArguments-> {imageTransformArguments.maxWidth(1024).maxHeight(1024);}).src().originalSrc())
                                                                                                ))
                                                                                        .media(mediaArgument -> mediaArgument.first(250), mediaConnection -> mediaConnection
                                                                                                .edges(mediaEdge -> mediaEdge
                                                                                                        .node(nodge -> nodge
                                                                                                                .onVideo(onVideo -> onVideo.sources(sources -> sources.url().format())

                                                                                                                ))
                                                                                        ))
                                                                                        .options(optionsArguments -> optionsArguments.first(250),optionsConnection->optionsConnection.name().values())
                                                                                        .variants(variantArguments -> variantArguments.first(250),variantConnection -> variantConnection
                                                                                                .edges(variantEdge -> variantEdge
                                                                                                        .node(node1 -> node1.price(price->price.amount())
                                                                                                                .compareAtPrice(compareAtPrice-> compareAtPrice.amount()).title().availableForSale().weight().weightUnit().sku().quantityAvailable().requiresShipping().currentlyNotInStock()
                                                                                                                .metafields(variantMetaFieldsIdentifiers,metaField->metaField.key().type().namespace().description().value())
                                                                                                                .selectedOptions(selectedOption-> selectedOption.name().value())
                                                                                                                .image(shopifyImage-> shopifyImage.id().transformedSrc(arguments2->{
                                                                                                                    arguments2.maxWidth(1024).maxHeight(1024);}).src().url().originalSrc())
                                                                                                        )))
                                                                        )))
                                                        )
                                                )
                                        );
                            }
                        }).warnings(warning->warning.code().message()).userErrors(userError->userError.field().message()))
        );


        // enqueue sends the mutation asynchronously and later calls back with a GraphCallResult.
        // Any result that is not a Success falls to the final else and reports the generic
        // message.
        ShopifyClient.getGraphClient().mutateGraph(query).enqueue(response -> {
            if (response instanceof GraphCallResult.Success) {

                GraphCallResult.Success<Storefront.Mutation> cartCreateResult = (GraphCallResult.Success<Storefront.Mutation>) response;

                // Top-level GraphQL errors are shown with the SDK's formatted message. User errors
                // inside the payload are checked separately below.
                if(cartCreateResult.getResponse().getHasErrors())
                {
                        mvpView.onHideProgress();
                        mvpView.onFailure(cartCreateResult.getResponse().getFormattedErrorMessage());
                }
                else
                {
                    // A null cartCreate payload ends the callback with no view call at all, so
                    // progress stays visible.
                    if(cartCreateResult.getResponse().getData().getCartCreate()!=null)
                    {
                        Storefront.CartCreatePayload cart= cartCreateResult.getResponse().getData().getCartCreate();

                        // Only the first user error's message reaches the view, even when several
                        // come back.
                        if(cart.getUserErrors().size()>0)
                        {
                            mvpView.onHideProgress();
                            mvpView.onFailure(cart.getUserErrors().get(0).getMessage());
                        }
                        else
                        {
                            Storefront.Cart cartItem=cart.getCart();
                            if (cartItem!=null) {
                                // The new cart's id and checkout URL are saved before any view
                                // callback, on both the event and null-event paths. The add,
                                // update, remove and buyer-identity methods read this id back.
                                UserHelper.saveShopifyCart(cartItem.getId().toString(), cartItem.getCheckoutUrl());

                                // With a null event nothing else runs here: progress is not hidden
                                // and no result callback is made.
                                if(event_cart!=null){
                                    ArrayList<VariantData> variantDataArrayList = new ArrayList<>();
                                    // One VariantData per returned line, in the server's line
                                    // order, covering every line of the cart rather than only the
                                    // one just sent.
                                    for (Storefront.BaseCartLineEdge cartItemEdge : cartItem.getLines().getEdges()) {

                                        // The cast relies on every line's merchandise being a
                                        // product variant. The query reads merchandise only
                                        // through onProductVariant.
                                        Storefront.ProductVariant productVariant = (Storefront.ProductVariant) cartItemEdge.getNode().getMerchandise();

                                        VariantData variantData=new VariantData();
                                        // Keeps the server's cart line id. updateItemCartApi and
                                        // deleteItemCartApi later use it to address this line.
                                        variantData.setCart_line_id(cartItemEdge.getNode().getId().toString());
                                        variantData.setOriginalId(productVariant.getId().toString());
                                        // originalId keeps the global id exactly as received,
                                        // while variantId holds Constants.decodeString applied to
                                        // it. updateItemCartApi matches lines on variantId.
                                        variantData.setVariantId(Constants.decodeString(productVariant.getId().toString()));
                                        // VariantData.price ends up holding the higher,
                                        // pre-discount amount when a real discount exists. For
                                        // example, compare-at 120.00 with price 100.00 gives
                                        // 120.00. Compare-at 80.00 or 0.00 against price 100.00
                                        // falls back to 100.00, and a null compare-at amount gives
                                        // 100.00.
                                        if (productVariant.getCompareAtPrice()!=null && productVariant.getCompareAtPrice().getAmount()!=null) {
                                            variantData.setPrice(productVariant.getCompareAtPrice().getAmount());
                                            // Both amounts must parse as floats. A non-numeric
                                            // amount throws NumberFormatException out of the
                                            // callback, and the view is then never told.
                                            if (Float.parseFloat(productVariant.getCompareAtPrice().getAmount())<=0f || Float.parseFloat(productVariant.getCompareAtPrice().getAmount())<=Float.parseFloat(productVariant.getPrice().getAmount())){
                                                variantData.setPrice(productVariant.getPrice().getAmount());
                                            }
                                        }
                                        else
                                        {
                                            variantData.setPrice(productVariant.getPrice().getAmount());
                                        }
                                        // VariantData.compareAtPrice always receives the variant's
                                        // current selling price, the reverse of the Storefront
                                        // naming. For 120.00 and 100.00 above, price is 120.00 and
                                        // compareAtPrice is 100.00.
                                        variantData.setCompareAtPrice(productVariant.getPrice().getAmount());
                                        // An empty price is treated as zero without parsing. A
                                        // zero or empty price is replaced by the selling price
                                        // held in compareAtPrice.
                                        if(((!variantData.getPrice().isEmpty())? Float.parseFloat(variantData.getPrice()):0f)==0f) {
                                            variantData.setPrice(variantData.getCompareAtPrice());
                                        }
                                        // Flags and counts are stored as strings. toString is
                                        // called on the returned Boolean objects, so both
                                        // availableForSale and currentlyNotInStock must be present
                                        // in the response.
                                        variantData.setAvailableForSale(productVariant.getAvailableForSale().toString());
                                        // A null quantityAvailable becomes "0". The available and
                                        // actual quantities start out equal, for example both "7".
                                        variantData.setQuantityAvailable(String.valueOf(productVariant.getQuantityAvailable() == null ? 0 : productVariant.getQuantityAvailable()));
                                        variantData.setActualQuantity(String.valueOf(productVariant.getQuantityAvailable() == null ? 0 : productVariant.getQuantityAvailable()));
                                        variantData.setCurrentlyNotInStock(productVariant.getCurrentlyNotInStock().toString());

                                        // A fresh list is assigned, so each VariantData carries
                                        // only the selected options of its own variant, in the
                                        // order the server returned them.
                                        variantData.selectOptionsArrayList=new ArrayList<>();
                                        for(Storefront.SelectedOption selectedOption:productVariant.getSelectedOptions()) {
                                            SelectOptions selectOptions=new SelectOptions();
                                            selectOptions.setName(selectedOption.getName());
                                            selectOptions.setValue(selectedOption.getValue());
                                            variantData.selectOptionsArrayList.add(selectOptions);
                                        }


                                        variantDataArrayList.add(variantData);
                                    }

                                    // The view gets the original event together with the full list
                                    // of server lines.
                                    mvpView.onHideProgress();
                                    mvpView.onCreateCartApiResponse(event_cart,variantDataArrayList);
                                }
                            }

                        }
                    }
                }
            } else {
                // Covers any non-Success result, such as a network or HTTP failure, with one fixed
                // message.
                mvpView.onHideProgress();
                mvpView.onFailure("Failed to manage cart");
            }

            // The callback is a Kotlin function type, so the Java lambda must return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
    }

    /**
     * Sets the quantity of the one cart line matching the event's product and variant. The cart id
     * is read from UserHelper's stored JSON. If reading it throws a JSONException, cartId stays
     * empty and that value is still passed into the ID.
     */
    public void updateItemCartApi(Event.CartAPI event_cart){
        String cartId="";
        try {
            cartId=(new JSONObject(UserHelper.getShopifyCart().toString()).getString("cart_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<Storefront.CartLineUpdateInput> lineItems =new ArrayList<>();
        // Searches the cached Constants.cartDataArrayList for the first entry with the same
        // product_id and variantId. The match supplies the cart line id and original id. The
        // event's own CartData only supplies identity and quantity. With no match, lineItems stays
        // empty and the mutation is still sent.
        for(CartData cartData:Constants.cartDataArrayList) {
            if(event_cart.getCartData().getProduct_id().equals(cartData.getProduct_id()) && event_cart.getCartData().getSelectVariant().getVariantId().equals(cartData.getSelectVariant().getVariantId())){
                Storefront.CartLineUpdateInput cartItem = new Storefront.CartLineUpdateInput(new ID(cartData.getCart_line_id()));
                // plus and minus adjust the event's quantity by one: quantity 3 sends 4 with plus
                // and 2 with minus. Any other button value sends the quantity unchanged.
                // getCurrentBtn must not return null.
                if(event_cart.getCurrentBtn().equals("plus") || event_cart.getCurrentBtn().equals("minus")){
                    int qty = event_cart.getCartData().getProductQuantity();
                    if(event_cart.getCurrentBtn().equals("plus")){
                        qty++;
                    }
                    else {
                        qty--;
                    }
                    cartItem.setQuantity(qty);
                }
                else {
                    cartItem.setQuantity(event_cart.getCartData().getProductQuantity());
                }
                cartItem.setMerchandiseId(new ID(cartData.getSelectVariant().getOriginalId()));
                lineItems.add(cartItem);
                // break limits the update to a single line even if the cache holds several
                // matching entries.
                break;
            }
        }


        // Copied into an effectively final local because the lambda below cannot capture cartId,
        // which is reassigned inside the try block.
        String finalCartId = cartId;
        // Uses the same returned-cart selection as createCartApi, so the parsing below can read
        // the same fields.
        final Storefront.MutationQuery query = Storefront.mutation(Constants.directives,mutationQuery -> mutationQuery
                .cartLinesUpdate(new ID(finalCartId),lineItems,cartArguments->cartArguments.cart(cartResult -> cartResult
                                .checkoutUrl()
                                .lines(linesArguments -> linesArguments.first(250),lineConnection -> lineConnection
                                        .edges(cartLineEdge -> cartLineEdge
                                                .node(node->node.id().quantity()
                                                        .merchandise(merchandise-> merchandise
                                                                .onProductVariant(productVariant->productVariant.
                                                                        price(amount->amount.amount()).compareAtPrice(compareAtPrice-> compareAtPrice.amount()).title().availableForSale().weight().weightUnit().sku().quantityAvailable().requiresShipping().currentlyNotInStock()
                                                                        .metafields(variantMetaFieldsIdentifiers,metaField->metaField.key().type().namespace().description().value())
                                                                        .selectedOptions(selectedOption-> selectedOption.name().value())
                                                                        .image(shopifyImage-> shopifyImage.id().transformedSrc(arguments->{arguments.maxWidth(1024).maxHeight(1024);}).src().url().originalSrc())
                                                                        .product(product->product.title().description().descriptionHtml().productType().tags().vendor().availableForSale().createdAt().handle().publishedAt().updatedAt().totalInventory()
                                                                                .metafield("delivery_time",arguments -> arguments.namespace("custom"),metafield->metafield.key().type().namespace().description().value())
                                                                                .metafields(metaFieldsIdentifiers,metafield->metafield.key().type().namespace().description().value())
                                                                                .compareAtPriceRange(compareAtPrice->compareAtPrice.maxVariantPrice(maxVariantPrice->maxVariantPrice.amount()).minVariantPrice(minVariantPrice->minVariantPrice.amount()))
                                                                                .priceRange(price->price.maxVariantPrice(maxVariantPrice->maxVariantPrice.amount()).minVariantPrice(minVariantPrice->minVariantPrice.amount()))
                                                                                .images(imagesArguments -> imagesArguments.first(250),shopifyImageConnection -> shopifyImageConnection
                                                                                        .edges(shopifyImageEdge -> shopifyImageEdge
                                                                                                .node(image -> image.id().transformedSrc(imageTransformArguments-> {imageTransformArguments.maxWidth(1024).maxHeight(1024);}).src().originalSrc())
                                                                                        ))
                                                                                .media(mediaArgument -> mediaArgument.first(250), mediaConnection -> mediaConnection
                                                                                        .edges(mediaEdge -> mediaEdge
                                                                                                .node(nodge -> nodge
                                                                                                        .onVideo(onVideo -> onVideo.sources(sources -> sources.url().format())

                                                                                                        ))
                                                                                ))
                                                                                .options(optionsArguments -> optionsArguments.first(250),optionsConnection->optionsConnection.name().values())
                                                                                .variants(variantArguments -> variantArguments.first(250),variantConnection -> variantConnection
                                                                                        .edges(variantEdge -> variantEdge
                                                                                                .node(node1 -> node1.price(price->price.amount())
                                                                                                        .compareAtPrice(compareAtPrice-> compareAtPrice.amount()).title().availableForSale().weight().weightUnit().sku().quantityAvailable().requiresShipping().currentlyNotInStock()
                                                                                                        .metafields(variantMetaFieldsIdentifiers,metaField->metaField.key().type().namespace().description().value())
                                                                                                        .selectedOptions(selectedOption-> selectedOption.name().value())
                                                                                                        .image(shopifyImage-> shopifyImage.id().transformedSrc(arguments->{arguments.maxWidth(1024).maxHeight(1024);}).src().url().originalSrc())
                                                                                                )))
                                                                )))
                                                )
                                        )
                                )
                        )
                                .warnings(warning->warning.code().message()).
                                userErrors(userError->userError.field().message()))
        );

        ShopifyClient.getGraphClient().mutateGraph(query).enqueue(response -> {
            if (response instanceof GraphCallResult.Success) {
                GraphCallResult.Success<Storefront.Mutation> updateCartResult = (GraphCallResult.Success<Storefront.Mutation>) response;
                // On top-level GraphQL errors only progress is hidden; the view gets no failure
                // callback on this path.
                if(updateCartResult.getResponse().getHasErrors())
                {
                    mvpView.onHideProgress();
                }
                else
                {
                    if(updateCartResult.getResponse().getData().getCartLinesUpdate()!=null)
                    {
                        Storefront.CartLinesUpdatePayload payload = updateCartResult.getResponse().getData().getCartLinesUpdate();
                        // User errors are logged under the getHasErrors tag and progress is
                        // hidden; no failure callback runs here either.
                        if(payload.getUserErrors().size()>0){
                            Log.e("getHasErrors",payload.getUserErrors().get(0).getMessage());
                            mvpView.onHideProgress();
                        }
                        else {
                            // Lines are rebuilt exactly as in createCartApi, including the price
                            // rule where VariantData.price holds the higher amount and
                            // compareAtPrice holds the selling price.
                            Storefront.Cart cartItem=payload.getCart();

                            ArrayList<VariantData> variantDataArrayList=new ArrayList<>();
                            for (Storefront.BaseCartLineEdge cartItemEdge : cartItem.getLines().getEdges()) {
                                Storefront.ProductVariant productVariant = (Storefront.ProductVariant) cartItemEdge.getNode().getMerchandise();

                                VariantData variantData=new VariantData();
                                variantData.setCart_line_id(cartItemEdge.getNode().getId().toString());
                                variantData.setOriginalId(productVariant.getId().toString());
                                variantData.setVariantId(Constants.decodeString(productVariant.getId().toString()));
                                if (productVariant.getCompareAtPrice()!=null && productVariant.getCompareAtPrice().getAmount()!=null) {
                                    variantData.setPrice(productVariant.getCompareAtPrice().getAmount());
                                    if (Float.parseFloat(productVariant.getCompareAtPrice().getAmount())<=0f || Float.parseFloat(productVariant.getCompareAtPrice().getAmount())<=Float.parseFloat(productVariant.getPrice().getAmount())){
                                        variantData.setPrice(productVariant.getPrice().getAmount());
                                    }
                                }
                                else
                                {
                                    variantData.setPrice(productVariant.getPrice().getAmount());
                                }
                                variantData.setCompareAtPrice(productVariant.getPrice().getAmount());
                                if(((!variantData.getPrice().isEmpty())? Float.parseFloat(variantData.getPrice()):0f)==0f) {
                                    variantData.setPrice(variantData.getCompareAtPrice());
                                }
                                variantData.setAvailableForSale(productVariant.getAvailableForSale().toString());
                                variantData.setQuantityAvailable(String.valueOf(productVariant.getQuantityAvailable() == null ? 0 : productVariant.getQuantityAvailable()));
                                variantData.setActualQuantity(String.valueOf(productVariant.getQuantityAvailable() == null ? 0 : productVariant.getQuantityAvailable()));
                                variantData.setCurrentlyNotInStock(productVariant.getCurrentlyNotInStock().toString());

                                variantData.selectOptionsArrayList=new ArrayList<>();
                                for(Storefront.SelectedOption selectedOption:productVariant.getSelectedOptions()) {
                                    SelectOptions selectOptions=new SelectOptions();
                                    selectOptions.setName(selectedOption.getName());
                                    selectOptions.setValue(selectedOption.getValue());
                                    variantData.selectOptionsArrayList.add(selectOptions);
                                }


                                variantDataArrayList.add(variantData);
                            }

                            // Saved only after every line parsed. If parsing throws, the stored id
                            // and checkout URL are not refreshed.
                            UserHelper.saveShopifyCart(cartItem.getId().toString(), cartItem.getCheckoutUrl());
                            mvpView.onHideProgress();
                            // The view receives the whole cart's lines after the change, with the
                            // original event.
                            mvpView.onUpdateCartApiResponse(event_cart,variantDataArrayList);
                        }
                    }
                }
            } else {
                mvpView.onHideProgress();
                mvpView.onFailure("Failed to manage cart");
            }

            return Unit.INSTANCE;
        });
    }

    /**
     * Adds the event's selected variant, with its quantity, to the stored cart. On success the
     * view gets onCreateCartApiResponse, the same callback used by cart creation, with every line
     * of the updated cart.
     */
    public void addItemCartApi(Event.CartAPI event_cart)
    {
        List<Storefront.CartLineInput> lineItems =new ArrayList<>();
        Storefront.CartLineInput cartItem = new Storefront.CartLineInput(new ID(event_cart.getCartData().getSelectVariant().getOriginalId()));
        cartItem.setQuantity(event_cart.getCartData().getProductQuantity());
        cartItem.setMerchandiseId(new ID(event_cart.getCartData().getSelectVariant().getOriginalId()));
        lineItems.add(cartItem);

        // Same stored-id lookup as the other cart methods: a JSONException leaves cartId empty and
        // the request is still built with it.
        String cartId="";
        try {
            cartId=(new JSONObject(UserHelper.getShopifyCart().toString()).getString("cart_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String finalCartId = cartId;
        // Same returned-cart selection as createCartApi and updateItemCartApi.
        final Storefront.MutationQuery query = Storefront.mutation(Constants.directives,mutationQuery -> mutationQuery
                .cartLinesAdd(new ID(finalCartId),lineItems,cartArguments->cartArguments.cart(cartResult -> cartResult
                                .checkoutUrl()
                                .lines(linesArguments -> linesArguments.first(250),lineConnection -> lineConnection
                                        .edges(cartLineEdge -> cartLineEdge
                                                .node(node->node.id().quantity()
                                                        .merchandise(merchandise-> merchandise
                                                                .onProductVariant(productVariant->productVariant.
                                                                        price(amount->amount.amount()).compareAtPrice(compareAtPrice-> compareAtPrice.amount()).title().availableForSale().weight().weightUnit().sku().quantityAvailable().requiresShipping().currentlyNotInStock()
                                                                        .metafields(variantMetaFieldsIdentifiers,metaField->metaField.key().type().namespace().description().value())
                                                                        .selectedOptions(selectedOption-> selectedOption.name().value())
                                                                        .image(shopifyImage-> shopifyImage.id().transformedSrc(arguments->{arguments.maxWidth(1024).maxHeight(1024);}).src().url().originalSrc())
                                                                        .product(product->product.title().description().descriptionHtml().productType().tags().vendor().availableForSale().createdAt().handle().publishedAt().updatedAt().totalInventory()
                                                                                .metafield("delivery_time",arguments -> arguments.namespace("custom"),metafield->metafield.key().type().namespace().description().value())
                                                                                .metafields(metaFieldsIdentifiers,metafield->metafield.key().type().namespace().description().value())
                                                                                .compareAtPriceRange(compareAtPrice->compareAtPrice.maxVariantPrice(maxVariantPrice->maxVariantPrice.amount()).minVariantPrice(minVariantPrice->minVariantPrice.amount()))
                                                                                .priceRange(price->price.maxVariantPrice(maxVariantPrice->maxVariantPrice.amount()).minVariantPrice(minVariantPrice->minVariantPrice.amount()))
                                                                                .images(imagesArguments -> imagesArguments.first(250),shopifyImageConnection -> shopifyImageConnection
                                                                                        .edges(shopifyImageEdge -> shopifyImageEdge
                                                                                                .node(image -> image.id().transformedSrc(imageTransformArguments-> {imageTransformArguments.maxWidth(1024).maxHeight(1024);}).src().originalSrc())
                                                                                        ))
                                                                                .media(mediaArgument -> mediaArgument.first(250), mediaConnection -> mediaConnection
                                                                                        .edges(mediaEdge -> mediaEdge
                                                                                                .node(nodge -> nodge
                                                                                                        .onVideo(onVideo -> onVideo.sources(sources -> sources.url().format())

                                                                                                        ))
                                                                                ))
                                                                                .options(optionsArguments -> optionsArguments.first(250),optionsConnection->optionsConnection.name().values())
                                                                                .variants(variantArguments -> variantArguments.first(250),variantConnection -> variantConnection
                                                                                        .edges(variantEdge -> variantEdge
                                                                                                .node(node1 -> node1.price(price->price.amount())
                                                                                                        .compareAtPrice(compareAtPrice-> compareAtPrice.amount()).title().availableForSale().weight().weightUnit().sku().quantityAvailable().requiresShipping().currentlyNotInStock()
                                                                                                        .metafields(variantMetaFieldsIdentifiers,metaField->metaField.key().type().namespace().description().value())
                                                                                                        .selectedOptions(selectedOption-> selectedOption.name().value())
                                                                                                        .image(shopifyImage-> shopifyImage.id().transformedSrc(arguments->{arguments.maxWidth(1024).maxHeight(1024);}).src().url().originalSrc())
                                                                                                )))
                                                                )))
                                                )
                                        )
                                )
                        )
                                .warnings(warning->warning.code().message()).
                                        userErrors(userError->userError.field().message()))
        );

        ShopifyClient.getGraphClient().mutateGraph(query).enqueue(response -> {
            if (response instanceof GraphCallResult.Success) {
                GraphCallResult.Success<Storefront.Mutation> addCartResult = (GraphCallResult.Success<Storefront.Mutation>) response;
                // On top-level GraphQL errors only progress is hidden; payload user errors,
                // checked below, also reach onFailure.
                if(addCartResult.getResponse().getHasErrors())
                {
                    mvpView.onHideProgress();
                }
                else
                {

                    if(addCartResult.getResponse().getData().getCartLinesAdd()!=null)
                    {
                        Storefront.CartLinesAddPayload payload = addCartResult.getResponse().getData().getCartLinesAdd();
                        // On user errors the first message is logged, progress is hidden and the
                        // message is passed to the view through onFailure.
                        if(payload.getUserErrors().size()>0){
                            Log.e("getHasErrors",payload.getUserErrors().get(0).getMessage());
                            mvpView.onHideProgress();
                            mvpView.onFailure(payload.getUserErrors().get(0).getMessage());
                        }
                        else {
                            Storefront.Cart cart=payload.getCart();

                            ArrayList<VariantData> variantDataArrayList=new ArrayList<>();
                            // Parses each line with the same steps and price rule as
                            // createCartApi.
                            for (Storefront.BaseCartLineEdge cartItemEdge : cart.getLines().getEdges()) {
                                Storefront.ProductVariant productVariant = (Storefront.ProductVariant) cartItemEdge.getNode().getMerchandise();

                                VariantData variantData=new VariantData();
                                variantData.setCart_line_id(cartItemEdge.getNode().getId().toString());
                                variantData.setOriginalId(productVariant.getId().toString());
                                variantData.setVariantId(Constants.decodeString(productVariant.getId().toString()));
                                if (productVariant.getCompareAtPrice()!=null && productVariant.getCompareAtPrice().getAmount()!=null) {
                                    variantData.setPrice(productVariant.getCompareAtPrice().getAmount());
                                    if (Float.parseFloat(productVariant.getCompareAtPrice().getAmount())<=0f || Float.parseFloat(productVariant.getCompareAtPrice().getAmount())<=Float.parseFloat(productVariant.getPrice().getAmount())){
                                        variantData.setPrice(productVariant.getPrice().getAmount());
                                    }
                                }
                                else
                                {
                                    variantData.setPrice(productVariant.getPrice().getAmount());
                                }
                                variantData.setCompareAtPrice(productVariant.getPrice().getAmount());
                                if(((!variantData.getPrice().isEmpty())? Float.parseFloat(variantData.getPrice()):0f)==0f) {
                                    variantData.setPrice(variantData.getCompareAtPrice());
                                }
                                variantData.setAvailableForSale(productVariant.getAvailableForSale().toString());
                                variantData.setQuantityAvailable(String.valueOf(productVariant.getQuantityAvailable() == null ? 0 : productVariant.getQuantityAvailable()));
                                variantData.setActualQuantity(String.valueOf(productVariant.getQuantityAvailable() == null ? 0 : productVariant.getQuantityAvailable()));
                                variantData.setCurrentlyNotInStock(productVariant.getCurrentlyNotInStock().toString());

                                variantData.selectOptionsArrayList=new ArrayList<>();
                                for(Storefront.SelectedOption selectedOption:productVariant.getSelectedOptions()) {
                                    SelectOptions selectOptions=new SelectOptions();
                                    selectOptions.setName(selectedOption.getName());
                                    selectOptions.setValue(selectedOption.getValue());
                                    variantData.selectOptionsArrayList.add(selectOptions);
                                }


                                variantDataArrayList.add(variantData);
                            }

                            // The refreshed cart id and checkout URL replace the stored ones
                            // before the view is told.
                            UserHelper.saveShopifyCart(cart.getId().toString(), cart.getCheckoutUrl());
                            mvpView.onHideProgress();
                            mvpView.onCreateCartApiResponse(event_cart,variantDataArrayList);
                        }
                    }
                }
            } else {
                mvpView.onHideProgress();
                mvpView.onFailure("Failed to manage cart");
            }

            return Unit.INSTANCE;
        });
    }

    /**
     * Removes the single line whose cart_line_id is on the event's CartData; that id comes from an
     * earlier create, add or update response. The result asks only for the checkout URL and the
     * user errors' code, message and field. The view therefore receives just the event back, not a
     * refreshed line list.
     */
    public void deleteItemCartApi(Event.CartAPI event_cart){
        String cartId="";
        try {
            cartId=(new JSONObject(UserHelper.getShopifyCart().toString()).getString("cart_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<ID> cartItems =new ArrayList<>();
        // Exactly one line id is removed per call.
        cartItems.add(new ID(event_cart.getCartData().getCart_line_id()));

        String finalCartId = cartId;
        final Storefront.MutationQuery query = Storefront.mutation(Constants.directives,mutationQuery -> mutationQuery
                .cartLinesRemove(new ID(finalCartId),cartItems,cartArguments->cartArguments.cart(cartResult -> cartResult
                                .checkoutUrl())
                        .userErrors(userError->userError.code().message().field()))
        );

        ShopifyClient.getGraphClient().mutateGraph(query).enqueue(response -> {
            if (response instanceof GraphCallResult.Success) {
                GraphCallResult.Success<Storefront.Mutation> deleteCartResult = (GraphCallResult.Success<Storefront.Mutation>) response;
                // On top-level GraphQL errors only progress is hidden and no failure reaches the
                // view.
                if(deleteCartResult.getResponse().getHasErrors())
                {
                    mvpView.onHideProgress();
                }
                else
                {
                    if(deleteCartResult.getResponse().getData().getCartLinesRemove()!=null)
                    {
                        Storefront.CartLinesRemovePayload payload = deleteCartResult.getResponse().getData().getCartLinesRemove();
                        // User errors hide progress and are logged without a failure callback.
                        if(payload.getUserErrors().size()>0){
                            mvpView.onHideProgress();
                            Log.e("getHasErrors",payload.getUserErrors().get(0).getMessage());
                        }
                        else {
                            Storefront.Cart cartItem=payload.getCart();
                            // Stores the cart's id and checkout URL before telling the view the
                            // removal succeeded.
                            UserHelper.saveShopifyCart(cartItem.getId().toString(), cartItem.getCheckoutUrl());
                            mvpView.onHideProgress();
                            mvpView.onDeleteCartApiResponse(event_cart);
                        }
                    }
                }
            } else {
                mvpView.onHideProgress();
                mvpView.onFailure("Failed to manage cart");
            }

            return Unit.INSTANCE;
        });
    }

    /*
     Cart Buyer Identity
    */
    public void getCartBuyerIdentity()
    {
        // Reads the stored cart's buyer email, phone and country, then passes email and phone,
        // with null turned into an empty string, to updateCartBuyerIdentity. Every failure is only
        // logged, and the view is never called.
        String cartId="";
        try {
            cartId=(new JSONObject(UserHelper.getShopifyCart().toString()).getString("cart_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String finalCartId = cartId;
        Storefront.QueryRootQuery query = Storefront.query(Constants.directives,new Storefront.QueryRootQueryDefinition() {
            @Override
            public void define(Storefront.QueryRootQuery queryRootQuery) {
                // Only the buyer identity's email, phone and country code are selected.
                queryRootQuery.cart(new ID(finalCartId),cartQuery->cartQuery.buyerIdentity(buyerIdentity -> buyerIdentity.email().phone().countryCode()));
            }
        });

        ShopifyClient.getGraphClient().queryGraph(query).enqueue(response -> {
            if (response instanceof GraphCallResult.Success) {
                GraphCallResult.Success<Storefront.QueryRoot> buyerIdentityResult = (GraphCallResult.Success<Storefront.QueryRoot>) response;
                if(buyerIdentityResult.getResponse().getHasErrors())
                {
                    Log.e("error",buyerIdentityResult.getResponse().getFormattedErrorMessage());
                }
                else
                {
                    if(buyerIdentityResult.getResponse().getData().getCart()!=null)
                    {
                        Storefront.Cart cartItem=buyerIdentityResult.getResponse().getData().getCart();
                        // When the cart has no buyer identity, no update request is sent.
                        if(cartItem.getBuyerIdentity()!=null) {
                            Storefront.CartBuyerIdentity cartBuyerIdentity = cartItem.getBuyerIdentity();
                            // Example: an email with a null phone passes the email and an empty
                            // phone. The update then sets neither and only refreshes the country
                            // code.
                            updateCartBuyerIdentity((cartBuyerIdentity.getEmail()!=null)?cartBuyerIdentity.getEmail():"",(cartBuyerIdentity.getPhone()!=null)?cartBuyerIdentity.getPhone():"");
                        }
                    }
                }
            } else {
                Log.e("error","getCartBuyerIdentityFailed");
            }

            return Unit.INSTANCE;
        });
    }


    /**
     * Sets the stored cart's buyer identity and copies the returned values into the global
     * Constants.cartBuyerData. Email and phone must be non-null because isEmpty is called on both.
     */
    public void updateCartBuyerIdentity(String email,String phone)
    {
        String cartId="";
        try {
            cartId=(new JSONObject(UserHelper.getShopifyCart().toString()).getString("cart_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Storefront.CartBuyerIdentityInput buyerIdentityInput = new Storefront.CartBuyerIdentityInput();
        // Email and phone are sent only as a pair. If either is empty, neither is set and the
        // mutation carries the country code alone.
        if (!email.isEmpty() && !phone.isEmpty()) {
            buyerIdentityInput.setEmail(email);
            buyerIdentityInput.setPhone(phone);
        }
        // The country code is set on every call, taken from Constants.ip_country_code through
        // CountryCode.fromGraphQl.
        buyerIdentityInput.setCountryCode(Storefront.CountryCode.fromGraphQl(Constants.ip_country_code));
        String finalCartId = cartId;
        final Storefront.MutationQuery query =    Storefront.mutation(Constants.directives,mutationQuery -> mutationQuery
                .cartBuyerIdentityUpdate(new ID(finalCartId),buyerIdentityInput,cartArguments->cartArguments.cart(cartResult -> cartResult
                                .checkoutUrl()
                                .buyerIdentity(buyerIdentity -> buyerIdentity.email().phone().countryCode()))
                        .warnings(warning->warning.code().message())
                        .userErrors(userError->userError.code().message().field()))
        );


        ShopifyClient.getGraphClient().mutateGraph(query).enqueue(response -> {
            if (response instanceof GraphCallResult.Success) {
                GraphCallResult.Success<Storefront.Mutation> buyerIdentityResult = (GraphCallResult.Success<Storefront.Mutation>) response;
                // Errors on this path are only logged; progress and view state are untouched.
                if(buyerIdentityResult.getResponse().getHasErrors())
                {
                    Log.e("error",buyerIdentityResult.getResponse().getFormattedErrorMessage());
                }
                else
                {
                    if(buyerIdentityResult.getResponse().getData().getCartBuyerIdentityUpdate()!=null)
                    {

                        Storefront.CartBuyerIdentityUpdatePayload payload = buyerIdentityResult.getResponse().getData().getCartBuyerIdentityUpdate();
                        if(payload.getUserErrors().size()>0){
                            Log.e("error",payload.getUserErrors().get(0).getMessage());
                        }
                        else {
                            Storefront.Cart cartItem=payload.getCart();
                            Storefront.CartBuyerIdentity cartBuyerIdentity =cartItem.getBuyerIdentity();
                            if (cartItem.getBuyerIdentity()!=null) {
                                // The shared CartBuyerData is created lazily, then updated field
                                // by field. A null field in the response keeps the value stored
                                // earlier instead of clearing it.
                                if(Constants.cartBuyerData==null){
                                    Constants.cartBuyerData=new CartBuyerData();
                                }
                                if(cartBuyerIdentity.getEmail()!=null) {
                                    Constants.cartBuyerData.setEmail(cartBuyerIdentity.getEmail());
                                }
                                if(cartBuyerIdentity.getPhone()!=null) {
                                    Constants.cartBuyerData.setPhone_number(cartBuyerIdentity.getPhone());
                                }
                                if(cartBuyerIdentity.getCountryCode()!=null) {
                                    Constants.cartBuyerData.setCountry_code(cartBuyerIdentity.getCountryCode().toString());
                                }
                            }
                            // The cart id and checkout URL are saved whether or not a buyer
                            // identity came back.
                            UserHelper.saveShopifyCart(cartItem.getId().toString(), cartItem.getCheckoutUrl());
                        }
                    }
                }
            } else {
                // A failed request is only logged, with no retry.
                Log.e("Error","There was an error communicating");
            }

            return Unit.INSTANCE;
        });
    }

}
