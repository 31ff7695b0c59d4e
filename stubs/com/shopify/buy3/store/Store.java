// Stand-in for the Storefront GraphQL client SDK: the shop behind it, answering each request from its catalogue and live state.
package com.shopify.buy3.store;

import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.Directive;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * A small Storefront shop. The catalogue (catalogue.json beside this class) is loaded into a graph of
 * maps shaped like Storefront objects (__typename, id, fields); each request's selection tree is
 * resolved against it: references by gid become objects, lists asked for edges/nodes become paged
 * connections (first/after/last/before, reverse, sortKey, query, filters), numbers asked for
 * sub-fields become MoneyV2 in the market's currency. Carts, customers, access tokens and orders are
 * live state kept in the same graph. Requests run one at a time on {@link #EXECUTOR}.
 */
public class Store {
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "storefront");
        t.setDaemon(true);
        return t;
    });
    /** When set, calls fail as if the shop could not be reached. */
    public static volatile boolean offline;
    private static Store instance;

    public static synchronized Store get() {
        if (instance == null) instance = new Store();
        return instance;
    }

    /** Drops all live state (carts, tokens, new customers, orders): the next call reloads the catalogue. */
    public static synchronized void reset() {
        instance = null;
    }

    /** A request's answer: data in GraphQL response shape, and top-level error messages. */
    public static class Answer {
        public final Map<String, Object> data = new LinkedHashMap<>();
        public final List<String> errors = new ArrayList<>();
    }

    /** A top-level GraphQL error. */
    static class StoreError extends RuntimeException {
        StoreError(String message) {
            super(message);
        }
    }

    private static final String GID = "gid://shopify/";
    private static final Object NONE = new Object();

    private final Map<String, Object> shop;
    private final Map<String, Map<String, Object>> nodes = new HashMap<>();
    private final Map<String, List<Object>> roots = new HashMap<>();
    private final Map<String, Map<String, Object>> discountCodes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<Map<String, Object>> customers = new ArrayList<>();
    private int sequence = 5000;
    private int orderNumber = 1000;
    private String domain = "";
    private String market;

    private Store() {
        Map<String, Object> cat;
        try (InputStream in = Store.class.getResourceAsStream("catalogue.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            cat = m(java(new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8))));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Storefront catalogue unreadable", e);
        }
        shop = m(cat.get("shop"));
        market = (String) shop.get("country");
        shop.put("metafields", metafields(shop.get("metafields")));
        for (Object o : l(cat.get("locations"))) {
            Map<String, Object> loc = m(o);
            Map<String, Object> node = node("Location", loc.get("id"));
            node.put("name", loc.get("name"));
            node.put("address", loc.get("address"));
            node.put("__pickUpTime", loc.get("pickUpTime"));
            add("locations", node);
        }
        for (Object o : l(cat.get("products"))) add("products", product(m(o)));
        for (Object o : l(cat.get("collections"))) {
            Map<String, Object> c = m(o);
            Map<String, Object> node = node("Collection", c.get("id"));
            copy(c, node, "handle", "title", "description");
            node.put("descriptionHtml", "<p>" + c.get("description") + "</p>");
            node.put("image", image(node.get("id") + "/image", c.get("image"), c.get("title")));
            // A collection's updatedAt is one fixed time in this stub, unlike Shopify, which
            // reports when the collection last changed.
            node.put("updatedAt", "2025-05-01T00:00:00Z");
            node.put("metafields", metafields(c.get("metafields")));
            List<Object> products = new ArrayList<>();
            for (Object p : l(c.get("products"))) {
                products.add(GID + "Product/" + p);
                l(nodes.get(GID + "Product/" + p).get("collections")).add(node.get("id"));
            }
            node.put("products", products);
            add("collections", node);
        }
        for (Object o : l(cat.get("pages"))) {
            Map<String, Object> p = m(o);
            Map<String, Object> node = node("Page", p.get("id"));
            copy(p, node, "handle", "title", "body");
            node.put("bodySummary", text((String) p.get("body")));
            node.put("createdAt", "2025-01-01T00:00:00Z");
            node.put("updatedAt", "2025-01-01T00:00:00Z");
            add("pages", node);
        }
        for (Object o : l(cat.get("blogs"))) {
            Map<String, Object> b = m(o);
            Map<String, Object> blog = node("Blog", b.get("id"));
            copy(b, blog, "handle", "title");
            List<Object> articles = new ArrayList<>();
            for (Object ao : l(b.get("articles"))) {
                Map<String, Object> a = m(ao);
                Map<String, Object> article = node("Article", a.get("id"));
                copy(a, article, "handle", "title", "contentHtml", "publishedAt", "tags");
                article.put("content", text((String) a.get("contentHtml")));
                article.put("excerpt", text((String) a.get("contentHtml")));
                article.put("image", image(article.get("id") + "/image", a.get("image"), a.get("title")));
                article.put("authorV2", map("name", a.get("author")));
                article.put("blog", blog.get("id"));
                article.put("__blog", b.get("handle"));
                articles.add(article.get("id"));
                add("articles", article);
            }
            blog.put("articles", articles);
            add("blogs", blog);
        }
        for (Object o : l(cat.get("metaobjects"))) {
            Map<String, Object> mo = m(o);
            Map<String, Object> node = node("Metaobject", mo.get("id"));
            copy(mo, node, "handle", "type", "updatedAt");
            List<Object> fields = new ArrayList<>();
            for (Object fo : l(mo.get("fields"))) fields.add(typed("MetaobjectField", m(fo)));
            node.put("fields", fields);
            add("metaobjects", node);
        }
        for (Object o : l(cat.get("discountCodes"))) discountCodes.put(((String) m(o).get("code")).toUpperCase(Locale.ROOT), m(o));
        for (Object o : l(cat.get("customers"))) {
            Map<String, Object> c = m(o);
            Map<String, Object> customer = customer(c);
            customer.put("__state", c.containsKey("state") ? c.get("state") : "enabled");
            customer.put("__activationToken", c.get("activationToken"));
            for (Object ao : l(c.get("addresses"))) l(customer.get("addresses")).add(address(m(ao), ((Number) m(ao).get("id")).intValue()));
            for (Object oo : l(c.get("orders"))) {
                Map<String, Object> od = m(oo);
                List<Object[]> lines = new ArrayList<>();
                for (Object lo : l(od.get("lines"))) {
                    lines.add(new Object[]{nodes.get(GID + "ProductVariant/" + l(lo).get(0)), num(l(lo).get(1)), Collections.emptyList()});
                }
                Map<String, Object> shipTo = null;
                for (Object a : l(customer.get("addresses"))) if (((String) m(a).get("id")).startsWith(GID + "MailingAddress/" + od.get("address") + "?")) shipTo = m(a);
                List<Object> attributes = new ArrayList<>();
                if (od.get("attributes") != null) for (Map.Entry<String, Object> e : m(od.get("attributes")).entrySet()) attributes.add(map("key", e.getKey(), "value", e.getValue()));
                Map<String, Object> order = order(((Number) od.get("id")).intValue(), ((Number) od.get("number")).intValue(), customer, lines, shipTo,
                        num(od.get("shipping")), (String) od.get("discountCode"), attributes, (String) od.get("processedAt"));
                copy(od, order, "financialStatus", "fulfillmentStatus", "canceledAt", "cancelReason");
            }
        }
    }

    // ------------------------------------------------------------------------------------------ catalogue

    private Map<String, Object> product(Map<String, Object> p) {
        int pid = num(p.get("id")).intValue();
        Map<String, Object> prod = node("Product", pid);
        copy(p, prod, "handle", "title", "vendor", "productType", "tags", "createdAt", "descriptionHtml");
        prod.put("description", text((String) p.get("descriptionHtml")));
        // Both updatedAt and publishedAt copy the catalogue's createdAt here, unlike Shopify,
        // which records each of these times separately.
        prod.put("updatedAt", p.get("createdAt"));
        prod.put("publishedAt", p.get("createdAt"));
        prod.put("__sales", p.get("sales"));
        List<Object> images = new ArrayList<>();
        List<Object> media = new ArrayList<>();
        for (Object name : l(p.get("images"))) {
            Map<String, Object> img = image(GID + "ProductImage/" + (pid * 10 + images.size() + 1), name, p.get("title"));
            images.add(img);
            Map<String, Object> mi = node("MediaImage", pid * 10 + media.size() + 1);
            mi.put("image", img);
            mi.put("mediaContentType", "IMAGE");
            media.add(mi);
        }
        if (p.get("video") != null) {
            Map<String, Object> video = node("Video", pid);
            video.put("mediaContentType", "VIDEO");
            video.put("previewImage", images.get(0));
            video.put("sources", new ArrayList<>(Collections.singletonList(
                    map("url", shop.get("imageBase") + "video/" + p.get("video"), "format", "mp4", "mimeType", "video/mp4"))));
            media.add(video);
        }
        prod.put("images", images);
        prod.put("media", media);
        prod.put("featuredImage", images.isEmpty() ? null : images.get(0));
        prod.put("metafields", metafields(p.get("metafields")));
        prod.put("collections", new ArrayList<>());

        Map<String, Object> opts = m(p.get("options"));
        if (opts.isEmpty()) opts = map("Title", Collections.singletonList("Default Title"));
        List<Object> options = new ArrayList<>();
        for (Map.Entry<String, Object> e : opts.entrySet()) {
            Map<String, Object> option = node("ProductOption", pid * 10 + options.size() + 1);
            option.put("name", e.getKey());
            option.put("values", new ArrayList<>(l(e.getValue())));
            options.add(option);
        }
        prod.put("options", options);
        List<List<String>> combos = new ArrayList<>();
        combos.add(new ArrayList<>());
        for (Object ov : opts.values()) {
            List<List<String>> next = new ArrayList<>();
            for (List<String> combo : combos) {
                for (Object v : l(ov)) {
                    List<String> c = new ArrayList<>(combo);
                    c.add((String) v);
                    next.add(c);
                }
            }
            combos = next;
        }
        List<String> names = new ArrayList<>(opts.keySet());
        Map<String, Object> stockOverrides = p.get("stockOverrides") == null ? Collections.emptyMap() : m(p.get("stockOverrides"));
        Map<String, Object> priceBy = p.get("priceBy") == null ? Collections.emptyMap() : m(p.get("priceBy"));
        List<Object> variants = new ArrayList<>();
        for (List<String> combo : combos) {
            Map<String, Object> v = node("ProductVariant", pid * 100 + variants.size() + 1);
            String title = String.join(" / ", combo);
            StringBuilder sku = new StringBuilder("DT-" + pid);
            List<Object> selected = new ArrayList<>();
            Object price = p.get("price");
            Object img = images.isEmpty() ? null : images.get(0);
            for (int i = 0; i < combo.size(); i++) {
                String value = combo.get(i);
                selected.add(map("name", names.get(i), "value", value));
                if (!value.equals("Default Title")) sku.append('-').append(value.replace(" ", "").toUpperCase(Locale.ROOT));
                if (priceBy.containsKey(value)) price = priceBy.get(value);
                int colour = l(opts.get(names.get(i))).indexOf(value);
                if (names.get(i).equals("Colour") && colour < images.size()) img = images.get(colour);
            }
            v.put("title", title);
            v.put("sku", sku.toString());
            v.put("price", price);
            v.put("compareAtPrice", p.get("compareAtPrice"));
            v.put("weight", p.get("weight"));
            v.put("weightUnit", "KILOGRAMS");
            v.put("requiresShipping", true);
            v.put("quantityAvailable", stockOverrides.containsKey(title) ? stockOverrides.get(title) : p.get("stock"));
            v.put("__continue", Boolean.TRUE.equals(p.get("continueSelling")));
            v.put("selectedOptions", selected);
            v.put("image", img);
            v.put("product", prod.get("id"));
            v.put("metafields", metafields(p.get("variantMetafields")));
            variants.add(v);
        }
        prod.put("variants", variants);
        return prod;
    }

    private Map<String, Object> image(String id, Object name, Object alt) {
        String url = shop.get("imageBase") + String.valueOf(name) + ".jpg";
        // Every image reports 1024 by 1024 whatever its file, unlike the Storefront API, which
        // gives each image's own width and height.
        return map("__typename", "Image", "id", id, "url", url, "src", url, "originalSrc", url, "altText", alt, "width", 1024, "height", 1024);
    }

    private List<Object> metafields(Object values) {
        List<Object> out = new ArrayList<>();
        if (values == null) return out;
        for (Map.Entry<String, Object> e : m(values).entrySet()) {
            String value = String.valueOf(e.getValue());
            int dot = e.getKey().indexOf('.');
            Map<String, Object> mf = node("Metafield", ++sequence);
            mf.put("namespace", e.getKey().substring(0, dot));
            mf.put("key", e.getKey().substring(dot + 1));
            mf.put("value", value);
            // The metafield's type is guessed from how its value looks: a whole number gives
            // number_integer, a leading bracket gives a collection reference list, and anything
            // else gives text. Shopify instead takes the type from the metafield's definition.
            mf.put("type", value.matches("-?\\d+") ? "number_integer" : value.startsWith("[") ? "list.collection_reference" : "single_line_text_field");
            mf.put("description", null);
            out.add(mf);
        }
        return out;
    }

    private Map<String, Object> customer(Map<String, Object> c) {
        Map<String, Object> customer = node("Customer", c.containsKey("id") ? c.get("id") : ++sequence);
        copy(c, customer, "email", "firstName", "lastName", "phone", "acceptsMarketing", "createdAt", "tags");
        customer.put("__password", c.get("password"));
        customer.put("updatedAt", customer.get("createdAt"));
        customer.put("addresses", new ArrayList<>());
        customer.put("orders", new ArrayList<>());
        names(customer);
        customers.add(customer);
        return customer;
    }

    private static void names(Map<String, Object> customer) {
        String name = (nz(customer.get("firstName")) + " " + nz(customer.get("lastName"))).trim();
        customer.put("displayName", name.isEmpty() ? customer.get("email") : name);
    }

    private Map<String, Object> address(Map<String, Object> in, int id) {
        Map<String, Object> a = map("__typename", "MailingAddress", "id", GID + "MailingAddress/" + id + "?model_name=CustomerAddress");
        copy(in, a, "address1", "address2", "city", "company", "country", "province", "zip", "firstName", "lastName", "phone");
        String code = countryCode(nz(in.get("country")));
        a.put("countryCodeV2", code);
        if (code != null && nz(in.get("country")).length() == 2) a.put("country", new Locale("", code).getDisplayCountry(Locale.ENGLISH));
        a.put("name", (nz(in.get("firstName")) + " " + nz(in.get("lastName"))).trim());
        List<String> formatted = new ArrayList<>();
        for (String line : new String[]{nz(a.get("address1")), nz(a.get("address2")),
                (nz(a.get("city")) + " " + nz(a.get("province")) + " " + nz(a.get("zip"))).trim().replaceAll(" +", " "), nz(a.get("country"))}) {
            if (!line.isEmpty()) formatted.add(line);
        }
        a.put("formatted", formatted);
        List<String> area = new ArrayList<>();
        for (Object part : new Object[]{a.get("city"), a.get("province"), a.get("country")}) if (!nz(part).isEmpty()) area.add(nz(part));
        a.put("formattedArea", String.join(", ", area));
        a.put("latitude", null);
        a.put("longitude", null);
        return a;
    }

    /** An order of the customer; lines are {variant map, quantity, attributes}. */
    private Map<String, Object> order(int id, int number, Map<String, Object> customer, List<Object[]> lines, Map<String, Object> shipTo,
                                      Number shipping, String code, List<Object> attributes, String processedAt) {
        orderNumber = Math.max(orderNumber, number);
        String key = UUID.nameUUIDFromBytes(("order" + id).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        Map<String, Object> order = map("__typename", "Order", "id", GID + "Order/" + id + "?key=" + key, "name", "#" + number,
                "orderNumber", number, "processedAt", processedAt, "email", customer == null ? null : customer.get("email"),
                "phone", customer == null ? null : customer.get("phone"), "currencyCode", shop.get("currency"), "__market", shop.get("country"),
                "financialStatus", "PENDING", "fulfillmentStatus", "UNFULFILLED", "canceledAt", null, "cancelReason", null,
                "__key", key, "shippingAddress", shipTo, "customAttributes", attributes);
        double subtotal = 0;
        List<Object> items = new ArrayList<>();
        for (Object[] line : lines) {
            Map<String, Object> v = m(line[0]);
            double total = num(v.get("price")).doubleValue() * num(line[1]).intValue();
            subtotal += total;
            items.add(map("__typename", "OrderLineItem", "title", nodes.get(v.get("product")).get("title"), "variant", v.get("id"),
                    "quantity", line[1], "currentQuantity", line[1], "originalTotalPrice", total, "discountedTotalPrice", total,
                    "customAttributes", line[2]));
        }
        double discount = code == null ? -1 : discount(code, subtotal);
        List<Object> applications = new ArrayList<>();
        if (discount >= 0) {
            Map<String, Object> dc = discountCodes.get(code.toUpperCase(Locale.ROOT));
            applications.add(map("__typename", "DiscountCodeApplication", "code", code, "applicable", true, "allocationMethod", "ACROSS",
                    "targetSelection", "ALL", "targetType", "LINE_ITEM", "value", dc != null && dc.containsKey("percentage")
                            ? map("__typename", "PricingPercentageValue", "percentage", num(dc.get("percentage")).doubleValue())
                            : dc == null ? discount : dc.get("amount")));
            for (Object item : items) {
                double share = num(m(item).get("originalTotalPrice")).doubleValue() / subtotal * discount;
                m(item).put("discountedTotalPrice", num(m(item).get("originalTotalPrice")).doubleValue() - share);
            }
        }
        order.put("lineItems", items);
        order.put("discountApplications", applications);
        order.put("subtotalPrice", subtotal);
        order.put("totalShippingPrice", shipping);
        // Tax is always zero in this stub, unlike Shopify, which adds tax according to the shop's
        // tax settings.
        order.put("totalTax", 0);
        order.put("totalPrice", subtotal - Math.max(discount, 0) + shipping.doubleValue());
        nodes.put(idKey((String) order.get("id")), order);
        if (customer != null) l(customer.get("orders")).add(order);
        return order;
    }

    /**
     * Turns a cart into an order of its buyer (the customer of the buyer identity, else the customer with
     * the buyer's email) and returns the order id, or null when the cart is unknown or empty. For
     * stand-ins of the checkout: a web checkout completing the cart.
     */
    public synchronized String createOrder(String cartId, String financialStatus) {
        Map<String, Object> cart = cart(cartId);
        if (cart == null || l(cart.get("lines")).isEmpty()) return null;
        Map<String, Object> buyer = m(cart.get("buyerIdentity"));
        List<Object[]> lines = new ArrayList<>();
        for (Object lo : l(cart.get("lines"))) lines.add(new Object[]{nodes.get(m(lo).get("merchandise")), m(lo).get("quantity"), m(lo).get("attributes")});
        List<Object> addresses = l(m(cart.get("delivery")).get("addresses"));
        Map<String, Object> shipTo = addresses.isEmpty() ? null : new HashMap<>(m(m(addresses.get(0)).get("address")));
        if (shipTo != null) shipTo.put("country", shipTo.get("countryCode"));
        String code = null;
        for (Object dc : l(cart.get("discountCodes"))) if (Boolean.TRUE.equals(m(dc).get("applicable"))) code = (String) m(dc).get("code");
        // Orders made from a cart are placed with zero shipping here, unlike a Shopify checkout,
        // which charges the price of the shipping rate the buyer picks.
        return place((String) buyer.get("customer"), (String) buyer.get("email"), lines, shipTo, code, 0, l(cart.get("attributes")), financialStatus);
    }

    /**
     * An order placed outside a cart (the order portal's in-app checkout): variant ids (number or gid) with
     * quantities, for the customer with this email, shipped to shipTo (address1, city, country, firstName, ...; or
     * null). Returns the order id, or null when no variant is known.
     */
    public synchronized String createOrder(String email, Map<String, Integer> variantQuantities, Map<String, Object> shipTo, String discountCode,
                                           double shipping, String financialStatus) {
        List<Object[]> lines = new ArrayList<>();
        for (Map.Entry<String, Integer> e : variantQuantities.entrySet()) {
            Map<String, Object> v = nodes.get(e.getKey().startsWith(GID) ? e.getKey() : GID + "ProductVariant/" + e.getKey());
            if (v != null) lines.add(new Object[]{v, e.getValue(), new ArrayList<>()});
        }
        return lines.isEmpty() ? null : place(null, email, lines, shipTo, discountCode, shipping, new ArrayList<>(), financialStatus);
    }

    /** The order number of an order that createOrder returned. */
    public synchronized int orderNumber(String orderId) {
        return num(nodes.get(idKey(orderId)).get("orderNumber")).intValue();
    }

    /** A variant's price (variant number or gid) in the shop's currency, or null when it is unknown. */
    public synchronized String variantPrice(String variantId) {
        Map<String, Object> v = nodes.get(variantId.startsWith(GID) ? variantId : GID + "ProductVariant/" + variantId);
        return v == null ? null : String.valueOf(num(v.get("price")).doubleValue());
    }

    /** Test code only: sets a variant's (number or gid) stored field, e.g. "price" or "quantityAvailable", as the shop's admin would. */
    public synchronized void setVariantField(String variantId, String field, Object value) {
        nodes.get(variantId.startsWith(GID) ? variantId : GID + "ProductVariant/" + variantId).put(field, value);
    }

    /** Records an order and takes its quantities off the stock. */
    private String place(String customerId, String email, List<Object[]> lines, Map<String, Object> shipTo, String code, double shipping,
                         List<Object> attributes, String financialStatus) {
        Map<String, Object> customer = customerId == null ? null : nodes.get(customerId);
        for (Map<String, Object> c : customers) if (customer == null && nz(c.get("email")).equalsIgnoreCase(nz(email))) customer = c;
        for (Object[] line : lines) m(line[0]).put("quantityAvailable", num(m(line[0]).get("quantityAvailable")).intValue() - num(line[1]).intValue());
        Map<String, Object> order = order(++sequence, orderNumber + 1, customer, lines, shipTo == null ? null : address(shipTo, ++sequence), shipping,
                code, new ArrayList<>(attributes), now(0));
        if (email != null) order.put("email", email);
        order.put("financialStatus", financialStatus);
        return (String) order.get("id");
    }

    // ------------------------------------------------------------------------------------------ requests

    public synchronized Answer execute(String shopDomain, boolean mutation, List<Directive> directives, Storefront.Selection selection) throws IOException {
        if (offline) throw new IOException("Unable to resolve host \"" + shopDomain + "\": no address associated with hostname");
        domain = shopDomain;
        market = (String) shop.get("country");
        for (Directive d : directives == null ? Collections.<Directive>emptyList() : directives) {
            Object country = d.getArguments().get("country");
            if (d.getName().equals("inContext") && country != null && m(shop.get("markets")).containsKey(country)) market = (String) country;
        }
        Answer answer = new Answer();
        Map<String, Object> root = map("__typename", mutation ? "Mutation" : "QueryRoot");
        for (Storefront.Field f : selection.fields.values()) {
            try {
                answer.data.put(f.name, field(root, f));
            } catch (StoreError e) {
                answer.errors.add(e.getMessage());
                answer.data.put(f.name, null);
            }
        }
        return answer;
    }

    private Object field(Map<String, Object> src, Storefront.Field f) {
        Object v = special((String) src.get("__typename"), src, f);
        return shape(v == NONE ? src.get(f.name) : v, f);
    }

    private Object shape(Object v, Storefront.Field f) {
        if (v instanceof String && f.selection != null && ((String) v).startsWith(GID)) v = nodes.get(idKey((String) v));
        if (v == null) return null;
        if (f.selection == null) {
            if (v instanceof List) return new ArrayList<>(l(v));
            if (v instanceof String && ((String) v).contains("{{day+")) return days((String) v);
            return v;
        }
        if (v instanceof Number) return money(((Number) v).doubleValue());
        if (v instanceof List) {
            if (f.selection.fields.containsKey("edges") || f.selection.fields.containsKey("nodes") || f.selection.fields.containsKey("pageInfo")) {
                return object(connection(l(v), f.args, f.selection), f.selection);
            }
            List<Object> out = new ArrayList<>();
            int first = f.args.get("first") == null ? Integer.MAX_VALUE : num(f.args.get("first")).intValue();
            for (Object item : l(v)) if (out.size() < first) out.add(shape(item, f));
            return out;
        }
        return object(m(v), f.selection);
    }

    private Map<String, Object> object(Map<String, Object> src, Storefront.Selection sel) {
        String outer = market;
        if (src.get("__market") != null) market = (String) src.get("__market");
        Map<String, Object> out = new LinkedHashMap<>();
        if (src.containsKey("__typename")) out.put("__typename", src.get("__typename"));
        if (src.containsKey("id")) out.put("id", src.get("id"));
        for (Storefront.Field f : sel.fields.values()) out.put(f.name, field(src, f));
        Storefront.Selection fragment = sel.fragments.get(src.get("__typename"));
        if (fragment != null) for (Storefront.Field f : fragment.fields.values()) out.put(f.name, field(src, f));
        market = outer;
        return out;
    }

    /** Fields whose answer is computed, or looked up from arguments; NONE for a plain field. */
    private Object special(String type, Map<String, Object> src, Storefront.Field f) {
        Map<String, Object> a = f.args;
        if (f.name.equals("metafield") && src.containsKey("metafields")) {
            for (Object mf : l(src.get("metafields"))) {
                if (m(mf).get("key").equals(a.get("key")) && Objects.equals(m(mf).get("namespace"), a.get("namespace"))) return mf;
            }
            return null;
        }
        if (f.name.equals("metafields") && a.containsKey("identifiers")) {
            List<Object> out = new ArrayList<>();
            for (Object ident : l(a.get("identifiers"))) {
                Object found = null;
                for (Object mf : l(src.get("metafields"))) {
                    if (m(mf).get("key").equals(m(ident).get("key")) && Objects.equals(m(mf).get("namespace"), m(ident).get("namespace"))) found = mf;
                }
                out.add(found);
            }
            return out;
        }
        switch (type + "." + f.name) {
            case "QueryRoot.node":
                return node((String) a.get("id"));
            case "QueryRoot.nodes": {
                List<Object> out = new ArrayList<>();
                for (Object id : l(a.get("ids"))) out.add(node((String) id));
                return out;
            }
            case "QueryRoot.product":
                return a.containsKey("id") ? typedNode((String) a.get("id"), "Product") : byHandle("products", a.get("handle"));
            case "QueryRoot.collection":
                return a.containsKey("id") ? typedNode((String) a.get("id"), "Collection") : byHandle("collections", a.get("handle"));
            case "QueryRoot.page":
                return a.containsKey("id") ? typedNode((String) a.get("id"), "Page") : byHandle("pages", a.get("handle"));
            case "QueryRoot.blog":
                return a.containsKey("id") ? typedNode((String) a.get("id"), "Blog") : byHandle("blogs", a.get("handle"));
            case "QueryRoot.metaobject": {
                if (a.containsKey("id")) return typedNode((String) a.get("id"), "Metaobject");
                for (Object mo : roots.get("metaobjects")) {
                    if (m(mo).get("handle").equals(m(a.get("handle")).get("handle")) && m(mo).get("type").equals(m(a.get("handle")).get("type"))) return mo;
                }
                return null;
            }
            case "QueryRoot.cart":
                return cart((String) a.get("id"));
            case "QueryRoot.customer":
                return nodes.get(tokens.get(a.get("customerAccessToken")));
            case "QueryRoot.products":
            case "QueryRoot.collections":
            case "QueryRoot.articles":
            case "QueryRoot.locations":
                return roots.get(f.name);
            case "QueryRoot.search": {
                List<Object> out = new ArrayList<>(roots.get("products"));
                out.addAll(roots.get("pages"));
                out.addAll(roots.get("articles"));
                return out;
            }
            case "QueryRoot.productRecommendations": {
                Map<String, Object> p = typedNode((String) a.get("productId"), "Product");
                if (p == null) return null;
                List<Object> out = new ArrayList<>();
                for (Object c : l(p.get("collections"))) {
                    // Recommendations here are the other products that share a collection with the
                    // given product, in collection order and without duplicates. Shopify instead
                    // computes them from its own recommendation data.
                    for (Object id : l(nodes.get(c).get("products"))) if (!id.equals(p.get("id")) && !out.contains(id)) out.add(id);
                }
                return out;
            }
            case "QueryRoot.shop":
                return shop();
            case "Mutation.cartCreate":
            case "Mutation.cartLinesAdd":
            case "Mutation.cartLinesUpdate":
            case "Mutation.cartLinesRemove":
            case "Mutation.cartBuyerIdentityUpdate":
            case "Mutation.cartDiscountCodesUpdate":
            case "Mutation.cartNoteUpdate":
                return cartMutation(f.name, a);
            case "Mutation.customerAccessTokenCreate":
            case "Mutation.customerAccessTokenDelete":
            case "Mutation.customerActivateByUrl":
            case "Mutation.customerUpdate":
            case "Mutation.customerAddressCreate":
                return customerMutation(f.name, a);
            case "Product.availableForSale":
                for (Object v : l(src.get("variants"))) if (available(m(v))) return true;
                return false;
            case "Product.totalInventory": {
                int total = 0;
                for (Object v : l(src.get("variants"))) total += num(m(v).get("quantityAvailable")).intValue();
                return total;
            }
            case "Product.priceRange":
            case "Product.compareAtPriceRange": {
                double min = Double.MAX_VALUE, max = 0;
                for (Object v : l(src.get("variants"))) {
                    Number n = num(m(v).get(f.name.equals("priceRange") ? "price" : "compareAtPrice"));
                    double d = n == null ? 0 : n.doubleValue();
                    min = Math.min(min, d);
                    max = Math.max(max, d);
                }
                return map("minVariantPrice", min, "maxVariantPrice", max);
            }
            case "Product.onlineStoreUrl":
                return "https://" + domain + "/products/" + src.get("handle");
            case "Collection.onlineStoreUrl":
                return "https://" + domain + "/collections/" + src.get("handle");
            case "Page.onlineStoreUrl":
                return "https://" + domain + "/pages/" + src.get("handle");
            case "Article.onlineStoreUrl":
                return "https://" + domain + "/blogs/" + src.get("__blog") + "/" + src.get("handle");
            case "ProductVariant.availableForSale":
                return available(src);
            case "ProductVariant.quantityAvailable":
                // A variant whose stock the shop does not expose to the storefront reads no quantity.
                return Boolean.TRUE.equals(src.get("__stockHidden")) ? null : src.get("quantityAvailable");
            case "ProductVariant.currentlyNotInStock":
                return Boolean.TRUE.equals(src.get("__continue")) && num(src.get("quantityAvailable")).intValue() <= 0;
            case "ProductVariant.storeAvailability": {
                List<Object> out = new ArrayList<>();
                int qty = Math.max(0, num(src.get("quantityAvailable")).intValue());
                for (Object loc : roots.get("locations")) {
                    // The first location gets the variant's whole stock and each later location
                    // gets half of it (for example, 7 gives 7, then 3, 3). Shopify instead reports
                    // each location's own inventory.
                    int here = out.isEmpty() ? qty : qty / 2;
                    out.add(map("available", here > 0, "quantityAvailable", here, "pickUpTime", m(loc).get("__pickUpTime"), "location", m(loc).get("id")));
                }
                return out;
            }
            case "Image.transformedSrc":
                // The transformed source only appends the size arguments as a query to the
                // original URL and serves the same 1024-pixel image. Shopify instead returns a URL
                // to a resized copy.
                return a.isEmpty() ? src.get("url") : src.get("url") + "?width=" + nz(a.get("maxWidth")) + "&height=" + nz(a.get("maxHeight"));
            case "Metaobject.field":
                for (Object fo : l(src.get("fields"))) if (m(fo).get("key").equals(a.get("key"))) return fo;
                return null;
            case "Order.statusUrl":
                return "https://" + domain + "/orders/" + src.get("__key");
            case "Customer.numberOfOrders":
                return String.valueOf(l(src.get("orders")).size());
            case "Customer.defaultAddress":
                return l(src.get("addresses")).isEmpty() ? null : l(src.get("addresses")).get(0);
            default:
                return NONE;
        }
    }

    private boolean available(Map<String, Object> variant) {
        return num(variant.get("quantityAvailable")).intValue() > 0 || Boolean.TRUE.equals(variant.get("__continue"));
    }

    private Map<String, Object> shop() {
        Map<String, Object> out = map("__typename", "Shop", "id", GID + "Shop/" + shop.get("id"));
        copy(shop, out, "name", "description", "moneyFormat");
        out.put("primaryDomain", map("host", domain, "url", "https://" + domain));
        out.put("paymentSettings", map("countryCode", shop.get("country"), "currencyCode", shop.get("currency")));
        out.put("metafields", shop.get("metafields"));
        return out;
    }

    // ------------------------------------------------------------------------------------------ lists

    /** A paged connection of the list, after the query, filters, sort key and reverse arguments. */
    private Map<String, Object> connection(List<Object> list, Map<String, Object> a, Storefront.Selection sel) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object o : list) {
            Object item = o instanceof String && ((String) o).startsWith(GID) ? nodes.get(idKey((String) o)) : o;
            if (item != null) items.add(m(item));
        }
        if (a.get("query") != null) items.removeIf(new QueryParser((String) a.get("query")).parse().negate());
        List<Map<String, Object>> unfiltered = new ArrayList<>(items);
        Object filters = a.containsKey("filters") ? a.get("filters") : a.get("productFilters");
        if (filters != null) items.removeIf(item -> !filtersMatch(item, l(filters)));
        String sortKey = (String) a.get("sortKey");
        Comparator<Map<String, Object>> order = sortKey == null ? null : comparator(sortKey);
        if (order != null) items.sort(order);
        if (Boolean.TRUE.equals(a.get("reverse"))) Collections.reverse(items);
        int start = a.get("after") == null ? 0 : cursor((String) a.get("after")) + 1;
        int end = a.get("before") == null ? items.size() : Math.min(items.size(), cursor((String) a.get("before")));
        int from = start, to = Math.max(start, end);
        if (a.get("first") != null) to = Math.min(to, from + num(a.get("first")).intValue());
        if (a.get("last") != null) from = Math.max(from, to - num(a.get("last")).intValue());
        List<Object> edges = new ArrayList<>();
        List<Object> page = new ArrayList<>();
        for (int i = from; i < to; i++) {
            edges.add(map("cursor", Base64.getEncoder().encodeToString(("cursor:" + i).getBytes(StandardCharsets.UTF_8)), "node", items.get(i)));
            page.add(items.get(i));
        }
        Map<String, Object> info = map("hasNextPage", to < end, "hasPreviousPage", from > 0,
                "startCursor", edges.isEmpty() ? null : m(edges.get(0)).get("cursor"), "endCursor", edges.isEmpty() ? null : m(edges.get(edges.size() - 1)).get("cursor"));
        Map<String, Object> out = map("edges", edges, "nodes", page, "pageInfo", info, "totalCount", items.size());
        if (sel.fields.containsKey("filters") || sel.fields.containsKey("productFilters")) {
            List<Object> facets = facets(unfiltered);
            out.put("filters", facets);
            out.put("productFilters", facets);
        }
        return out;
    }

    private static int cursor(String cursor) {
        try {
            return Integer.parseInt(new String(Base64.getDecoder().decode(cursor), StandardCharsets.UTF_8).substring("cursor:".length()));
        } catch (RuntimeException e) {
            throw new StoreError("Invalid cursor " + cursor);
        }
    }

    private Comparator<Map<String, Object>> comparator(String sortKey) {
        switch (sortKey) {
            case "TITLE":
                return Comparator.comparing(item -> nz(item.get("title")).toLowerCase(Locale.ROOT));
            case "PRICE":
                return Comparator.comparingDouble(item -> item.containsKey("variants") ? minPrice(item) : 0);
            case "TOTAL_PRICE":
                return Comparator.comparingDouble(item -> num(item.get("totalPrice")).doubleValue());
            case "BEST_SELLING":
                return Comparator.comparingInt(item -> -num(item.get("__sales")).intValue());
            case "CREATED":
            case "CREATED_AT":
                return Comparator.comparing(item -> nz(item.get("createdAt")));
            case "UPDATED_AT":
                return Comparator.comparing(item -> nz(item.get("updatedAt")));
            case "PUBLISHED_AT":
                return Comparator.comparing(item -> nz(item.get("publishedAt")));
            case "PROCESSED_AT":
                return Comparator.comparing(item -> nz(item.get("processedAt")));
            case "PRODUCT_TYPE":
                return Comparator.comparing(item -> nz(item.get("productType")));
            case "VENDOR":
                return Comparator.comparing(item -> nz(item.get("vendor")));
            case "ID":
                return Comparator.comparingLong(item -> Long.parseLong(idKey((String) item.get("id")).replaceAll(".*/", "")));
            default:
                return null;
        }
    }

    private double minPrice(Map<String, Object> product) {
        double min = Double.MAX_VALUE;
        for (Object v : l(product.get("variants"))) min = Math.min(min, num(m(v).get("price")).doubleValue());
        return min;
    }

    /** Each filter kind (and each option name) must match; values of one kind are alternatives. */
    private boolean filtersMatch(Map<String, Object> product, List<Object> filters) {
        Map<String, Boolean> kinds = new HashMap<>();
        for (Object fo : filters) {
            Map<String, Object> filter = m(fo);
            for (Map.Entry<String, Object> e : filter.entrySet()) {
                String kind = e.getKey().equals("variantOption") ? "option:" + m(e.getValue()).get("name") : e.getKey();
                kinds.put(kind, kinds.getOrDefault(kind, false) || filterMatches(product, e.getKey(), e.getValue()));
            }
        }
        return !kinds.containsValue(false);
    }

    private boolean filterMatches(Map<String, Object> p, String kind, Object value) {
        switch (kind) {
            case "available":
                return value.equals(special("Product", p, plain("availableForSale")));
            case "price": {
                double rate = rate();
                for (Object v : l(p.get("variants"))) {
                    double price = num(m(v).get("price")).doubleValue() * rate;
                    Number min = num(m(value).get("min")), max = num(m(value).get("max"));
                    if ((min == null || price >= min.doubleValue()) && (max == null || price <= max.doubleValue())) return true;
                }
                return false;
            }
            case "productType":
                return nz(p.get("productType")).equalsIgnoreCase(nz(value));
            case "productVendor":
                return nz(p.get("vendor")).equalsIgnoreCase(nz(value));
            case "tag":
                for (Object t : l(p.get("tags"))) if (nz(t).equalsIgnoreCase(nz(value))) return true;
                return false;
            case "variantOption":
                return hasOption(p, nz(m(value).get("name")), nz(m(value).get("value")));
            case "productMetafield":
                for (Object mf : l(p.get("metafields"))) {
                    if (m(mf).get("namespace").equals(m(value).get("namespace")) && m(mf).get("key").equals(m(value).get("key"))
                            && m(mf).get("value").equals(m(value).get("value"))) return true;
                }
                return false;
            default:
                return true;
        }
    }

    private boolean hasOption(Map<String, Object> p, String name, String value) {
        for (Object v : l(p.get("variants"))) {
            for (Object so : l(m(v).get("selectedOptions"))) {
                if (nz(m(so).get("name")).equalsIgnoreCase(name) && nz(m(so).get("value")).equalsIgnoreCase(value)) return true;
            }
        }
        return false;
    }

    /** The filters a product list offers: availability, price, type, vendor, tags and each option. */
    private List<Object> facets(List<Map<String, Object>> items) {
        Map<String, Map<String, Object>> facets = new LinkedHashMap<>();
        double max = 0;
        for (Map<String, Object> p : items) {
            if (!p.containsKey("variants")) continue;
            boolean available = (Boolean) special("Product", p, plain("availableForSale"));
            facet(facets, "filter.v.availability", "Availability", available ? "In stock" : "Out of stock", "available", available);
            facet(facets, "filter.p.product_type", "Product type", p.get("productType"), "productType", p.get("productType"));
            facet(facets, "filter.p.vendor", "Brand", p.get("vendor"), "productVendor", p.get("vendor"));
            for (Object t : l(p.get("tags"))) facet(facets, "filter.p.tag", "Tags", t, "tag", t);
            for (Object o : l(p.get("options"))) {
                String name = (String) m(o).get("name");
                for (Object value : l(m(o).get("values"))) {
                    if (!name.equals("Title")) facet(facets, "filter.v.option." + name.toLowerCase(Locale.ROOT), name, value, "variantOption", map("name", name, "value", value));
                }
            }
            max = Math.max(max, minPrice(p) == Double.MAX_VALUE ? 0 : maxPrice(p) * rate());
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> facet : facets.values()) {
            out.add(map("id", facet.get("id"), "label", facet.get("label"), "type", "LIST", "values", new ArrayList<>(m(facet.get("values")).values())));
        }
        if (!out.isEmpty()) {
            String input = new JSONObject(map("price", new JSONObject(map("min", 0, "max", Math.ceil(max))))).toString();
            out.add(1, map("id", "filter.v.price", "label", "Price", "type", "PRICE_RANGE",
                    "values", list(map("id", "filter.v.price", "label", "Price", "count", 0, "input", input))));
        }
        return out;
    }

    private double maxPrice(Map<String, Object> product) {
        double max = 0;
        for (Object v : l(product.get("variants"))) max = Math.max(max, num(m(v).get("price")).doubleValue());
        return max;
    }

    private static void facet(Map<String, Map<String, Object>> facets, String id, String label, Object value, String kind, Object input) {
        if (nz(value).isEmpty()) return;
        Map<String, Object> facet = facets.computeIfAbsent(id, k -> map("id", id, "label", label, "values", new LinkedHashMap<>()));
        String valueId = id + "." + nz(value).toLowerCase(Locale.ROOT).replace(' ', '-');
        Map<String, Object> v = m(m(facet.get("values")).computeIfAbsent(valueId, k -> map("id", valueId, "label", value, "count", 0,
                "input", new JSONObject(map(kind, input instanceof Map ? new JSONObject(m(input)) : input)).toString())));
        v.put("count", num(v.get("count")).intValue() + 1);
    }

    /**
     * Search syntax of the products query: terms joined by AND (or space), OR and parentheses, NOT or
     * a leading "-"; field:value (tag, vendor, product_type, title, handle, sku, variants.price with
     * >, >=, <, <=, available_for_sale), name=value for a variant option, and bare words matched anywhere.
     */
    private class QueryParser {
        private final List<String> tokens = new ArrayList<>();
        private int pos;

        QueryParser(String query) {
            Matcher t = Pattern.compile("\\(|\\)|[^\\s()\"]*\"[^\"]*\"|[^\\s()]+").matcher(query);
            while (t.find()) tokens.add(t.group());
        }

        Predicate<Map<String, Object>> parse() {
            Predicate<Map<String, Object>> p = or();
            return p == null ? item -> true : p;
        }

        private Predicate<Map<String, Object>> or() {
            Predicate<Map<String, Object>> p = and();
            while (pos < tokens.size() && tokens.get(pos).equals("OR")) {
                pos++;
                Predicate<Map<String, Object>> q = and();
                if (q != null) p = p == null ? q : p.or(q);
            }
            return p;
        }

        private Predicate<Map<String, Object>> and() {
            Predicate<Map<String, Object>> p = null;
            while (pos < tokens.size() && !tokens.get(pos).equals(")") && !tokens.get(pos).equals("OR")) {
                if (tokens.get(pos).equals("AND")) {
                    pos++;
                    continue;
                }
                Predicate<Map<String, Object>> q = unary();
                if (q != null) p = p == null ? q : p.and(q);
            }
            return p;
        }

        private Predicate<Map<String, Object>> unary() {
            String token = tokens.get(pos++);
            if (token.equals("NOT")) {
                Predicate<Map<String, Object>> q = pos < tokens.size() ? unary() : null;
                return q == null ? null : q.negate();
            }
            if (token.equals("(")) {
                Predicate<Map<String, Object>> q = or();
                if (pos < tokens.size() && tokens.get(pos).equals(")")) pos++;
                return q;
            }
            if (token.startsWith("-") && token.length() > 1) return term(token.substring(1)).negate();
            return term(token);
        }

        private Predicate<Map<String, Object>> term(String token) {
            Matcher fv = Pattern.compile("([\\w.]+):(.*)").matcher(token);
            if (fv.matches()) {
                String field = fv.group(1);
                String value = fv.group(2).replace("\"", "");
                if (field.equals("variants.price")) {
                    Matcher cmp = Pattern.compile("(>=|<=|>|<)?(-?[\\d.]+)").matcher(value);
                    if (!cmp.matches()) return item -> false;
                    String op = cmp.group(1) == null ? "" : cmp.group(1);
                    double limit = Double.parseDouble(cmp.group(2)) / rate();
                    return item -> {
                        for (Object v : l(item.get("variants"))) {
                            double price = num(m(v).get("price")).doubleValue();
                            if (op.equals(">=") ? price >= limit : op.equals("<=") ? price <= limit : op.equals(">") ? price > limit
                                    : op.equals("<") ? price < limit : price == limit) return true;
                        }
                        return false;
                    };
                }
                if (field.equals("available_for_sale")) {
                    return item -> String.valueOf(special("Product", item, plain("availableForSale"))).equals(value);
                }
                if (field.equals("sku")) {
                    return item -> {
                        for (Object v : l(item.get("variants"))) if (nz(m(v).get("sku")).equalsIgnoreCase(value)) return true;
                        return false;
                    };
                }
                String key = field.equals("tag") ? "tags" : field.equals("product_type") ? "productType" : field;
                return item -> contains(item.get(key), value.replace("*", ""));
            }
            int eq = token.indexOf('=');
            if (eq > 0) return item -> hasOption(item, token.substring(0, eq), token.substring(eq + 1).replace("\"", ""));
            String word = token.replace("\"", "").replace("*", "");
            return item -> {
                for (String key : new String[]{"title", "handle", "vendor", "productType", "tags", "description", "body", "content", "name"}) {
                    if (contains(item.get(key), word)) return true;
                }
                return false;
            };
        }

        private boolean contains(Object value, String word) {
            if (value instanceof List) {
                for (Object o : l(value)) if (nz(o).equalsIgnoreCase(word)) return true;
                return false;
            }
            return nz(value).toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT));
        }
    }

    /** A field with no arguments and no sub-selection, for reusing the computed fields internally. */
    private static Storefront.Field plain(String name) {
        return new Storefront.Field(name, Collections.emptyMap(), null);
    }

    // ------------------------------------------------------------------------------------------ carts

    private Map<String, Object> cartMutation(String name, Map<String, Object> a) {
        List<Object> errors = new ArrayList<>();
        List<Object> warnings = new ArrayList<>();
        Map<String, Object> payload = map("cart", null, "userErrors", errors, "warnings", warnings);
        if (name.equals("cartCreate")) {
            Map<String, Object> input = a.get("input") == null ? new HashMap<>() : m(a.get("input"));
            String token = "c1-" + UUID.randomUUID().toString().replace("-", "");
            String key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            Map<String, Object> cart = map("__typename", "Cart", "id", GID + "Cart/" + token + "?key=" + key, "__key", key,
                    "checkoutUrl", "https://" + domain + "/cart/c/" + token + "?key=" + key, "createdAt", now(0), "note", null,
                    "attributes", new ArrayList<>(), "lines", new ArrayList<>(), "discountCodes", new ArrayList<>(),
                    "buyerIdentity", map("email", null, "phone", null, "countryCode", market, "customer", null),
                    "delivery", map("addresses", new ArrayList<>()), "__market", market);
            addLines(cart, input.get("lines") == null ? Collections.emptyList() : l(input.get("lines")), errors, warnings, "input");
            if (input.get("buyerIdentity") != null) buyerIdentity(cart, m(input.get("buyerIdentity")), errors, "input");
            if (!errors.isEmpty()) return payload;
            if (input.get("attributes") != null) for (Object at : l(input.get("attributes"))) l(cart.get("attributes")).add(m(at));
            if (input.get("discountCodes") != null) discountCodes(cart, l(input.get("discountCodes")));
            cart.put("note", input.get("note"));
            nodes.put(idKey((String) cart.get("id")), cart);
            payload.put("cart", recompute(cart));
            return payload;
        }
        Map<String, Object> cart = cart((String) a.get("cartId"));
        if (cart == null) {
            errors.add(map("code", "INVALID", "field", list("cartId"), "message", "The specified cart does not exist."));
            return payload;
        }
        List<Object> lines = l(cart.get("lines"));
        switch (name) {
            case "cartLinesAdd":
                addLines(cart, l(a.get("lines")), errors, warnings, null);
                break;
            case "cartLinesUpdate": {
                List<Object> updates = l(a.get("lines"));
                for (int i = 0; i < updates.size(); i++) {
                    Map<String, Object> u = m(updates.get(i));
                    Map<String, Object> line = line(cart, (String) u.get("id"));
                    if (line == null) {
                        errors.add(map("code", "INVALID", "field", list("lines", String.valueOf(i), "id"),
                                "message", "The merchandise line with id " + u.get("id") + " does not exist."));
                        continue;
                    }
                    if (u.get("merchandiseId") != null) {
                        Map<String, Object> v = typedNode((String) u.get("merchandiseId"), "ProductVariant");
                        if (v == null) {
                            errors.add(map("code", "INVALID", "field", list("lines", String.valueOf(i), "merchandiseId"),
                                    "message", "The merchandise with id " + u.get("merchandiseId") + " does not exist."));
                            continue;
                        }
                        line.put("merchandise", v.get("id"));
                    }
                    if (u.get("attributes") != null) line.put("attributes", u.get("attributes"));
                    if (u.get("quantity") != null) line.put("quantity", stock(line, num(u.get("quantity")).intValue(), warnings));
                }
                lines.removeIf(line -> num(m(line).get("quantity")).intValue() <= 0);
                break;
            }
            case "cartLinesRemove":
                for (Object id : l(a.get("lineIds"))) {
                    Map<String, Object> line = line(cart, (String) id);
                    if (line == null) {
                        errors.add(map("code", "INVALID", "field", list("lineIds"), "message", "The merchandise line with id " + id + " does not exist."));
                    } else {
                        lines.remove(line);
                    }
                }
                break;
            case "cartBuyerIdentityUpdate":
                buyerIdentity(cart, m(a.get("buyerIdentity")), errors, "buyerIdentity");
                break;
            case "cartDiscountCodesUpdate":
                discountCodes(cart, a.get("discountCodes") == null ? Collections.emptyList() : l(a.get("discountCodes")));
                break;
            default:
                cart.put("note", a.get("note"));
        }
        payload.put("cart", recompute(cart));
        return payload;
    }

    private void addLines(Map<String, Object> cart, List<Object> inputs, List<Object> errors, List<Object> warnings, String prefix) {
        List<Object[]> valid = new ArrayList<>();
        for (int i = 0; i < inputs.size(); i++) {
            Map<String, Object> in = m(inputs.get(i));
            Map<String, Object> v = typedNode((String) in.get("merchandiseId"), "ProductVariant");
            List<Object> field = prefix == null ? list("lines", String.valueOf(i), "merchandiseId") : list(prefix, "lines", String.valueOf(i), "merchandiseId");
            int quantity = in.get("quantity") == null ? 1 : num(in.get("quantity")).intValue();
            if (v == null) {
                errors.add(map("code", "INVALID", "field", field, "message", "The merchandise with id " + in.get("merchandiseId") + " does not exist."));
            } else if (quantity <= 0) {
                errors.add(map("code", "INVALID", "field", field.subList(0, field.size() - 1), "message", "The quantity must be greater than 0."));
            } else {
                valid.add(new Object[]{v, quantity, in.get("attributes") == null ? new ArrayList<>() : in.get("attributes")});
            }
        }
        if (!errors.isEmpty()) return;
        for (Object[] add : valid) {
            Map<String, Object> v = m(add[0]);
            Map<String, Object> line = null;
            for (Object lo : l(cart.get("lines"))) {
                if (m(lo).get("merchandise").equals(v.get("id")) && m(lo).get("attributes").equals(add[2])) line = m(lo);
            }
            if (line == null) {
                String lineId = GID + "CartLine/" + UUID.randomUUID() + "?cart=" + idKey((String) cart.get("id")).substring((GID + "Cart/").length());
                line = map("__typename", "CartLine", "id", lineId, "merchandise", v.get("id"), "quantity", 0, "attributes", add[2]);
                l(cart.get("lines")).add(0, line); // the newest line first, as carts list them
            }
            line.put("quantity", stock(line, num(line.get("quantity")).intValue() + (Integer) add[1], warnings));
        }
        l(cart.get("lines")).removeIf(line -> num(m(line).get("quantity")).intValue() <= 0);
    }

    /** The quantity a line can have, at most the stock of a variant that is not sold beyond it (with a warning). */
    private int stock(Map<String, Object> line, int wanted, List<Object> warnings) {
        Map<String, Object> v = nodes.get(line.get("merchandise"));
        int stock = num(v.get("quantityAvailable")).intValue();
        if (Boolean.TRUE.equals(v.get("__continue")) || wanted <= stock) return wanted;
        String product = (String) nodes.get(v.get("product")).get("title");
        warnings.add(stock <= 0
                ? map("code", "MERCHANDISE_OUT_OF_STOCK", "message", "The product '" + product + "' is already sold out.", "target", line.get("id"))
                : map("code", "MERCHANDISE_NOT_ENOUGH_STOCK", "message", "Only " + stock + " items were added to your cart due to availability.", "target", line.get("id")));
        return Math.max(stock, 0);
    }

    private void buyerIdentity(Map<String, Object> cart, Map<String, Object> in, List<Object> errors, String prefix) {
        Map<String, Object> buyer = m(cart.get("buyerIdentity"));
        String email = (String) in.get("email");
        String phone = (String) in.get("phone");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.add(map("code", "INVALID", "field", list(prefix, "email"), "message", "Email is invalid"));
        }
        if (phone != null && !phone.isEmpty() && !phone.replaceAll("[\\s()-]", "").matches("\\+?\\d{7,15}")) {
            errors.add(map("code", "INVALID", "field", list(prefix, "phone"), "message", "Phone is invalid"));
        }
        Map<String, Object> customer = null;
        if (in.get("customerAccessToken") != null) {
            customer = nodes.get(tokens.get(in.get("customerAccessToken")));
            if (customer == null) errors.add(map("code", "INVALID", "field", list(prefix, "customerAccessToken"), "message", "Customer access token is invalid"));
        }
        if (!errors.isEmpty()) return;
        if (customer != null) {
            buyer.put("customer", customer.get("id"));
            buyer.put("email", customer.get("email"));
            buyer.put("phone", customer.get("phone"));
        }
        if (in.containsKey("email")) buyer.put("email", email);
        if (in.containsKey("phone")) buyer.put("phone", phone);
        Object country = in.get("countryCode");
        if (country != null && m(shop.get("markets")).containsKey(country)) {
            buyer.put("countryCode", country);
            cart.put("__market", country);
        }
        if (in.get("deliveryAddressPreferences") != null) {
            List<Object> addresses = new ArrayList<>();
            for (Object pref : l(in.get("deliveryAddressPreferences"))) {
                Map<String, Object> da = m(m(pref).get("deliveryAddress"));
                Map<String, Object> a = address(da, ++sequence);
                Map<String, Object> address = map("__typename", "CartDeliveryAddress", "countryCode", a.get("countryCodeV2"),
                        "provinceCode", da.get("province"), "formatted", a.get("formatted"), "name", a.get("name"));
                copy(da, address, "address1", "address2", "city", "company", "zip", "firstName", "lastName", "phone");
                addresses.add(map("id", GID + "CartSelectableAddress/" + sequence, "selected", addresses.isEmpty(), "oneTimeUse", false, "address", address));
            }
            m(cart.get("delivery")).put("addresses", addresses);
        }
    }

    private void discountCodes(Map<String, Object> cart, List<Object> codes) {
        List<Object> out = new ArrayList<>();
        for (Object code : codes) if (!nz(code).trim().isEmpty()) out.add(map("code", nz(code).trim(), "applicable", false));
        cart.put("discountCodes", out);
    }

    /**
     * The discount a code gives on a subtotal, or -1 when the code is unknown, ended or its minimum is not met.
     * Codes the catalogue lacks (issued later, e.g. by a loyalty redeem) are the order portal stand-in's.
     */
    private double discount(String code, double subtotal) {
        Map<String, Object> dc = discountCodes.get(code.toUpperCase(Locale.ROOT));
        if (dc == null) return StandInServer.discountOn(code, subtotal);
        if (subtotal <= 0 || (dc.get("minimumSubtotal") != null && subtotal < num(dc.get("minimumSubtotal")).doubleValue())
                || (dc.get("endsAt") != null && now(0).compareTo((String) dc.get("endsAt")) > 0)) return -1;
        return dc.get("percentage") != null ? subtotal * num(dc.get("percentage")).doubleValue() / 100 : Math.min(subtotal, num(dc.get("amount")).doubleValue());
    }

    /** Recomputes code applicability, totals and the quantity of the cart. */
    private Map<String, Object> recompute(Map<String, Object> cart) {
        double subtotal = 0;
        int quantity = 0;
        for (Object lo : l(cart.get("lines"))) {
            Map<String, Object> line = m(lo);
            Map<String, Object> v = nodes.get(line.get("merchandise"));
            int q = num(line.get("quantity")).intValue();
            subtotal += num(v.get("price")).doubleValue() * q;
            quantity += q;
        }
        double discount = 0;
        for (Object dco : l(cart.get("discountCodes"))) {
            double d = discount((String) m(dco).get("code"), subtotal - discount);
            m(dco).put("applicable", d >= 0);
            discount += Math.max(d, 0);
        }
        // The cart's tax amount is always zero and the checkout charge equals the discounted
        // total, unlike Shopify, where tax can add to what the checkout charges.
        cart.put("cost", map("subtotalAmount", subtotal, "totalAmount", subtotal - discount, "checkoutChargeAmount", subtotal - discount, "totalTaxAmount", 0));
        cart.put("totalQuantity", quantity);
        cart.put("updatedAt", now(0));
        return cart;
    }

    private Map<String, Object> cart(String id) {
        Map<String, Object> cart = typedNode(id, "Cart");
        String gid = gid(id);
        int q = gid.indexOf("?key=");
        if (cart != null && q > 0 && !gid.substring(q + 5).split("&")[0].equals(cart.get("__key"))) return null;
        return cart;
    }

    private Map<String, Object> line(Map<String, Object> cart, String id) {
        for (Object lo : l(cart.get("lines"))) if (idKey((String) m(lo).get("id")).equals(idKey(gid(id)))) return m(lo);
        return null;
    }

    // ------------------------------------------------------------------------------------------ customers

    private Map<String, Object> customerMutation(String name, Map<String, Object> a) {
        List<Object> errors = new ArrayList<>();
        Map<String, Object> payload = map("customer", null, "customerAccessToken", null, "customerUserErrors", errors, "userErrors", errors);
        Map<String, Object> customer = a.get("customerAccessToken") == null ? null : nodes.get(tokens.get(a.get("customerAccessToken")));
        switch (name) {
            case "customerAccessTokenCreate": {
                Map<String, Object> in = m(a.get("input"));
                for (Map<String, Object> c : customers) {
                    if (nz(c.get("email")).equalsIgnoreCase(nz(in.get("email"))) && c.get("__password") != null && c.get("__password").equals(in.get("password"))) customer = c;
                }
                if (customer == null) {
                    errors.add(map("code", "UNIDENTIFIED_CUSTOMER", "field", list("input"), "message", "Unidentified customer"));
                } else if (!"enabled".equals(customer.get("__state"))) {
                    errors.add(map("code", "CUSTOMER_DISABLED", "field", list("input"), "message", "Customer account is disabled"));
                } else {
                    payload.put("customerAccessToken", token(customer));
                }
                return payload;
            }
            case "customerAccessTokenDelete": {
                String token = (String) a.get("customerAccessToken");
                List<Object> userErrors = new ArrayList<>();
                if (tokens.remove(token) == null) {
                    userErrors.add(map("field", null, "message", "access token does not exist"));
                    return map("deletedAccessToken", null, "deletedCustomerAccessTokenId", null, "userErrors", userErrors);
                }
                return map("deletedAccessToken", token, "deletedCustomerAccessTokenId", GID + "CustomerAccessToken/" + Math.abs(token.hashCode()), "userErrors", userErrors);
            }
            case "customerActivateByUrl": {
                Matcher url = Pattern.compile(".*/account/activate/(\\d+)/([^/?#]+).*").matcher(nz(a.get("activationUrl")));
                customer = url.matches() ? nodes.get(GID + "Customer/" + url.group(1)) : null;
                if (customer == null || !url.group(2).equals(customer.get("__activationToken"))) {
                    errors.add(map("code", "INVALID", "field", list("activationUrl"), "message", "Activation url is invalid"));
                } else if ("enabled".equals(customer.get("__state"))) {
                    errors.add(map("code", "ALREADY_ENABLED", "field", list("activationUrl"), "message", "Customer account is already enabled"));
                } else if (password(a.get("password"), "password", errors)) {
                    customer.put("__password", a.get("password"));
                    customer.put("__state", "enabled");
                    payload.put("customer", customer);
                    payload.put("customerAccessToken", token(customer));
                }
                return payload;
            }
            default:
                break;
        }
        if (customer == null) {
            errors.add(map("code", "TOKEN_INVALID", "field", list("customerAccessToken"), "message", "Customer access token is invalid"));
            return payload;
        }
        if (name.equals("customerUpdate")) {
            Map<String, Object> in = m(a.get("customer"));
            contact(customer, in, errors, "customer");
            if (in.get("password") != null) password(in.get("password"), "customer", errors);
            if (!errors.isEmpty()) return payload;
            for (String k : new String[]{"firstName", "lastName", "email", "phone", "acceptsMarketing"}) if (in.containsKey(k)) customer.put(k, in.get(k));
            names(customer);
            customer.put("updatedAt", now(0));
            if (in.get("password") != null) {
                customer.put("__password", in.get("password"));
                Object id = customer.get("id");
                tokens.values().removeIf(id::equals);
                payload.put("customerAccessToken", token(customer));
            }
            payload.put("customer", customer);
        } else {
            Map<String, Object> in = m(a.get("address"));
            // The country may be left blank (the app's own new-address form has no country field).
            for (String k : new String[]{"address1", "city"}) {
                if (nz(in.get(k)).trim().isEmpty()) {
                    errors.add(map("code", "BLANK", "field", list("address", k), "message", Character.toUpperCase(k.charAt(0)) + k.substring(1) + " can't be blank"));
                }
            }
            if (errors.isEmpty()) {
                Map<String, Object> address = address(in, ++sequence);
                l(customer.get("addresses")).add(address);
                payload.put("customerAddress", address);
            }
        }
        return payload;
    }

    /** Checks a customer's new email and phone: well formed and not another customer's. */
    private void contact(Map<String, Object> self, Map<String, Object> in, List<Object> errors, String prefix) {
        String email = (String) in.get("email");
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.add(map("code", "INVALID", "field", list(prefix, "email"), "message", "Email is invalid"));
        }
        String phone = (String) in.get("phone");
        if (phone != null && !phone.isEmpty() && !phone.replaceAll("[\\s()-]", "").matches("\\+?\\d{7,15}")) {
            errors.add(map("code", "INVALID", "field", list(prefix, "phone"), "message", "Phone is invalid"));
        }
        for (Map<String, Object> c : customers) {
            if (c == self) continue;
            if (email != null && nz(c.get("email")).equalsIgnoreCase(email)) {
                errors.add(map("code", "TAKEN", "field", list(prefix, "email"), "message", "Email has already been taken"));
            }
            if (phone != null && !phone.isEmpty() && phone.equals(c.get("phone"))) {
                errors.add(map("code", "TAKEN", "field", list(prefix, "phone"), "message", "Phone has already been taken"));
            }
        }
    }

    private static boolean password(Object password, String prefix, List<Object> errors) {
        if (nz(password).length() >= 5) return true;
        errors.add(map("code", "TOO_SHORT", "field", list(prefix, "password"), "message", "Password is too short (minimum is 5 characters)"));
        return false;
    }

    private Map<String, Object> token(Map<String, Object> customer) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, (String) customer.get("id"));
        return map("accessToken", token, "expiresAt", now(30));
    }

    // ------------------------------------------------------------------------------------------ helpers

    private Map<String, Object> node(String type, Object id) {
        Map<String, Object> node = map("__typename", type, "id", GID + type + "/" + id);
        nodes.put((String) node.get("id"), node);
        return node;
    }

    private Map<String, Object> typed(String type, Map<String, Object> src) {
        Map<String, Object> out = new LinkedHashMap<>(src);
        out.put("__typename", type);
        return out;
    }

    private void add(String root, Map<String, Object> node) {
        roots.computeIfAbsent(root, k -> new ArrayList<>()).add(node);
    }

    private Map<String, Object> byHandle(String root, Object handle) {
        for (Object o : roots.get(root)) if (m(o).get("handle").equals(handle)) return m(o);
        return null;
    }

    /** The node of a global id (plain or Base64), or null; an id that is no global id is an error. */
    private Map<String, Object> node(String id) {
        return nodes.get(idKey(gid(id)));
    }

    private Map<String, Object> typedNode(String id, String type) {
        Map<String, Object> node = node(id);
        return node != null && node.get("__typename").equals(type) ? node : null;
    }

    private static String gid(String id) {
        if (id != null && id.startsWith(GID)) return id;
        try {
            String decoded = new String(Base64.getMimeDecoder().decode(nz(id)), StandardCharsets.UTF_8);
            if (decoded.startsWith(GID)) return decoded;
        } catch (IllegalArgumentException ignored) {
            // not Base64
        }
        throw new StoreError("Invalid global id '" + id + "'");
    }

    /** The index key of a global id: without its query part. */
    private static String idKey(String gid) {
        int q = gid.indexOf('?');
        return q < 0 ? gid : gid.substring(0, q);
    }

    private double rate() {
        return num(l(m(shop.get("markets")).get(market)).get(1)).doubleValue();
    }

    private Map<String, Object> money(double amount) {
        List<Object> mk = l(m(shop.get("markets")).get(market));
        BigDecimal value = BigDecimal.valueOf(amount * num(mk.get(1)).doubleValue()).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        if (value.scale() < 1) value = value.setScale(1, RoundingMode.UNNECESSARY);
        return map("__typename", "MoneyV2", "amount", value.toPlainString(), "currencyCode", mk.get(0));
    }

    /** Replaces {{day+N}} with the date N days from today (yyyy-MM-dd). */
    private static String days(String value) {
        Matcher d = Pattern.compile("\\{\\{day\\+(\\d+)}}").matcher(value);
        StringBuffer sb = new StringBuffer();
        while (d.find()) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, Integer.parseInt(d.group(1)));
            d.appendReplacement(sb, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()));
        }
        d.appendTail(sb);
        return sb.toString();
    }

    private static String now(int plusDays) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(System.currentTimeMillis() + plusDays * 86400000L));
    }

    private static String countryCode(String country) {
        if (country.length() == 2) return country.toUpperCase(Locale.ROOT);
        for (String code : Locale.getISOCountries()) if (new Locale("", code).getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(country)) return code;
        return null;
    }

    private static String text(String html) {
        return html == null ? null : html.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim();
    }

    private static void copy(Map<String, Object> from, Map<String, Object> to, String... keys) {
        for (String k : keys) to.put(k, from.get(k));
    }

    private static String nz(Object o) {
        return o == null ? "" : o.toString();
    }

    private static Number num(Object o) {
        return o instanceof Number ? (Number) o : o == null ? null : Double.valueOf(o.toString());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> m(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> l(Object o) {
        return (List<Object>) o;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static Object java(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Iterator<String> it = ((JSONObject) json).keys(); it.hasNext(); ) {
                String k = it.next();
                out.put(k, java(((JSONObject) json).get(k)));
            }
            return out;
        }
        if (json instanceof JSONArray) {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) out.add(java(((JSONArray) json).get(i)));
            return out;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
