/*
 * Loads the signed-in customer's orders through the Storefront GraphQL client and maps each one to
 * an OrderData, and fetches the current products behind a past order's lines so they can be added
 * to the cart again. Network callbacks build their results off the UI thread and then post to a
 * main-thread Handler, where the paging fields are read and written and the view is told the
 * result. fetch chains itself: each page's answer starts the request for the next while
 * hasNextPage holds. A request counter lets a newer getOrders discard the answers of an older
 * chain.
 */
package com.ixlero.ownsdk.UI.Dashboard.order;

import android.os.Handler;
import android.os.Looper;

import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.Data.Cart.OptionData;
import com.ixlero.ownsdk.Data.Cart.OptionHeader;
import com.ixlero.ownsdk.Data.Cart.SelectOptions;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.Order.OrderData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

/**
 * The signed-in customer's orders from the Storefront (customer.orders, newest first, a page at a
 * time by cursor, the next one asked for as soon as one arrives: the Past and Current tabs split the
 * loaded orders, so either may hold none of the first page's), and the products of an order's lines
 * (nodes of their ids) for reorder. The view is told on the UI thread.
 */
public class OrderPresenter {

    /**
     * Orders per request; the line items inside each order are capped separately, at 250, in
     * orderFields.
     */
    private static final int PAGE_SIZE = 10;

    private final OrderMvpView view;
    /**
     * queryGraph callbacks post through this handler so the view and the paging fields are touched
     * only on the main looper.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    // Paging state; read and written on the UI thread only.
    private String endCursor;
    /**
     * loadingPage is true from a request's start until its answer is handled on the UI thread;
     * hasNextPage and endCursor describe the last page handled.
     */
    private boolean hasNextPage, loadingPage;
    /**
     * Each fetch increments this; an answer whose number is no longer the latest is ignored.
     */
    private int requests;

    public OrderPresenter(OrderMvpView view) {
        this.view = view;
    }

    /** The first page; a later answer of an earlier request is dropped. */
    public void getOrders() {
        // A null cursor asks for the first page, and the counter bump in fetch orphans any chain
        // still running.
        fetch(null);
    }

    /** The page after the last one loaded; nothing (but the spinner stopped) when there is none or one is loading. */
    public void loadMore() {
        // A page with a next page starts the next fetch at once, so this check passes only after a
        // failed page left hasNextPage true from the page before.
        if (loadingPage || !hasNextPage) {
            view.onHideProgress();
            return;
        }
        fetch(endCursor);
    }

    private void fetch(String after) {
        // The number is captured by the callback; any later fetch raises requests, and this answer
        // is then dropped by the check on the UI thread.
        int request = ++requests;
        loadingPage = true;
        // The customer's access token scopes the query to that customer's orders.
        String token = UserHelper.getCurrentUser().getAccess_token();
        // PROCESSED_AT reversed gives newest first; after(null) gives the first page.
        Storefront.QueryRootQuery query = Storefront.query(Constants.directives, root -> root.customer(token, c -> c
                .orders(a -> a.first(PAGE_SIZE).after(after).sortKey(Storefront.OrderSortKeys.PROCESSED_AT).reverse(true), conn -> conn
                        .pageInfo(p -> p.hasNextPage().endCursor())
                        .edges(e -> e.cursor().node(OrderPresenter::orderFields)))));
        ShopifyClient.getGraphClient().queryGraph(query).enqueue(result -> {
            String error = error(result);
            // customer stays null both on an error and when the token matches no customer; the
            // UI-thread step reports the second case as an expired session.
            Storefront.Customer customer = error == null ? ((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getData().getCustomer() : null;
            // Orders are mapped on the callback thread so only the finished list crosses to the UI
            // thread.
            ArrayList<OrderData> orders = new ArrayList<>();
            if (customer != null)
                for (Storefront.OrderEdge edge : customer.getOrders().getEdges()) orders.add(order(edge.getNode()));
            main.post(() -> {
                // A superseded answer leaves loadingPage alone, because the newer request owns it.
                if (request != requests) return;
                loadingPage = false;
                if (customer == null) {
                    view.onFailure(error != null ? error : "Your session has expired. Please log in again.");
                    return;
                }
                Storefront.PageInfo pageInfo = customer.getOrders().getPageInfo();
                // Paging state is updated before the view hears of the page, so a loadMore called
                // from onResponse sees the new cursor.
                endCursor = pageInfo.getEndCursor();
                hasNextPage = Boolean.TRUE.equals(pageInfo.getHasNextPage());
                // isMore is true for any page that was requested with a cursor.
                view.onResponse(orders, after != null, hasNextPage);
                // The next page is requested straight away, so the view receives every page in
                // turn until hasNextPage is false or a page fails.
                if (hasNextPage) fetch(endCursor);
            });
            // The enqueue callback is a Kotlin function type, so it has to return Unit.
            return Unit.INSTANCE;
        });
    }

    /** The products of the order's lines, each with the ordered variant selected and the ordered quantity. */
    public void getProductsFromIds(OrderData orderData) {
        ArrayList<ProductData> lines = orderData.getProductDataArrayList();
        // An order with no lines is reported at once, without a network call.
        if (lines.isEmpty()) {
            view.onFailure("This order has no products to reorder.");
            return;
        }
        List<ID> ids = new ArrayList<>();
        // A line without a stored GraphQL id gets one encoded from its numeric product id; ids
        // keep line order because the loop below pairs nodes and lines by index.
        for (ProductData line : lines)
            ids.add(new ID(line.getOriginal_id().isEmpty() ? Constants.encodeString("Product", line.getProduct_id()) : line.getOriginal_id()));
        view.showProgress();
        // One nodes query fetches every line's product with the app's shared product fields.
        Storefront.QueryRootQuery query = Storefront.query(Constants.directives, root -> root.nodes(ids, n -> n.onProduct(Constants::productFields)));
        ShopifyClient.getGraphClient().queryGraph(query).enqueue(result -> {
            String error = error(result);
            ArrayList<ProductData> products = new ArrayList<>();
            if (error == null) {
                List<Storefront.Node> nodes = ((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getData().getNodes();
                // Node i is paired with line i; a null or non-product node fails the instanceof
                // test and is skipped.
                for (int i = 0; i < nodes.size() && i < lines.size(); i++) {
                    if (!(nodes.get(i) instanceof Storefront.Product)) continue;
                    ProductData product = Constants.parseSingleProduct((Storefront.Product) nodes.get(i), "");
                    // Products without variants are left out, since select starts from the first
                    // variant.
                    if (product.getVariantDataArrayList().isEmpty()) continue;
                    select(product, lines.get(i));
                    products.add(product);
                }
            }
            main.post(() -> {
                // The spinner is hidden before every outcome, the empty one included.
                view.onHideProgress();
                if (error != null)
                    view.onFailure(error);
                else if (products.isEmpty())
                    view.onFailure("The products of this order are no longer available.");
                else
                    view.onReorderProductsResponse(orderData, products);
            });
            return Unit.INSTANCE;
        });
    }

    /** Selects the line's variant (the first when it is gone), its prices and options, and the line's quantity. */
    private static void select(ProductData product, ProductData line) {
        // The stored variant id is decoded to the same form as the product's variant ids; with no
        // stored variant it is "" and the first variant stays selected.
        String wanted = line.getSelectVariant() == null ? "" : Constants.decodeString(line.getSelectVariant().getVariantId());
        VariantData variant = product.getVariantDataArrayList().get(0);
        for (VariantData v : product.getVariantDataArrayList())
            if (v.getVariantId().equals(wanted)) variant = v;
        product.setSelectVariant(variant);
        product.setProductQuantity(line.getProductQuantity());
        product.setOriginalPrice(variant.getPrice());
        // The compare-at price becomes the discount price, and the discount flag is set when it is
        // below the price, e.g. 8 against 10 gives true; both must parse as floats.
        product.setDiscountPrice(variant.getCompareAtPrice());
        product.setDiscount(Float.parseFloat(variant.getCompareAtPrice()) < Float.parseFloat(variant.getPrice()));
        // In each option header the variant names, exactly the option whose name equals the
        // variant's value is marked, and the header's other options are cleared.
        for (OptionHeader header : product.getOptionHeaderArrayList())
            for (SelectOptions chosen : variant.getSelectOptionsArrayList())
                if (chosen.getName().equals(header.getHeaderName()))
                    for (OptionData option : header.getOptionDataArrayList()) option.setSelected(option.getName().equals(chosen.getValue()));
    }

    /**
     * The fields order() reads; line items are limited to the first 250 and their images to 300 ×
     * 300 pixels.
     */
    private static void orderFields(Storefront.OrderQuery o) {
        o.name().processedAt().canceledAt().financialStatus().fulfillmentStatus()
                .subtotalPrice(m -> m.amount()).totalShippingPrice(m -> m.amount()).totalPrice(m -> m.amount())
                .shippingAddress(a -> a.formatted())
                .lineItems(a -> a.first(250), c -> c.edges(e -> e.node(l -> l.title().quantity().originalTotalPrice(m -> m.amount())
                        .variant(v -> v.title().image(i -> i.transformedSrc(t -> t.maxWidth(300).maxHeight(300))).product(p -> p.title())))));
    }

    /**
     * An order as the tab keeps it: status "Cancelled", "Completed" (fulfilled) or "Pending"; the
     * fulfilment status, or the payment status while nothing is fulfilled; the lines as products.
     */
    private static OrderData order(Storefront.Order o) {
        OrderData data = new OrderData();
        data.setOriginal_id(o.getId().toString());
        data.setOrder_id(o.getName());
        Date date;
        try {
            // A missing or unparsable timestamp falls back to the current time instead of failing
            // the whole page.
            date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(o.getProcessedAt());
        } catch (ParseException | NullPointerException e) {
            date = new Date();
        }
        // The date is shown in the device locale as day, short month name and year.
        data.setOrder_date(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(date));
        // String.valueOf turns a null status into "null", which counts as neither fulfilled nor
        // unfulfilled.
        String fulfillment = String.valueOf(o.getFulfillmentStatus());
        // Cancellation comes first: a cancelled order reads "Cancelled" even when it was
        // fulfilled.
        data.setOrder_status(o.getCanceledAt() != null ? "Cancelled" : fulfillment.equals("FULFILLED") ? "Completed" : "Pending");
        // While nothing is fulfilled the payment status is shown instead, e.g. "PAID".
        data.setFulfillment_status(fulfillment.equals("UNFULFILLED") ? String.valueOf(o.getFinancialStatus()) : fulfillment);
        data.setSubtotal_price(amount(o.getSubtotalPrice()));
        data.setShipping_price(amount(o.getTotalShippingPrice()));
        data.setTotal_price(amount(o.getTotalPrice()));
        // The formatted address lines are joined with newlines; no address gives "", which the
        // detail screen shows as "-".
        data.setShipping_address(o.getShippingAddress() == null ? "" : String.join("\n", o.getShippingAddress().getFormatted()));
        ArrayList<ProductData> lines = new ArrayList<>();
        for (Storefront.OrderLineItemEdge edge : o.getLineItems().getEdges()) {
            Storefront.OrderLineItem item = edge.getNode();
            ProductData line = new ProductData();
            line.setProduct_name(item.getTitle());
            line.setProductQuantity(String.valueOf(item.getQuantity()));
            // A missing or zero quantity divides by 1; e.g. a line total of 30 for quantity 3
            // gives 10.0 per unit.
            int quantity = item.getQuantity() == null || item.getQuantity() == 0 ? 1 : item.getQuantity();
            // A per-unit price is stored from the line total, and the detail screen multiplies it
            // back by the quantity.
            line.setDiscountPrice(String.valueOf(Double.parseDouble(amount(item.getOriginalTotalPrice())) / quantity));
            Storefront.ProductVariant v = item.getVariant();
            // A line whose variant is gone keeps only its name, quantity and price, with no ids,
            // image or variant.
            if (v != null) {
                line.setOriginal_id(v.getProduct().getId().toString());
                // Both the GraphQL id and its decoded form are kept: the reorder query sends the
                // former and select compares decoded variant ids.
                line.setProduct_id(Constants.decodeString(line.getOriginal_id()));
                if (v.getImage() != null) line.setProduct_image(v.getImage().getTransformedSrc());
                VariantData variant = new VariantData();
                variant.setOriginalId(v.getId().toString());
                variant.setVariantId(Constants.decodeString(variant.getOriginalId()));
                variant.setTitle(v.getTitle());
                line.setSelectVariant(variant);
            }
            lines.add(line);
        }
        data.setProductDataArrayList(lines);
        return data;
    }

    private static String amount(Storefront.MoneyV2 money) {
        // Missing money counts as "0", so callers that parse the amount never get null.
        return money == null || money.getAmount() == null ? "0" : money.getAmount();
    }

    /** The message for a failed call, or null when it answered without errors. */
    private static String error(GraphCallResult<Storefront.QueryRoot> result) {
        // Any non-success result becomes the connection message; a success carrying GraphQL errors
        // gives the server's formatted message.
        if (!(result instanceof GraphCallResult.Success))
            return "Unable to reach the store. Please check your internet connection.";
        if (((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getHasErrors())
            return ((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getFormattedErrorMessage();
        return null;
    }
}
