/*
 * Each public loader builds a Storefront query and passes it to run, which sends it through the
 * shared graph client. If the call succeeds without GraphQL errors, an Answer turns the data into
 * app objects off the main thread. It returns a Runnable, which run posts to the main thread,
 * where cursors, filters and the view are updated. A failed call, an error response or a null
 * answer posts onFailure instead. First pages store their end cursor and rebuild the drawer
 * filters, keeping earlier choices. Next pages resume from the stored cursor.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.Products;

import android.os.Handler;
import android.os.Looper;

import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.Data.BannerData;
import com.ixlero.ownsdk.Data.Cart.FilterData;
import com.ixlero.ownsdk.Data.Cart.FilterItems;
import com.ixlero.ownsdk.Data.Collections.SortKeyData;
import com.ixlero.ownsdk.Data.FilterTagData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Data.ProductMainData;
import com.ixlero.ownsdk.Utils.Constants;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the product list screen from the Storefront: a collection by id or handle, a collection's
 * sub-collections (its custom.sub_collections metafield) as grouped cells, or a product search; each
 * with the chosen sort, the filter drawer's choices and cursor paging. The view is told on the UI thread.
 */
public class ProductPresenter {

    /**
     * Six products per page for every query, sub-collection cells included.
     */
    private static final int PAGE_SIZE = 6;

    private final ProductMvpView view;
    /**
     * Answer runnables are posted through this handler, so cursors and filters are changed only on
     * the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The end cursor of the last page loaded, per collection number or search query (UI thread only). */
    private final Map<String, String> cursors = new HashMap<>();
    /** The filters last handed to the view, which marks the user's choices on them (UI thread only). */
    private ArrayList<FilterData> filters = new ArrayList<>();

    /**
     * onData runs on the client's callback thread. A JSONException thrown here is caught by run
     * and ends in onFailure.
     */
    private interface Answer {
        /** What to do on the UI thread with the data, or null when the data holds no answer. */
        Runnable onData(Storefront.QueryRoot data) throws JSONException;
    }

    public ProductPresenter(ProductMvpView view) {
        this.view = view;
    }

    /** The first page of a search; "after" is "" or the cursor to start after. */
    public void searchProducts(String after, String query, SortKeyData sortKeyData) {
        // The search text is built before the call, using the filters from the previous answer to
        // translate drawer clauses. Of the loaders, only this one calls showProgress itself.
        String q = searchQuery(query);
        view.showProgress();
        // An empty after means no cursor, so the search starts from the first page.
        run(search(q, after.isEmpty() ? null : after, sortKeyData), data -> {
            Storefront.ProductConnection connection = data.getProducts();
            ArrayList<ProductData> products = products(connection);
            return () -> {
                // Cursor and filters are stored before the view is told, so the view receives the
                // freshly rebuilt filters with earlier choices kept.
                firstPage("search:" + q, connection);
                view.onSearchResponse(products, filters, null, hasNext(connection));
                view.hideProgress();
            };
        });
    }

    /** The next page of a search, after the one that gave the current list. */
    public void loadMoreData(ArrayList<ProductData> current, String query, SortKeyData sortKeyData) {
        String q = searchQuery(query);
        // Cursors are kept per search text, so a different query never continues another query's
        // paging.
        String key = "search:" + q;
        // If the current list is empty, or no cursor is stored for this query, the request has no
        // cursor and returns the first page, still delivered through onLoadMore.
        run(search(q, current.isEmpty() ? null : cursors.get(key), sortKeyData), data -> nextPage(key, data.getProducts()));
    }

    public void productsByCollectionId(ArrayList<FilterData> filterData, String collectionId, SortKeyData sortKeyData) {
        // which decides between lookup by id and lookup by handle. The first page has no cursor,
        // and an unknown collection gives a null answer and so onFailure.
        run(collection(which(collectionId), filterData, null, sortKeyData, false), data -> {
            Storefront.Collection c = data.getCollection();
            if (c == null) return null;
            ArrayList<ProductData> products = products(c.getProducts());
            return () -> {
                firstPage(key(collectionId), c.getProducts());
                view.onSearchResponse(products, filters, banner(c), hasNext(c.getProducts()));
                view.hideProgress();
            };
        });
    }

    /** A collection given by handle; the view learns its title and id. */
    public void productsByCollectionHandle(ArrayList<FilterData> filterData, String handle, SortKeyData sortKeyData) {
        run(collection(a -> a.handle(handle), filterData, null, sortKeyData, false), data -> {
            Storefront.Collection c = data.getCollection();
            if (c == null) return null;
            ArrayList<ProductData> products = products(c.getProducts());
            // The id is converted with Constants.encodeString, and the same string keys the
            // cursor. The view can therefore pass it back to loadProductsByCollectionId to
            // continue paging.
            String collectionId = Constants.encodeString("Collection", c.getId().toString());
            return () -> {
                firstPage(key(collectionId), c.getProducts());
                view.onCollectionHandle(products, filters, banner(c), hasNext(c.getProducts()), c.getTitle(), collectionId);
                view.hideProgress();
            };
        });
    }

    /**
     * The next page of a collection (or of a grouped cell's sub-collection), after the last page loaded
     * for it (the grouped cells' first pages count, though the screen's own list stays empty then).
     */
    public void loadProductsByCollectionId(ArrayList<FilterData> filterData, ArrayList<ProductData> current, String collectionId, SortKeyData sortKeyData) {
        String key = key(collectionId);
        // If no cursor is stored, the request starts from the first page. Cursors stored by
        // productsByCollectionId, productsByCollectionHandle or a grouped cell are found here
        // through the shared key.
        run(collection(which(collectionId), filterData, cursors.get(key), sortKeyData, false), data -> {
            Storefront.Collection c = data.getCollection();
            return c == null ? null : nextPage(key, c.getProducts());
        });
    }

    /**
     * A collection whose custom.sub_collections metafield lists sub-collections: one cell and one tag
     * per sub-collection, each with its first page. Without the metafield, one cell of its own products.
     */
    public void findCollectionMetafields(ArrayList<FilterData> filterData, String collectionId, SortKeyData sortKeyData) {
        run(collection(which(collectionId), filterData, null, sortKeyData, true), data -> {
            Storefront.Collection c = data.getCollection();
            if (c == null) return null;
            // A missing metafield or value is read as "". Anything not starting with "[" counts as
            // no sub-collections, so the collection falls back to a single untagged cell of its
            // own first page.
            String value = c.getMetafield() == null || c.getMetafield().getValue() == null ? "" : c.getMetafield().getValue();
            JSONArray subIds = value.startsWith("[") ? new JSONArray(value) : new JSONArray();
            if (subIds.length() == 0) {
                ArrayList<Storefront.Collection> own = new ArrayList<>();
                own.add(c);
                return cells(own, c.getProducts(), false);
            }
            List<ID> ids = new ArrayList<>();
            // Each entry is turned into a collection ID by id(), and all of them are fetched in
            // one nodes query.
            for (int i = 0; i < subIds.length(); i++) ids.add(id(subIds.getString(i)));
            List<Storefront.ProductFilter> productFilters = productFilters(filterData);
            // This answer only starts the second query, on the main thread; the second query's
            // answer builds the cells, so a failure of either query reaches onFailure. Drawer
            // filters still come from the parent collection's products, passed in as facets.
            return () -> run(Storefront.query(Constants.directives, root -> root.nodes(ids, n -> n.onCollection(sc -> sc.title()
                    .products(a -> a.first(PAGE_SIZE).sortKey(collectionSort(sortKeyData)).reverse(sortKeyData.isReverse()).filters(productFilters),
                            ProductPresenter::page)))), subData -> {
                ArrayList<Storefront.Collection> subs = new ArrayList<>();
                for (Storefront.Node node : subData.getNodes()) {
                    // Ids that resolve to nothing or to another node type are skipped. The
                    // remaining collections keep the order in which nodes returns them.
                    if (node instanceof Storefront.Collection) subs.add((Storefront.Collection) node);
                }
                return cells(subs, c.getProducts(), true);
            });
        });
    }

    /** The answer of grouped cells: each collection a type-0 cell (and a tag when tagged) with its first page. */
    private Runnable cells(ArrayList<Storefront.Collection> collections, Storefront.ProductConnection facets, boolean tagged) {
        ArrayList<FilterTagData> tags = new ArrayList<>();
        ArrayList<ProductMainData> cells = new ArrayList<>();
        for (Storefront.Collection c : collections) {
            ProductMainData cell = new ProductMainData();
            cell.setId(c.getId().toString());
            // Only sub-collection cells carry the collection title as their name.
            cell.setCellName(tagged ? c.getTitle() : "");
            cell.setCellType(0);
            cell.setProductDataArrayList(products(c.getProducts()));
            cell.setAllMainProductDataList(cell.getProductDataArrayList());
            // Load more for each cell follows its own collection's next-page flag.
            cell.setLoadMore(hasNext(c.getProducts()));
            cells.add(cell);
            if (tagged) {
                FilterTagData tag = new FilterTagData();
                tag.setId(cell.getId());
                tag.setName(c.getTitle());
                // Only the first tag is marked selected, because tags is empty only on the first
                // pass.
                tag.setSelected(tags.isEmpty());
                tags.add(tag);
            }
        }
        return () -> {
            // Each cell's cursor is stored under its collection's key, so a later
            // loadProductsByCollectionId with the cell id continues that cell. A null end cursor
            // is stored as well.
            for (Storefront.Collection c : collections) cursors.put(key(c.getId().toString()), c.getProducts().getPageInfo().getEndCursor());
            // facets reads the previous filters before this assignment replaces them, which is how
            // earlier choices survive.
            filters = facets(facets.getFilters());
            view.onMetaFieldsCollections(tags, filters, cells);
            view.hideProgress();
        };
    }

    private Runnable nextPage(String key, Storefront.ProductConnection connection) {
        ArrayList<ProductData> products = products(connection);
        return () -> {
            // A null end cursor, as on an empty page, leaves the stored cursor in place rather
            // than resetting paging.
            if (connection.getPageInfo().getEndCursor() != null) cursors.put(key, connection.getPageInfo().getEndCursor());
            view.onLoadMore(products, !products.isEmpty(), filters, hasNext(connection));
        };
    }

    private void firstPage(String key, Storefront.ProductConnection connection) {
        // A first page overwrites the cursor even when the new one is null, which restarts paging
        // for that key.
        cursors.put(key, connection.getPageInfo().getEndCursor());
        filters = facets(connection.getFilters());
    }

    private void run(Storefront.QueryRootQuery query, Answer answer) {
        ShopifyClient.getGraphClient().queryGraph(query).enqueue(result -> {
            Runnable done = null;
            // A call that succeeds at transport level but carries GraphQL errors is treated as a
            // failure, and onData is not called.
            if (result instanceof GraphCallResult.Success && !((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getHasErrors()) {
                try {
                    done = answer.onData(((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getData());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // done stays null after a failure, an error response, a thrown JSONException or a null
            // answer, and each of these posts onFailure.
            main.post(done != null ? done : view::onFailure);
            // The callback is a Kotlin function, so it must return Unit.
            return Unit.INSTANCE;
        });
    }

    private static Storefront.QueryRootQuery search(String query, String after, SortKeyData sort) {
        // The settings' "CREATED" sort key is renamed "CREATED_AT" for product search, and a key
        // with no matching ProductSortKeys constant falls back to RELEVANCE. For example, "PRICE"
        // maps to PRICE and "MANUAL" to RELEVANCE.
        return Storefront.query(Constants.directives, root -> root.products(a -> a.first(PAGE_SIZE).after(after).query(query)
                .sortKey(sortKey(Storefront.ProductSortKeys.class, sort.getSortKey().equals("CREATED") ? "CREATED_AT" : sort.getSortKey(), Storefront.ProductSortKeys.RELEVANCE))
                .reverse(sort.isReverse()), ProductPresenter::page));
    }

    private static Storefront.QueryRootQuery collection(Storefront.QueryRootQuery.CollectionArgumentsDefinition which, ArrayList<FilterData> filterData,
                                                        String after, SortKeyData sort, boolean subCollections) {
        // Built once, outside the query lambda, from the choices marked on filterData.
        List<Storefront.ProductFilter> productFilters = productFilters(filterData);
        return Storefront.query(Constants.directives, root -> root.collection(which, c -> {
            // Title, description and image URL feed the banner. The metafield is requested only
            // when sub-collections are wanted.
            c.title().description().image(i -> i.url())
                    .products(a -> a.first(PAGE_SIZE).after(after).sortKey(collectionSort(sort)).reverse(sort.isReverse()).filters(productFilters), ProductPresenter::page);
            if (subCollections) c.metafield("sub_collections", a -> a.namespace("custom"), m -> m.value());
        }));
    }

    private static void page(Storefront.ProductConnectionQuery connection) {
        // Every page asks for its paging info, each edge's cursor and product fields, and the
        // filter facets with each value's input JSON. facets, productFilters and filterTerm later
        // parse that input.
        connection.pageInfo(p -> p.hasNextPage().endCursor())
                .edges(e -> e.cursor().node(Constants::productFields))
                .filters(f -> f.id().label().type().values(v -> v.id().label().count().input()));
    }

    private static Storefront.ProductCollectionSortKeys collectionSort(SortKeyData sort) {
        // The reverse of search's renaming: "CREATED_AT" becomes "CREATED" for collection
        // products, and unknown keys fall back to COLLECTION_DEFAULT.
        return sortKey(Storefront.ProductCollectionSortKeys.class, sort.getSortKey().equals("CREATED_AT") ? "CREATED" : sort.getSortKey(), Storefront.ProductCollectionSortKeys.COLLECTION_DEFAULT);
    }

    private static <E extends Enum<E>> E sortKey(Class<E> type, String key, E fallback) {
        for (E e : type.getEnumConstants()) {
            // Names must match exactly. UNKNOWN_VALUE is never returned, even when asked for by
            // name, so it also gives the fallback.
            if (e.name().equals(key) && !key.equals("UNKNOWN_VALUE")) return e;
        }
        return fallback;
    }

    private static ArrayList<ProductData> products(Storefront.ProductConnection connection) {
        ArrayList<ProductData> list = new ArrayList<>();
        for (Storefront.ProductEdge edge : connection.getEdges()) list.add(Constants.parseSingleProduct(edge.getNode(), ""));
        return list;
    }

    private static boolean hasNext(Storefront.ProductConnection connection) {
        // A missing flag counts as no next page.
        return Boolean.TRUE.equals(connection.getPageInfo().getHasNextPage());
    }

    private static BannerData banner(Storefront.Collection c) {
        BannerData banner = new BannerData();
        // An absent image, URL or description becomes "", so the adapter's isEmpty checks can hide
        // the matching views.
        banner.setImage(c.getImage() == null || c.getImage().getUrl() == null ? "" : c.getImage().getUrl());
        banner.setDescription(c.getDescription() == null ? "" : c.getDescription());
        return banner;
    }

    /** A collection by its id (number, gid or Base64 gid), or by handle when it is none of these. */
    private static Storefront.QueryRootQuery.CollectionArgumentsDefinition which(String collectionId) {
        // A value whose Constants.decodeString form is all digits is looked up by id; any other
        // value is looked up as a handle.
        if (Constants.decodeString(collectionId).matches("\\d+")) return a -> a.id(id(collectionId));
        return a -> a.handle(collectionId);
    }

    private static ID id(String collectionId) {
        return new ID(Constants.encodeString("Collection", collectionId));
    }

    private static String key(String collectionId) {
        // Keys use the decoded form, so different forms of an id that decode alike share one
        // cursor. The "collection:" prefix keeps these keys apart from search keys.
        return "collection:" + Constants.decodeString(collectionId);
    }

    /**
     * The drawer's filters from the Storefront's: value lists ("0") and a price range ("1") cut into four
     * bands. Choices made on the filters the view had are kept.
     */
    private ArrayList<FilterData> facets(List<Storefront.Filter> list) {
        ArrayList<FilterData> out = new ArrayList<>();
        // A null facet list gives no filters.
        for (Storefront.Filter f : list == null ? new ArrayList<Storefront.Filter>() : list) {
            FilterData data = new FilterData();
            data.setFilter_id(f.getId());
            data.setFilter_name(f.getLabel());
            // Price range facets become type "1" with bands from priceBands. Every other facet
            // becomes type "0", with one item per value keeping its label and input JSON.
            boolean price = f.getType() == Storefront.FilterType.PRICE_RANGE;
            data.setFilterType(price ? "1" : "0");
            for (Storefront.FilterValue value : f.getValues()) {
                if (price) {
                    priceBands(data, value.getInput());
                } else {
                    FilterItems item = new FilterItems();
                    item.setItem_name(value.getLabel());
                    item.setInput(value.getInput());
                    data.getFilterItemsArrayList().add(item);
                }
            }
            // Choices carry over by filter id and item name. An item that was selected, or a band
            // that had a split value, is selected again and keeps its split value; for price, its
            // range is taken from the new band's limits.
            for (FilterData old : filters) {
                if (!old.getFilter_id().equals(data.getFilter_id())) continue;
                for (FilterItems item : data.getFilterItemsArrayList()) {
                    for (FilterItems oldItem : old.getFilterItemsArrayList()) {
                        if (oldItem.getItem_name().equals(item.getItem_name()) && (oldItem.isSelected() || !oldItem.getSplitValue().isEmpty())) {
                            item.setSelected(true);
                            item.setSplitValue(oldItem.getSplitValue());
                            item.setRangeLeft(price ? item.getMinPrice() : "");
                            item.setRangeRight(price ? item.getMaxPrice() : "");
                            data.setSelected(true);
                        }
                    }
                }
            }
            // Filters left with no items, such as a price facet whose maximum gives no bands, are
            // dropped from the drawer.
            if (!data.getFilterItemsArrayList().isEmpty()) out.add(data);
        }
        return out;
    }

    private static void priceBands(FilterData data, String input) {
        try {
            long max = (long) Math.ceil(new JSONObject(input).getJSONObject("price").getDouble("max"));
            // The band width is the rounded-up maximum divided by four, rounded up. A maximum of
            // 99.5 gives 100 and width 25, so bands 0-25, 25-50, 50-75 and 75-100. Small maxima
            // give fewer or overshooting bands: 10 gives width 3 and bands up to 9-12, 2 gives
            // only 0-1 and 1-2, and 0 gives none.
            long step = (max + 3) / 4;
            for (long low = 0; step > 0 && low < max; low += step) {
                FilterItems item = new FilterItems();
                item.setMinPrice(String.valueOf(low));
                item.setMaxPrice(String.valueOf(low + step));
                item.setItem_name(Constants.app_currency + " " + low + " - " + (low + step));
                data.getFilterItemsArrayList().add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The Storefront filters of the chosen values and price band. */
    private static List<Storefront.ProductFilter> productFilters(ArrayList<FilterData> filterData) {
        List<Storefront.ProductFilter> out = new ArrayList<>();
        for (FilterData data : filterData) {
            for (FilterItems item : data.getFilterItemsArrayList()) {
                // A price band adds a price range filter from its min and max only when it carries
                // a split value. A list value adds one filter when selected, built from whichever
                // keys its input JSON holds.
                if (data.getFilterType().equals("1")) {
                    if (!item.getSplitValue().isEmpty()) {
                        out.add(new Storefront.ProductFilter().setPrice(new Storefront.PriceRangeFilter()
                                .setMin(Double.valueOf(item.getMinPrice())).setMax(Double.valueOf(item.getMaxPrice()))));
                    }
                } else if (item.isSelected()) {
                    try {
                        JSONObject in = new JSONObject(item.getInput());
                        Storefront.ProductFilter filter = new Storefront.ProductFilter();
                        if (in.has("available")) filter.setAvailable(in.getBoolean("available"));
                        if (in.has("tag")) filter.setTag(in.getString("tag"));
                        if (in.has("productType")) filter.setProductType(in.getString("productType"));
                        if (in.has("productVendor")) filter.setProductVendor(in.getString("productVendor"));
                        JSONObject option = in.optJSONObject("variantOption");
                        if (option != null) filter.setVariantOption(new Storefront.VariantOptionFilter(option.getString("name"), option.getString("value")));
                        out.add(filter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return out;
    }

    /**
     * The Storefront search text of the screen's query: the list's own bare vendor or tag value becomes a
     * vendor:/tag: term, and each filter_id=value the drawer joined in becomes that value's term. On the
     * search screen's list (block type "search") the value is the typed text, searched as typed.
     */
    private String searchQuery(String query) {
        String status = Constants.sliderHeader.getStatus(), value = Constants.sliderHeader.getValue();
        boolean typed = Constants.sliderHeader.getBlock_type().equals("search");
        // When the query is exactly the list header's vendor or tag value, a browsing list
        // searches it as a quoted term; for example, vendor "Acme" becomes vendor:"Acme". The
        // search screen's list sends the typed text unchanged.
        if (query.equals(value) && (status.equals("vendor") || status.equals("tag"))) {
            return typed ? query : status + ":\"" + query + "\"";
        }
        StringBuilder out = new StringBuilder();
        // Otherwise each " AND " clause is rewritten on its own. A name=value clause that does not
        // start with "(" goes to filterTerm. On the search screen, the header's own
        // "(status:value)" clause becomes "(value)". Any clause left without a term stays as it
        // was.
        for (String clause : query.split(" AND ")) {
            int eq = clause.indexOf('=');
            String term = eq > 0 && !clause.startsWith("(") ? filterTerm(clause.substring(0, eq), clause.substring(eq + 1))
                    : typed && clause.equals("(" + status + ":" + value + ")") ? "(" + value + ")" : null;
            out.append(out.length() > 0 ? " AND " : "").append(term == null ? clause : term);
        }
        return out.toString();
    }

    /**
     * Finds the drawer value by filter id and item name among the last filters and maps its input
     * to search syntax. It checks variant option, availability, tag, vendor and product type, in
     * that order; for example, a variantOption with name Color and value Red gives Color="Red".
     */
    private String filterTerm(String filterId, String itemName) {
        for (FilterData data : filters) {
            for (FilterItems item : data.getFilterItemsArrayList()) {
                if (!data.getFilter_id().equals(filterId) || !item.getItem_name().equals(itemName)) continue;
                try {
                    JSONObject in = new JSONObject(item.getInput());
                    JSONObject option = in.optJSONObject("variantOption");
                    if (option != null) return option.getString("name") + "=\"" + option.getString("value") + "\"";
                    if (in.has("available")) return "available_for_sale:" + in.getBoolean("available");
                    if (in.has("tag")) return "tag:\"" + in.getString("tag") + "\"";
                    if (in.has("productVendor")) return "vendor:\"" + in.getString("productVendor") + "\"";
                    if (in.has("productType")) return "product_type:\"" + in.getString("productType") + "\"";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
