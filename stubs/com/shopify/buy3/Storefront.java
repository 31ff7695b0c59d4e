// Stand-in for the Storefront GraphQL client SDK: query builders, response types, inputs and enums of the Storefront API.
package com.shopify.buy3;

import com.shopify.graphql.support.Directive;
import com.shopify.graphql.support.ID;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * A query is built by chained field methods on XxxQuery builders; each records its fields, arguments
 * and sub-selections into a {@link Selection} tree, which the GraphClient hands to the shop. Answers
 * come back as maps (GraphQL response shape, with __typename on objects) wrapped in the response types.
 */
public class Storefront {

    // ---------------------------------------------------------------- recorded requests

    /** One selected field: its name, arguments (wire values) and sub-selection (null for a scalar). */
    public static final class Field {
        public final String name;
        public final Map<String, Object> args;
        public final Selection selection;

        public Field(String name, Map<String, Object> args, Selection selection) {
            this.name = name;
            this.args = args;
            this.selection = selection;
        }
    }

    /** The fields selected on an object, and the inline fragments by type name. */
    public static final class Selection {
        public final Map<String, Field> fields = new LinkedHashMap<>();
        public final Map<String, Selection> fragments = new LinkedHashMap<>();
    }

    /**
     * The SDK's query classes write each call into GraphQL text that toString returns. These
     * builders only fill the selection tree, which GraphClient hands on as it is.
     */
    public abstract static class Query<T extends Query<T>> {
        public final Selection selection = new Selection();

        @SuppressWarnings("unchecked")
        T f(String name) {
            // Fields are keyed by name in insertion order. Selecting a name twice keeps its first
            // position but takes the later call's arguments and sub-selection, so title() twice
            // records one title field. The SDK writes every call into the text.
            selection.fields.put(name, new Field(name, Collections.emptyMap(), null));
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        <Q extends Query<Q>> T f(String name, Map<String, Object> args, Q sub, Consumer<Q> def) {
            def.accept(sub);
            selection.fields.put(name, new Field(name, args, sub.selection));
            return (T) this;
        }

        <Q extends Query<Q>> T f(String name, Q sub, Consumer<Q> def) {
            return f(name, Collections.emptyMap(), sub, def);
        }

        @SuppressWarnings("unchecked")
        <Q extends Query<Q>> T on(String type, Q sub, Consumer<Q> def) {
            def.accept(sub);
            // Fragments are keyed by type name in the same way, so a second onProduct replaces the
            // first fragment's fields instead of adding to them.
            selection.fragments.put(type, sub.selection);
            return (T) this;
        }
    }

    /** Field arguments; values are kept in wire form (ids and enums as strings, inputs as maps). */
    public abstract static class Arguments<A extends Arguments<A>> {
        final Map<String, Object> map = new LinkedHashMap<>();

        @SuppressWarnings("unchecked")
        A a(String key, Object value) {
            // Arguments are kept as values converted by wire, not as GraphQL literals, and a key
            // set twice keeps only the later value.
            map.put(key, wire(value));
            return (A) this;
        }
    }

    /** Paging arguments shared by connection fields. */
    public abstract static class Paged<A extends Paged<A>> extends Arguments<A> {
        public A first(Integer v) { return a("first", v); }
        public A last(Integer v) { return a("last", v); }
        public A after(String v) { return a("after", v); }
        public A before(String v) { return a("before", v); }
        public A reverse(Boolean v) { return a("reverse", v); }
    }

    static <A extends Arguments<A>> Map<String, Object> args(A a, Consumer<A> def) {
        def.accept(a);
        return a.map;
    }

    /**
     * Reads the array as name, value pairs. For example, args("cartId", cartId, "lines", lines)
     * stores cartId as the ID's string and lines as a list of each CartLineInput's map. An odd
     * count throws ArrayIndexOutOfBoundsException on the last name.
     */
    static Map<String, Object> args(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], wire(kv[i + 1]));
        return m;
    }

    /** Input objects hold their fields in wire form. */
    public abstract static class Input<I extends Input<I>> {
        public final Map<String, Object> map = new LinkedHashMap<>();

        @SuppressWarnings("unchecked")
        I set(String key, Object value) {
            map.put(key, wire(value));
            return (I) this;
        }
    }

    static Object wire(Object v) {
        // An ID becomes its toString and an enum its constant name, so ProductSortKeys.TITLE
        // becomes "TITLE". An Input becomes its own map, not a copy, so later set calls on that
        // input show in the recorded arguments. Lists are rebuilt element by element, and anything
        // else passes through.
        if (v instanceof ID || v instanceof Enum) return v.toString();
        if (v instanceof Input) return ((Input<?>) v).map;
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) v) out.add(wire(o));
            return out;
        }
        return v;
    }

    public static QueryRootQuery query(QueryRootQueryDefinition def) {
        return query(Collections.emptyList(), def);
    }

    public static QueryRootQuery query(List<Directive> directives, QueryRootQueryDefinition def) {
        QueryRootQuery q = new QueryRootQuery(directives);
        def.define(q);
        return q;
    }

    public static MutationQuery mutation(MutationQueryDefinition def) {
        return mutation(Collections.emptyList(), def);
    }

    public static MutationQuery mutation(List<Directive> directives, MutationQueryDefinition def) {
        MutationQuery q = new MutationQuery(directives);
        def.define(q);
        return q;
    }

    public static class InContextDirective extends Directive {
        public CountryCode country;

        @Override
        public String getName() { return "inContext"; }

        @Override
        public Map<String, Object> getArguments() { return args("country", country); }
    }

    // ---------------------------------------------------------------- answers

    /** A response object: the answer map of one GraphQL object, read through typed getters. */
    public abstract static class Obj {
        /**
         * Getters read this answer map each time they are called, whereas the SDK's response
         * classes convert every field once, when built from the JSON object. The map starts empty,
         * so an object not made by wrap answers null everywhere.
         */
        Map<String, Object> data = Collections.emptyMap();
        private final Map<String, Object> wrapped = new HashMap<>();

        /**
         * Taken from the answer's __typename, so it is null when the answer lacks one; the SDK's
         * classes each return their own fixed type name.
         */
        public String getGraphQlTypeName() { return s("__typename"); }

        String s(String k) { Object v = data.get(k); return v == null ? null : v.toString(); }

        Integer i(String k) { Object v = data.get(k); return v == null ? null : ((Number) v).intValue(); }

        Double d(String k) { Object v = data.get(k); return v == null ? null : ((Number) v).doubleValue(); }

        Boolean b(String k) { return (Boolean) data.get(k); }

        ID id(String k) { Object v = data.get(k); return v == null ? null : new ID(v.toString()); }

        @SuppressWarnings("unchecked")
        List<String> sl(String k) { return (List<String>) data.get(k); }

        @SuppressWarnings("unchecked")
        <X> X o(String k, Class<X> c) {
            // Wrapped on first access and kept in wrapped, a null result included, so later calls
            // return the same object.
            if (!wrapped.containsKey(k)) wrapped.put(k, wrap(data.get(k), c));
            return (X) wrapped.get(k);
        }

        @SuppressWarnings("unchecked")
        <X> List<X> l(String k, Class<X> c) {
            if (!wrapped.containsKey(k)) {
                Object v = data.get(k);
                ArrayList<X> out = null;
                // A missing key or a value that is not a list gives null, not an empty list, and
                // that null is kept as well.
                if (v instanceof List) {
                    out = new ArrayList<>();
                    for (Object item : (List<?>) v) out.add(wrap(item, c));
                }
                wrapped.put(k, out);
            }
            return (List<X>) wrapped.get(k);
        }

        <X extends Enum<X>> X e(String k, Class<X> c) {
            String v = s(k);
            if (v == null) return null;
            try {
                // A name not among the constants falls back to UNKNOWN_VALUE, so each enum read
                // through here needs that constant; a missing key gives null.
                return Enum.valueOf(c, v);
            } catch (IllegalArgumentException ex) {
                return Enum.valueOf(c, "UNKNOWN_VALUE");
            }
        }
    }

    /** Wraps an answer map in the response class c, or in the class named by __typename when c is an interface. */
    @SuppressWarnings("unchecked")
    static <X> X wrap(Object v, Class<X> c) {
        // Values that are not maps, such as null, strings and numbers, come back as they are under
        // an unchecked cast.
        if (!(v instanceof Map)) return (X) v;
        Map<String, Object> m = (Map<String, Object>) v;
        try {
            Class<?> k = c;
            // An interface or abstract class is resolved through __typename against the nested
            // classes here. For example, a BaseCartLine answer with __typename "CartLine" becomes
            // Storefront$CartLine; the name must match a class name exactly.
            if (c.isInterface() || Modifier.isAbstract(c.getModifiers())) {
                k = Class.forName(Storefront.class.getName() + "$" + m.get("__typename"));
            }
            // Built through an accessible no-argument constructor, which is why each connection
            // and edge class passes its element classes from its own no-argument constructor.
            Obj o = (Obj) k.getDeclaredConstructor().newInstance();
            o.data = m;
            return (X) o;
        } catch (ReflectiveOperationException e) {
            // A __typename with no class here ends in IllegalStateException, where the SDK builds
            // an Unknown response type such as UnknownNode.
            throw new IllegalStateException("No response type for " + m.get("__typename"), e);
        }
    }

    /**
     * Subclasses name their edge and node classes so l and o know what to wrap; getEdges and
     * getNodes give null when the answer has no such key.
     */
    public abstract static class Connection<E extends Edge<N>, N> extends Obj {
        private final Class<E> edge;
        private final Class<N> node;

        Connection(Class<E> edge, Class<N> node) { this.edge = edge; this.node = node; }

        public List<E> getEdges() { return l("edges", edge); }

        public List<N> getNodes() { return l("nodes", node); }

        public PageInfo getPageInfo() { return o("pageInfo", PageInfo.class); }
    }

    public abstract static class Edge<N> extends Obj {
        private final Class<N> node;

        Edge(Class<N> node) { this.node = node; }

        public N getNode() { return o("node", node); }

        public String getCursor() { return s("cursor"); }
    }

    public abstract static class ConnectionQuery<T extends ConnectionQuery<T>> extends Query<T> {
        public T pageInfo(PageInfoQueryDefinition def) { return f("pageInfo", new PageInfoQuery(), def::define); }
    }

    public abstract static class EdgeQuery<T extends EdgeQuery<T>> extends Query<T> {
        public T cursor() { return f("cursor"); }
    }

    public static class PageInfoQuery extends Query<PageInfoQuery> {
        public PageInfoQuery hasNextPage() { return f("hasNextPage"); }
        public PageInfoQuery hasPreviousPage() { return f("hasPreviousPage"); }
        public PageInfoQuery startCursor() { return f("startCursor"); }
        public PageInfoQuery endCursor() { return f("endCursor"); }
    }

    public interface PageInfoQueryDefinition { void define(PageInfoQuery q); }

    public static class PageInfo extends Obj {
        public Boolean getHasNextPage() { return b("hasNextPage"); }
        public Boolean getHasPreviousPage() { return b("hasPreviousPage"); }
        public String getStartCursor() { return s("startCursor"); }
        public String getEndCursor() { return s("endCursor"); }
    }

    // ---------------------------------------------------------------- query root

    public interface QueryRootQueryDefinition { void define(QueryRootQuery q); }

    public static class QueryRootQuery extends Query<QueryRootQuery> {
        public final List<Directive> directives;

        QueryRootQuery(List<Directive> directives) { this.directives = directives; }

        public QueryRootQuery cart(ID id, CartQueryDefinition def) { return f("cart", args("id", id), new CartQuery(), def::define); }
        public QueryRootQuery node(ID id, NodeQueryDefinition def) { return f("node", args("id", id), new NodeQuery(), def::define); }
        public QueryRootQuery nodes(List<ID> ids, NodeQueryDefinition def) { return f("nodes", args("ids", ids), new NodeQuery(), def::define); }
        public QueryRootQuery customer(String customerAccessToken, CustomerQueryDefinition def) { return f("customer", args("customerAccessToken", customerAccessToken), new CustomerQuery(), def::define); }
        public QueryRootQuery shop(ShopQueryDefinition def) { return f("shop", new ShopQuery(), def::define); }
        public QueryRootQuery productRecommendations(ID productId, ProductQueryDefinition def) { return f("productRecommendations", args("productId", productId), new ProductQuery(), def::define); }
        public QueryRootQuery page(PageArgumentsDefinition a, PageQueryDefinition def) { return f("page", args(new PageArguments(), a::define), new PageQuery(), def::define); }
        public QueryRootQuery product(ProductArgumentsDefinition a, ProductQueryDefinition def) { return f("product", args(new ProductArguments(), a::define), new ProductQuery(), def::define); }
        public QueryRootQuery products(ProductsArgumentsDefinition a, ProductConnectionQueryDefinition def) { return f("products", args(new ProductsArguments(), a::define), new ProductConnectionQuery(), def::define); }
        public QueryRootQuery collection(CollectionArgumentsDefinition a, CollectionQueryDefinition def) { return f("collection", args(new CollectionArguments(), a::define), new CollectionQuery(), def::define); }
        public QueryRootQuery collections(CollectionsArgumentsDefinition a, CollectionConnectionQueryDefinition def) { return f("collections", args(new CollectionsArguments(), a::define), new CollectionConnectionQuery(), def::define); }
        public QueryRootQuery metaobject(MetaobjectArgumentsDefinition a, MetaobjectQueryDefinition def) { return f("metaobject", args(new MetaobjectArguments(), a::define), new MetaobjectQuery(), def::define); }
        public QueryRootQuery blog(BlogArgumentsDefinition a, BlogQueryDefinition def) { return f("blog", args(new BlogArguments(), a::define), new BlogQuery(), def::define); }
        public QueryRootQuery articles(ArticlesArgumentsDefinition a, ArticleConnectionQueryDefinition def) { return f("articles", args(new ArticlesArguments(), a::define), new ArticleConnectionQuery(), def::define); }
        public QueryRootQuery locations(LocationsArgumentsDefinition a, LocationConnectionQueryDefinition def) { return f("locations", args(new LocationsArguments(), a::define), new LocationConnectionQuery(), def::define); }

        public QueryRootQuery search(String query, SearchArgumentsDefinition a, SearchResultItemConnectionQueryDefinition def) {
            SearchArguments sa = new SearchArguments();
            sa.a("query", query);
            return f("search", args(sa, a::define), new SearchResultItemConnectionQuery(), def::define);
        }

        public static class PageArguments extends Arguments<PageArguments> {
            public PageArguments id(ID v) { return a("id", v); }
            public PageArguments handle(String v) { return a("handle", v); }
        }

        public interface PageArgumentsDefinition { void define(PageArguments a); }

        public static class ProductArguments extends Arguments<ProductArguments> {
            public ProductArguments id(ID v) { return a("id", v); }
            public ProductArguments handle(String v) { return a("handle", v); }
        }

        public interface ProductArgumentsDefinition { void define(ProductArguments a); }

        public static class ProductsArguments extends Paged<ProductsArguments> {
            public ProductsArguments sortKey(ProductSortKeys v) { return a("sortKey", v); }
            public ProductsArguments query(String v) { return a("query", v); }
        }

        public interface ProductsArgumentsDefinition { void define(ProductsArguments a); }

        public static class CollectionArguments extends Arguments<CollectionArguments> {
            public CollectionArguments id(ID v) { return a("id", v); }
            public CollectionArguments handle(String v) { return a("handle", v); }
        }

        public interface CollectionArgumentsDefinition { void define(CollectionArguments a); }

        public static class CollectionsArguments extends Paged<CollectionsArguments> {
            public CollectionsArguments sortKey(CollectionSortKeys v) { return a("sortKey", v); }
            public CollectionsArguments query(String v) { return a("query", v); }
        }

        public interface CollectionsArgumentsDefinition { void define(CollectionsArguments a); }

        public static class MetaobjectArguments extends Arguments<MetaobjectArguments> {
            public MetaobjectArguments id(ID v) { return a("id", v); }
            public MetaobjectArguments handle(MetaobjectHandleInput v) { return a("handle", v); }
        }

        public interface MetaobjectArgumentsDefinition { void define(MetaobjectArguments a); }

        public static class BlogArguments extends Arguments<BlogArguments> {
            public BlogArguments id(ID v) { return a("id", v); }
            public BlogArguments handle(String v) { return a("handle", v); }
        }

        public interface BlogArgumentsDefinition { void define(BlogArguments a); }

        public static class ArticlesArguments extends Paged<ArticlesArguments> {
            public ArticlesArguments sortKey(ArticleSortKeys v) { return a("sortKey", v); }
            public ArticlesArguments query(String v) { return a("query", v); }
        }

        public interface ArticlesArgumentsDefinition { void define(ArticlesArguments a); }

        public static class LocationsArguments extends Paged<LocationsArguments> {
        }

        public interface LocationsArgumentsDefinition { void define(LocationsArguments a); }

        public static class SearchArguments extends Paged<SearchArguments> {
            public SearchArguments sortKey(SearchSortKeys v) { return a("sortKey", v); }
            public SearchArguments productFilters(List<ProductFilter> v) { return a("productFilters", v); }
        }

        public interface SearchArgumentsDefinition { void define(SearchArguments a); }
    }

    public static class QueryRoot extends Obj {
        public Cart getCart() { return o("cart", Cart.class); }
        public Node getNode() { return o("node", Node.class); }
        public List<Node> getNodes() { return l("nodes", Node.class); }
        public Customer getCustomer() { return o("customer", Customer.class); }
        public Shop getShop() { return o("shop", Shop.class); }
        public List<Product> getProductRecommendations() { return l("productRecommendations", Product.class); }
        public Page getPage() { return o("page", Page.class); }
        public Product getProduct() { return o("product", Product.class); }
        public ProductConnection getProducts() { return o("products", ProductConnection.class); }
        public Collection getCollection() { return o("collection", Collection.class); }
        public CollectionConnection getCollections() { return o("collections", CollectionConnection.class); }
        public Metaobject getMetaobject() { return o("metaobject", Metaobject.class); }
        public Blog getBlog() { return o("blog", Blog.class); }
        public ArticleConnection getArticles() { return o("articles", ArticleConnection.class); }
        public LocationConnection getLocations() { return o("locations", LocationConnection.class); }
        public SearchResultItemConnection getSearch() { return o("search", SearchResultItemConnection.class); }
    }

    // ---------------------------------------------------------------- mutation root

    public interface MutationQueryDefinition { void define(MutationQuery q); }

    public static class MutationQuery extends Query<MutationQuery> {
        public final List<Directive> directives;

        MutationQuery(List<Directive> directives) { this.directives = directives; }

        public MutationQuery cartCreate(CartCreateArgumentsDefinition a, CartCreatePayloadQueryDefinition def) { return f("cartCreate", args(new CartCreateArguments(), a::define), new CartCreatePayloadQuery(), def::define); }
        public MutationQuery cartLinesAdd(ID cartId, List<CartLineInput> lines, CartLinesAddPayloadQueryDefinition def) { return f("cartLinesAdd", args("cartId", cartId, "lines", lines), new CartLinesAddPayloadQuery(), def::define); }
        public MutationQuery cartLinesUpdate(ID cartId, List<CartLineUpdateInput> lines, CartLinesUpdatePayloadQueryDefinition def) { return f("cartLinesUpdate", args("cartId", cartId, "lines", lines), new CartLinesUpdatePayloadQuery(), def::define); }
        public MutationQuery cartLinesRemove(ID cartId, List<ID> lineIds, CartLinesRemovePayloadQueryDefinition def) { return f("cartLinesRemove", args("cartId", cartId, "lineIds", lineIds), new CartLinesRemovePayloadQuery(), def::define); }
        public MutationQuery cartBuyerIdentityUpdate(ID cartId, CartBuyerIdentityInput buyerIdentity, CartBuyerIdentityUpdatePayloadQueryDefinition def) { return f("cartBuyerIdentityUpdate", args("cartId", cartId, "buyerIdentity", buyerIdentity), new CartBuyerIdentityUpdatePayloadQuery(), def::define); }
        public MutationQuery cartNoteUpdate(ID cartId, String note, CartNoteUpdatePayloadQueryDefinition def) { return f("cartNoteUpdate", args("cartId", cartId, "note", note), new CartNoteUpdatePayloadQuery(), def::define); }

        public MutationQuery cartDiscountCodesUpdate(ID cartId, CartDiscountCodesUpdateArgumentsDefinition a, CartDiscountCodesUpdatePayloadQueryDefinition def) {
            CartDiscountCodesUpdateArguments ca = new CartDiscountCodesUpdateArguments();
            ca.a("cartId", cartId);
            return f("cartDiscountCodesUpdate", args(ca, a::define), new CartDiscountCodesUpdatePayloadQuery(), def::define);
        }

        public MutationQuery customerAccessTokenCreate(CustomerAccessTokenCreateInput input, CustomerAccessTokenCreatePayloadQueryDefinition def) { return f("customerAccessTokenCreate", args("input", input), new CustomerAccessTokenCreatePayloadQuery(), def::define); }
        public MutationQuery customerAccessTokenDelete(String customerAccessToken, CustomerAccessTokenDeletePayloadQueryDefinition def) { return f("customerAccessTokenDelete", args("customerAccessToken", customerAccessToken), new CustomerAccessTokenDeletePayloadQuery(), def::define); }
        public MutationQuery customerActivateByUrl(String activationUrl, String password, CustomerActivateByUrlPayloadQueryDefinition def) { return f("customerActivateByUrl", args("activationUrl", activationUrl, "password", password), new CustomerActivateByUrlPayloadQuery(), def::define); }
        public MutationQuery customerUpdate(String customerAccessToken, CustomerUpdateInput customer, CustomerUpdatePayloadQueryDefinition def) { return f("customerUpdate", args("customerAccessToken", customerAccessToken, "customer", customer), new CustomerUpdatePayloadQuery(), def::define); }
        public MutationQuery customerAddressCreate(String customerAccessToken, MailingAddressInput address, CustomerAddressCreatePayloadQueryDefinition def) { return f("customerAddressCreate", args("customerAccessToken", customerAccessToken, "address", address), new CustomerAddressCreatePayloadQuery(), def::define); }

        public static class CartCreateArguments extends Arguments<CartCreateArguments> {
            public CartCreateArguments input(CartInput v) { return a("input", v); }
        }

        public interface CartCreateArgumentsDefinition { void define(CartCreateArguments a); }

        public static class CartDiscountCodesUpdateArguments extends Arguments<CartDiscountCodesUpdateArguments> {
            public CartDiscountCodesUpdateArguments discountCodes(List<String> v) { return a("discountCodes", v); }
        }

        public interface CartDiscountCodesUpdateArgumentsDefinition { void define(CartDiscountCodesUpdateArguments a); }
    }

    public static class Mutation extends Obj {
        public CartCreatePayload getCartCreate() { return o("cartCreate", CartCreatePayload.class); }
        public CartLinesAddPayload getCartLinesAdd() { return o("cartLinesAdd", CartLinesAddPayload.class); }
        public CartLinesUpdatePayload getCartLinesUpdate() { return o("cartLinesUpdate", CartLinesUpdatePayload.class); }
        public CartLinesRemovePayload getCartLinesRemove() { return o("cartLinesRemove", CartLinesRemovePayload.class); }
        public CartBuyerIdentityUpdatePayload getCartBuyerIdentityUpdate() { return o("cartBuyerIdentityUpdate", CartBuyerIdentityUpdatePayload.class); }
        public CartNoteUpdatePayload getCartNoteUpdate() { return o("cartNoteUpdate", CartNoteUpdatePayload.class); }
        public CartDiscountCodesUpdatePayload getCartDiscountCodesUpdate() { return o("cartDiscountCodesUpdate", CartDiscountCodesUpdatePayload.class); }
        public CustomerAccessTokenCreatePayload getCustomerAccessTokenCreate() { return o("customerAccessTokenCreate", CustomerAccessTokenCreatePayload.class); }
        public CustomerAccessTokenDeletePayload getCustomerAccessTokenDelete() { return o("customerAccessTokenDelete", CustomerAccessTokenDeletePayload.class); }
        public CustomerActivateByUrlPayload getCustomerActivateByUrl() { return o("customerActivateByUrl", CustomerActivateByUrlPayload.class); }
        public CustomerUpdatePayload getCustomerUpdate() { return o("customerUpdate", CustomerUpdatePayload.class); }
        public CustomerAddressCreatePayload getCustomerAddressCreate() { return o("customerAddressCreate", CustomerAddressCreatePayload.class); }
    }

    // ---------------------------------------------------------------- interfaces: node, search result

    public interface Node { ID getId(); }

    public interface NodeQueryDefinition { void define(NodeQuery q); }

    /**
     * Only the on… fragments are recorded here. Nothing adds __typename, which the SDK's node
     * query selects by itself, so the answer map must carry it for wrap to choose the class behind
     * getNode.
     */
    public static class NodeQuery extends Query<NodeQuery> {
        public NodeQuery onProduct(ProductQueryDefinition def) { return on("Product", new ProductQuery(), def::define); }
        public NodeQuery onProductVariant(ProductVariantQueryDefinition def) { return on("ProductVariant", new ProductVariantQuery(), def::define); }
        public NodeQuery onCollection(CollectionQueryDefinition def) { return on("Collection", new CollectionQuery(), def::define); }
        public NodeQuery onPage(PageQueryDefinition def) { return on("Page", new PageQuery(), def::define); }
        public NodeQuery onOrder(OrderQueryDefinition def) { return on("Order", new OrderQuery(), def::define); }
        public NodeQuery onArticle(ArticleQueryDefinition def) { return on("Article", new ArticleQuery(), def::define); }
        public NodeQuery onBlog(BlogQueryDefinition def) { return on("Blog", new BlogQuery(), def::define); }
        public NodeQuery onMetaobject(MetaobjectQueryDefinition def) { return on("Metaobject", new MetaobjectQuery(), def::define); }
        public NodeQuery onCart(CartQueryDefinition def) { return on("Cart", new CartQuery(), def::define); }
        public NodeQuery onMailingAddress(MailingAddressQueryDefinition def) { return on("MailingAddress", new MailingAddressQuery(), def::define); }
    }

    public interface SearchResultItem { }

    public interface SearchResultItemQueryDefinition { void define(SearchResultItemQuery q); }

    public static class SearchResultItemQuery extends Query<SearchResultItemQuery> {
        public SearchResultItemQuery onProduct(ProductQueryDefinition def) { return on("Product", new ProductQuery(), def::define); }
        public SearchResultItemQuery onPage(PageQueryDefinition def) { return on("Page", new PageQuery(), def::define); }
        public SearchResultItemQuery onArticle(ArticleQueryDefinition def) { return on("Article", new ArticleQuery(), def::define); }
    }

    public interface SearchResultItemConnectionQueryDefinition { void define(SearchResultItemConnectionQuery q); }

    public static class SearchResultItemConnectionQuery extends ConnectionQuery<SearchResultItemConnectionQuery> {
        public SearchResultItemConnectionQuery edges(SearchResultItemEdgeQueryDefinition def) { return f("edges", new SearchResultItemEdgeQuery(), def::define); }
        public SearchResultItemConnectionQuery nodes(SearchResultItemQueryDefinition def) { return f("nodes", new SearchResultItemQuery(), def::define); }
        public SearchResultItemConnectionQuery productFilters(FilterQueryDefinition def) { return f("productFilters", new FilterQuery(), def::define); }
        public SearchResultItemConnectionQuery totalCount() { return f("totalCount"); }
    }

    public interface SearchResultItemEdgeQueryDefinition { void define(SearchResultItemEdgeQuery q); }

    public static class SearchResultItemEdgeQuery extends EdgeQuery<SearchResultItemEdgeQuery> {
        public SearchResultItemEdgeQuery node(SearchResultItemQueryDefinition def) { return f("node", new SearchResultItemQuery(), def::define); }
    }

    public static class SearchResultItemConnection extends Connection<SearchResultItemEdge, SearchResultItem> {
        public SearchResultItemConnection() { super(SearchResultItemEdge.class, SearchResultItem.class); }
        public List<Filter> getProductFilters() { return l("productFilters", Filter.class); }
        public Integer getTotalCount() { return i("totalCount"); }
    }

    public static class SearchResultItemEdge extends Edge<SearchResultItem> {
        public SearchResultItemEdge() { super(SearchResultItem.class); }
    }

    // ---------------------------------------------------------------- products

    public interface ProductQueryDefinition { void define(ProductQuery q); }

    /**
     * Nothing here selects id, while the SDK's query for a Node type such as Product selects it by
     * itself. Product.getId is null unless the answer map holds an id anyway.
     */
    public static class ProductQuery extends Query<ProductQuery> {
        public ProductQuery title() { return f("title"); }
        public ProductQuery handle() { return f("handle"); }
        public ProductQuery description() { return f("description"); }
        public ProductQuery descriptionHtml() { return f("descriptionHtml"); }
        public ProductQuery productType() { return f("productType"); }
        public ProductQuery vendor() { return f("vendor"); }
        public ProductQuery tags() { return f("tags"); }
        public ProductQuery availableForSale() { return f("availableForSale"); }
        public ProductQuery createdAt() { return f("createdAt"); }
        public ProductQuery updatedAt() { return f("updatedAt"); }
        public ProductQuery publishedAt() { return f("publishedAt"); }
        public ProductQuery totalInventory() { return f("totalInventory"); }
        public ProductQuery onlineStoreUrl() { return f("onlineStoreUrl"); }
        public ProductQuery featuredImage(ImageQueryDefinition def) { return f("featuredImage", new ImageQuery(), def::define); }
        public ProductQuery priceRange(ProductPriceRangeQueryDefinition def) { return f("priceRange", new ProductPriceRangeQuery(), def::define); }
        public ProductQuery compareAtPriceRange(ProductPriceRangeQueryDefinition def) { return f("compareAtPriceRange", new ProductPriceRangeQuery(), def::define); }
        public ProductQuery metafield(String key, MetafieldArgumentsDefinition a, MetafieldQueryDefinition def) { MetafieldArguments ma = new MetafieldArguments(); ma.a("key", key); return f("metafield", args(ma, a::define), new MetafieldQuery(), def::define); }
        public ProductQuery metafields(List<HasMetafieldsIdentifier> identifiers, MetafieldQueryDefinition def) { return f("metafields", args("identifiers", identifiers), new MetafieldQuery(), def::define); }
        public ProductQuery images(ImagesArgumentsDefinition a, ImageConnectionQueryDefinition def) { return f("images", args(new ImagesArguments(), a::define), new ImageConnectionQuery(), def::define); }
        public ProductQuery media(MediaArgumentsDefinition a, MediaConnectionQueryDefinition def) { return f("media", args(new MediaArguments(), a::define), new MediaConnectionQuery(), def::define); }
        public ProductQuery options(OptionsArgumentsDefinition a, ProductOptionQueryDefinition def) { return f("options", args(new OptionsArguments(), a::define), new ProductOptionQuery(), def::define); }
        public ProductQuery variants(VariantsArgumentsDefinition a, ProductVariantConnectionQueryDefinition def) { return f("variants", args(new VariantsArguments(), a::define), new ProductVariantConnectionQuery(), def::define); }
        public ProductQuery collections(CollectionsArgumentsDefinition a, CollectionConnectionQueryDefinition def) { return f("collections", args(new CollectionsArguments(), a::define), new CollectionConnectionQuery(), def::define); }

        public static class MetafieldArguments extends Arguments<MetafieldArguments> {
            public MetafieldArguments namespace(String v) { return a("namespace", v); }
        }

        public interface MetafieldArgumentsDefinition { void define(MetafieldArguments a); }

        public static class ImagesArguments extends Paged<ImagesArguments> { }

        public interface ImagesArgumentsDefinition { void define(ImagesArguments a); }

        public static class MediaArguments extends Paged<MediaArguments> { }

        public interface MediaArgumentsDefinition { void define(MediaArguments a); }

        public static class OptionsArguments extends Arguments<OptionsArguments> {
            public OptionsArguments first(Integer v) { return a("first", v); }
        }

        public interface OptionsArgumentsDefinition { void define(OptionsArguments a); }

        public static class VariantsArguments extends Paged<VariantsArguments> { }

        public interface VariantsArgumentsDefinition { void define(VariantsArguments a); }

        public static class CollectionsArguments extends Paged<CollectionsArguments> { }

        public interface CollectionsArgumentsDefinition { void define(CollectionsArguments a); }
    }

    public static class Product extends Obj implements Node, SearchResultItem {
        public ID getId() { return id("id"); }
        public String getTitle() { return s("title"); }
        public String getHandle() { return s("handle"); }
        public String getDescription() { return s("description"); }
        public String getDescriptionHtml() { return s("descriptionHtml"); }
        public String getProductType() { return s("productType"); }
        public String getVendor() { return s("vendor"); }
        public List<String> getTags() { return sl("tags"); }
        public Boolean getAvailableForSale() { return b("availableForSale"); }
        public String getCreatedAt() { return s("createdAt"); }
        public String getUpdatedAt() { return s("updatedAt"); }
        public String getPublishedAt() { return s("publishedAt"); }
        public Integer getTotalInventory() { return i("totalInventory"); }
        public String getOnlineStoreUrl() { return s("onlineStoreUrl"); }
        public Image getFeaturedImage() { return o("featuredImage", Image.class); }
        public ProductPriceRange getPriceRange() { return o("priceRange", ProductPriceRange.class); }
        public ProductPriceRange getCompareAtPriceRange() { return o("compareAtPriceRange", ProductPriceRange.class); }
        public Metafield getMetafield() { return o("metafield", Metafield.class); }
        public List<Metafield> getMetafields() { return l("metafields", Metafield.class); }
        public ImageConnection getImages() { return o("images", ImageConnection.class); }
        public MediaConnection getMedia() { return o("media", MediaConnection.class); }
        public List<ProductOption> getOptions() { return l("options", ProductOption.class); }
        public ProductVariantConnection getVariants() { return o("variants", ProductVariantConnection.class); }
        public CollectionConnection getCollections() { return o("collections", CollectionConnection.class); }
    }

    public interface ProductConnectionQueryDefinition { void define(ProductConnectionQuery q); }

    public static class ProductConnectionQuery extends ConnectionQuery<ProductConnectionQuery> {
        public ProductConnectionQuery edges(ProductEdgeQueryDefinition def) { return f("edges", new ProductEdgeQuery(), def::define); }
        public ProductConnectionQuery nodes(ProductQueryDefinition def) { return f("nodes", new ProductQuery(), def::define); }
        public ProductConnectionQuery filters(FilterQueryDefinition def) { return f("filters", new FilterQuery(), def::define); }
    }

    public interface ProductEdgeQueryDefinition { void define(ProductEdgeQuery q); }

    public static class ProductEdgeQuery extends EdgeQuery<ProductEdgeQuery> {
        public ProductEdgeQuery node(ProductQueryDefinition def) { return f("node", new ProductQuery(), def::define); }
    }

    public static class ProductConnection extends Connection<ProductEdge, Product> {
        public ProductConnection() { super(ProductEdge.class, Product.class); }
        public List<Filter> getFilters() { return l("filters", Filter.class); }
    }

    public static class ProductEdge extends Edge<Product> {
        public ProductEdge() { super(Product.class); }
    }

    public interface ProductVariantQueryDefinition { void define(ProductVariantQuery q); }

    public static class ProductVariantQuery extends Query<ProductVariantQuery> {
        public ProductVariantQuery title() { return f("title"); }
        public ProductVariantQuery sku() { return f("sku"); }
        public ProductVariantQuery availableForSale() { return f("availableForSale"); }
        public ProductVariantQuery currentlyNotInStock() { return f("currentlyNotInStock"); }
        public ProductVariantQuery quantityAvailable() { return f("quantityAvailable"); }
        public ProductVariantQuery requiresShipping() { return f("requiresShipping"); }
        public ProductVariantQuery weight() { return f("weight"); }
        public ProductVariantQuery weightUnit() { return f("weightUnit"); }
        public ProductVariantQuery price(MoneyV2QueryDefinition def) { return f("price", new MoneyV2Query(), def::define); }
        public ProductVariantQuery compareAtPrice(MoneyV2QueryDefinition def) { return f("compareAtPrice", new MoneyV2Query(), def::define); }
        public ProductVariantQuery image(ImageQueryDefinition def) { return f("image", new ImageQuery(), def::define); }
        public ProductVariantQuery product(ProductQueryDefinition def) { return f("product", new ProductQuery(), def::define); }
        public ProductVariantQuery selectedOptions(SelectedOptionQueryDefinition def) { return f("selectedOptions", new SelectedOptionQuery(), def::define); }
        public ProductVariantQuery metafield(String key, MetafieldArgumentsDefinition a, MetafieldQueryDefinition def) { MetafieldArguments ma = new MetafieldArguments(); ma.a("key", key); return f("metafield", args(ma, a::define), new MetafieldQuery(), def::define); }
        public ProductVariantQuery metafields(List<HasMetafieldsIdentifier> identifiers, MetafieldQueryDefinition def) { return f("metafields", args("identifiers", identifiers), new MetafieldQuery(), def::define); }
        public ProductVariantQuery storeAvailability(StoreAvailabilityArgumentsDefinition a, StoreAvailabilityConnectionQueryDefinition def) { return f("storeAvailability", args(new StoreAvailabilityArguments(), a::define), new StoreAvailabilityConnectionQuery(), def::define); }

        public static class MetafieldArguments extends Arguments<MetafieldArguments> {
            public MetafieldArguments namespace(String v) { return a("namespace", v); }
        }

        public interface MetafieldArgumentsDefinition { void define(MetafieldArguments a); }

        public static class StoreAvailabilityArguments extends Paged<StoreAvailabilityArguments> { }

        public interface StoreAvailabilityArgumentsDefinition { void define(StoreAvailabilityArguments a); }
    }

    public interface Merchandise extends Node { }

    public static class ProductVariant extends Obj implements Node, Merchandise {
        public ID getId() { return id("id"); }
        public String getTitle() { return s("title"); }
        public String getSku() { return s("sku"); }
        public Boolean getAvailableForSale() { return b("availableForSale"); }
        public Boolean getCurrentlyNotInStock() { return b("currentlyNotInStock"); }
        public Integer getQuantityAvailable() { return i("quantityAvailable"); }
        public Boolean getRequiresShipping() { return b("requiresShipping"); }
        public Double getWeight() { return d("weight"); }
        public WeightUnit getWeightUnit() { return e("weightUnit", WeightUnit.class); }
        public MoneyV2 getPrice() { return o("price", MoneyV2.class); }
        public MoneyV2 getCompareAtPrice() { return o("compareAtPrice", MoneyV2.class); }
        public Image getImage() { return o("image", Image.class); }
        public Product getProduct() { return o("product", Product.class); }
        public List<SelectedOption> getSelectedOptions() { return l("selectedOptions", SelectedOption.class); }
        public Metafield getMetafield() { return o("metafield", Metafield.class); }
        public List<Metafield> getMetafields() { return l("metafields", Metafield.class); }
        public StoreAvailabilityConnection getStoreAvailability() { return o("storeAvailability", StoreAvailabilityConnection.class); }
    }

    public interface MerchandiseQueryDefinition { void define(MerchandiseQuery q); }

    public static class MerchandiseQuery extends Query<MerchandiseQuery> {
        public MerchandiseQuery onProductVariant(ProductVariantQueryDefinition def) { return on("ProductVariant", new ProductVariantQuery(), def::define); }
    }

    public interface ProductVariantConnectionQueryDefinition { void define(ProductVariantConnectionQuery q); }

    public static class ProductVariantConnectionQuery extends ConnectionQuery<ProductVariantConnectionQuery> {
        public ProductVariantConnectionQuery edges(ProductVariantEdgeQueryDefinition def) { return f("edges", new ProductVariantEdgeQuery(), def::define); }
        public ProductVariantConnectionQuery nodes(ProductVariantQueryDefinition def) { return f("nodes", new ProductVariantQuery(), def::define); }
    }

    public interface ProductVariantEdgeQueryDefinition { void define(ProductVariantEdgeQuery q); }

    public static class ProductVariantEdgeQuery extends EdgeQuery<ProductVariantEdgeQuery> {
        public ProductVariantEdgeQuery node(ProductVariantQueryDefinition def) { return f("node", new ProductVariantQuery(), def::define); }
    }

    public static class ProductVariantConnection extends Connection<ProductVariantEdge, ProductVariant> {
        public ProductVariantConnection() { super(ProductVariantEdge.class, ProductVariant.class); }
    }

    public static class ProductVariantEdge extends Edge<ProductVariant> {
        public ProductVariantEdge() { super(ProductVariant.class); }
    }

    public interface ProductOptionQueryDefinition { void define(ProductOptionQuery q); }

    public static class ProductOptionQuery extends Query<ProductOptionQuery> {
        public ProductOptionQuery name() { return f("name"); }
        public ProductOptionQuery values() { return f("values"); }
    }

    public static class ProductOption extends Obj implements Node {
        public ID getId() { return id("id"); }
        public String getName() { return s("name"); }
        public List<String> getValues() { return sl("values"); }
    }

    public interface SelectedOptionQueryDefinition { void define(SelectedOptionQuery q); }

    public static class SelectedOptionQuery extends Query<SelectedOptionQuery> {
        public SelectedOptionQuery name() { return f("name"); }
        public SelectedOptionQuery value() { return f("value"); }
    }

    public static class SelectedOption extends Obj {
        public String getName() { return s("name"); }
        public String getValue() { return s("value"); }
    }

    public interface MoneyV2QueryDefinition { void define(MoneyV2Query q); }

    public static class MoneyV2Query extends Query<MoneyV2Query> {
        public MoneyV2Query amount() { return f("amount"); }
        public MoneyV2Query currencyCode() { return f("currencyCode"); }
    }

    public interface PricingValue { }

    public static class MoneyV2 extends Obj implements PricingValue {
        /** A decimal string, e.g. "2500.0". */
        public String getAmount() { return s("amount"); }
        public CurrencyCode getCurrencyCode() { return e("currencyCode", CurrencyCode.class); }
    }

    public static class PricingPercentageValue extends Obj implements PricingValue {
        public Double getPercentage() { return d("percentage"); }
    }

    public interface PricingValueQueryDefinition { void define(PricingValueQuery q); }

    public static class PricingValueQuery extends Query<PricingValueQuery> {
        public PricingValueQuery onMoneyV2(MoneyV2QueryDefinition def) { return on("MoneyV2", new MoneyV2Query(), def::define); }
        public PricingValueQuery onPricingPercentageValue(PricingPercentageValueQueryDefinition def) { return on("PricingPercentageValue", new PricingPercentageValueQuery(), def::define); }
    }

    public interface PricingPercentageValueQueryDefinition { void define(PricingPercentageValueQuery q); }

    public static class PricingPercentageValueQuery extends Query<PricingPercentageValueQuery> {
        public PricingPercentageValueQuery percentage() { return f("percentage"); }
    }

    public interface ProductPriceRangeQueryDefinition { void define(ProductPriceRangeQuery q); }

    public static class ProductPriceRangeQuery extends Query<ProductPriceRangeQuery> {
        public ProductPriceRangeQuery maxVariantPrice(MoneyV2QueryDefinition def) { return f("maxVariantPrice", new MoneyV2Query(), def::define); }
        public ProductPriceRangeQuery minVariantPrice(MoneyV2QueryDefinition def) { return f("minVariantPrice", new MoneyV2Query(), def::define); }
    }

    public static class ProductPriceRange extends Obj {
        public MoneyV2 getMaxVariantPrice() { return o("maxVariantPrice", MoneyV2.class); }
        public MoneyV2 getMinVariantPrice() { return o("minVariantPrice", MoneyV2.class); }
    }

    public static class HasMetafieldsIdentifier extends Input<HasMetafieldsIdentifier> {
        public HasMetafieldsIdentifier(String key) { set("key", key); }
        public HasMetafieldsIdentifier setNamespace(String v) { return set("namespace", v); }
    }

    public interface MetafieldQueryDefinition { void define(MetafieldQuery q); }

    public static class MetafieldQuery extends Query<MetafieldQuery> {
        public MetafieldQuery key() { return f("key"); }
        public MetafieldQuery namespace() { return f("namespace"); }
        public MetafieldQuery value() { return f("value"); }
        public MetafieldQuery type() { return f("type"); }
        public MetafieldQuery description() { return f("description"); }
    }

    public static class Metafield extends Obj implements Node {
        public ID getId() { return id("id"); }
        public String getKey() { return s("key"); }
        public String getNamespace() { return s("namespace"); }
        public String getValue() { return s("value"); }
        public String getType() { return s("type"); }
        public String getDescription() { return s("description"); }
    }

    // ---------------------------------------------------------------- images and media

    public interface ImageQueryDefinition { void define(ImageQuery q); }

    public static class ImageQuery extends Query<ImageQuery> {
        public ImageQuery id() { return f("id"); }
        public ImageQuery url() { return f("url"); }
        public ImageQuery src() { return f("src"); }
        public ImageQuery originalSrc() { return f("originalSrc"); }
        public ImageQuery altText() { return f("altText"); }
        public ImageQuery width() { return f("width"); }
        public ImageQuery height() { return f("height"); }
        public ImageQuery transformedSrc(TransformedSrcArgumentsDefinition a) { Map<String, Object> m = args(new TransformedSrcArguments(), a::define); selection.fields.put("transformedSrc", new Field("transformedSrc", m, null)); return this; }

        public static class TransformedSrcArguments extends Arguments<TransformedSrcArguments> {
            public TransformedSrcArguments maxWidth(Integer v) { return a("maxWidth", v); }
            public TransformedSrcArguments maxHeight(Integer v) { return a("maxHeight", v); }
        }

        public interface TransformedSrcArgumentsDefinition { void define(TransformedSrcArguments a); }
    }

    public static class Image extends Obj {
        public ID getId() { return id("id"); }
        public String getUrl() { return s("url"); }
        public String getSrc() { return s("src"); }
        public String getOriginalSrc() { return s("originalSrc"); }
        public String getTransformedSrc() { return s("transformedSrc"); }
        public String getAltText() { return s("altText"); }
        public Integer getWidth() { return i("width"); }
        public Integer getHeight() { return i("height"); }
    }

    public interface ImageConnectionQueryDefinition { void define(ImageConnectionQuery q); }

    public static class ImageConnectionQuery extends ConnectionQuery<ImageConnectionQuery> {
        public ImageConnectionQuery edges(ImageEdgeQueryDefinition def) { return f("edges", new ImageEdgeQuery(), def::define); }
        public ImageConnectionQuery nodes(ImageQueryDefinition def) { return f("nodes", new ImageQuery(), def::define); }
    }

    public interface ImageEdgeQueryDefinition { void define(ImageEdgeQuery q); }

    public static class ImageEdgeQuery extends EdgeQuery<ImageEdgeQuery> {
        public ImageEdgeQuery node(ImageQueryDefinition def) { return f("node", new ImageQuery(), def::define); }
    }

    public static class ImageConnection extends Connection<ImageEdge, Image> {
        public ImageConnection() { super(ImageEdge.class, Image.class); }
    }

    public static class ImageEdge extends Edge<Image> {
        public ImageEdge() { super(Image.class); }
    }

    /**
     * Only Video and MediaImage implement this here. A media node with __typename Model3d or
     * ExternalVideo, types the SDK also has classes for, makes wrap throw.
     */
    public interface Media { }

    public interface MediaQueryDefinition { void define(MediaQuery q); }

    public static class MediaQuery extends Query<MediaQuery> {
        public MediaQuery onVideo(VideoQueryDefinition def) { return on("Video", new VideoQuery(), def::define); }
        public MediaQuery onMediaImage(MediaImageQueryDefinition def) { return on("MediaImage", new MediaImageQuery(), def::define); }
    }

    public interface VideoQueryDefinition { void define(VideoQuery q); }

    public static class VideoQuery extends Query<VideoQuery> {
        public VideoQuery sources(VideoSourceQueryDefinition def) { return f("sources", new VideoSourceQuery(), def::define); }
        public VideoQuery previewImage(ImageQueryDefinition def) { return f("previewImage", new ImageQuery(), def::define); }
    }

    public static class Video extends Obj implements Media, Node {
        public ID getId() { return id("id"); }
        public List<VideoSource> getSources() { return l("sources", VideoSource.class); }
        public Image getPreviewImage() { return o("previewImage", Image.class); }
    }

    public interface VideoSourceQueryDefinition { void define(VideoSourceQuery q); }

    public static class VideoSourceQuery extends Query<VideoSourceQuery> {
        public VideoSourceQuery url() { return f("url"); }
        public VideoSourceQuery format() { return f("format"); }
        public VideoSourceQuery mimeType() { return f("mimeType"); }
    }

    public static class VideoSource extends Obj {
        public String getUrl() { return s("url"); }
        public String getFormat() { return s("format"); }
        public String getMimeType() { return s("mimeType"); }
    }

    public interface MediaImageQueryDefinition { void define(MediaImageQuery q); }

    public static class MediaImageQuery extends Query<MediaImageQuery> {
        public MediaImageQuery image(ImageQueryDefinition def) { return f("image", new ImageQuery(), def::define); }
    }

    public static class MediaImage extends Obj implements Media, Node {
        public ID getId() { return id("id"); }
        public Image getImage() { return o("image", Image.class); }
    }

    public interface MediaConnectionQueryDefinition { void define(MediaConnectionQuery q); }

    public static class MediaConnectionQuery extends ConnectionQuery<MediaConnectionQuery> {
        public MediaConnectionQuery edges(MediaEdgeQueryDefinition def) { return f("edges", new MediaEdgeQuery(), def::define); }
        public MediaConnectionQuery nodes(MediaQueryDefinition def) { return f("nodes", new MediaQuery(), def::define); }
    }

    public interface MediaEdgeQueryDefinition { void define(MediaEdgeQuery q); }

    public static class MediaEdgeQuery extends EdgeQuery<MediaEdgeQuery> {
        public MediaEdgeQuery node(MediaQueryDefinition def) { return f("node", new MediaQuery(), def::define); }
    }

    public static class MediaConnection extends Connection<MediaEdge, Media> {
        public MediaConnection() { super(MediaEdge.class, Media.class); }
    }

    public static class MediaEdge extends Edge<Media> {
        public MediaEdge() { super(Media.class); }
    }

    // ---------------------------------------------------------------- store availability

    public interface StoreAvailabilityQueryDefinition { void define(StoreAvailabilityQuery q); }

    public static class StoreAvailabilityQuery extends Query<StoreAvailabilityQuery> {
        public StoreAvailabilityQuery available() { return f("available"); }
        public StoreAvailabilityQuery pickUpTime() { return f("pickUpTime"); }
        public StoreAvailabilityQuery quantityAvailable() { return f("quantityAvailable"); }
        public StoreAvailabilityQuery location(LocationQueryDefinition def) { return f("location", new LocationQuery(), def::define); }
    }

    public static class StoreAvailability extends Obj {
        public Boolean getAvailable() { return b("available"); }
        public String getPickUpTime() { return s("pickUpTime"); }
        public Integer getQuantityAvailable() { return i("quantityAvailable"); }
        public Location getLocation() { return o("location", Location.class); }
    }

    public interface StoreAvailabilityConnectionQueryDefinition { void define(StoreAvailabilityConnectionQuery q); }

    public static class StoreAvailabilityConnectionQuery extends ConnectionQuery<StoreAvailabilityConnectionQuery> {
        public StoreAvailabilityConnectionQuery edges(StoreAvailabilityEdgeQueryDefinition def) { return f("edges", new StoreAvailabilityEdgeQuery(), def::define); }
    }

    public interface StoreAvailabilityEdgeQueryDefinition { void define(StoreAvailabilityEdgeQuery q); }

    public static class StoreAvailabilityEdgeQuery extends EdgeQuery<StoreAvailabilityEdgeQuery> {
        public StoreAvailabilityEdgeQuery node(StoreAvailabilityQueryDefinition def) { return f("node", new StoreAvailabilityQuery(), def::define); }
    }

    public static class StoreAvailabilityConnection extends Connection<StoreAvailabilityEdge, StoreAvailability> {
        public StoreAvailabilityConnection() { super(StoreAvailabilityEdge.class, StoreAvailability.class); }
    }

    public static class StoreAvailabilityEdge extends Edge<StoreAvailability> {
        public StoreAvailabilityEdge() { super(StoreAvailability.class); }
    }

    public interface LocationQueryDefinition { void define(LocationQuery q); }

    public static class LocationQuery extends Query<LocationQuery> {
        public LocationQuery name() { return f("name"); }
        public LocationQuery address(LocationAddressQueryDefinition def) { return f("address", new LocationAddressQuery(), def::define); }
    }

    public static class Location extends Obj implements Node {
        public ID getId() { return id("id"); }
        public String getName() { return s("name"); }
        public LocationAddress getAddress() { return o("address", LocationAddress.class); }
    }

    public interface LocationAddressQueryDefinition { void define(LocationAddressQuery q); }

    public static class LocationAddressQuery extends Query<LocationAddressQuery> {
        public LocationAddressQuery address1() { return f("address1"); }
        public LocationAddressQuery address2() { return f("address2"); }
        public LocationAddressQuery city() { return f("city"); }
        public LocationAddressQuery country() { return f("country"); }
        public LocationAddressQuery zip() { return f("zip"); }
        public LocationAddressQuery phone() { return f("phone"); }
        public LocationAddressQuery latitude() { return f("latitude"); }
        public LocationAddressQuery longitude() { return f("longitude"); }
    }

    public static class LocationAddress extends Obj {
        public String getAddress1() { return s("address1"); }
        public String getAddress2() { return s("address2"); }
        public String getCity() { return s("city"); }
        public String getCountry() { return s("country"); }
        public String getZip() { return s("zip"); }
        public String getPhone() { return s("phone"); }
        public Double getLatitude() { return d("latitude"); }
        public Double getLongitude() { return d("longitude"); }
    }

    // ---------------------------------------------------------------- collections and filters

    public interface CollectionQueryDefinition { void define(CollectionQuery q); }

    public static class CollectionQuery extends Query<CollectionQuery> {
        public CollectionQuery title() { return f("title"); }
        public CollectionQuery handle() { return f("handle"); }
        public CollectionQuery description() { return f("description"); }
        public CollectionQuery descriptionHtml() { return f("descriptionHtml"); }
        public CollectionQuery updatedAt() { return f("updatedAt"); }
        public CollectionQuery onlineStoreUrl() { return f("onlineStoreUrl"); }
        public CollectionQuery image(ImageQueryDefinition def) { return f("image", new ImageQuery(), def::define); }
        public CollectionQuery metafield(String key, MetafieldArgumentsDefinition a, MetafieldQueryDefinition def) { MetafieldArguments ma = new MetafieldArguments(); ma.a("key", key); return f("metafield", args(ma, a::define), new MetafieldQuery(), def::define); }
        public CollectionQuery metafields(List<HasMetafieldsIdentifier> identifiers, MetafieldQueryDefinition def) { return f("metafields", args("identifiers", identifiers), new MetafieldQuery(), def::define); }
        public CollectionQuery products(ProductsArgumentsDefinition a, ProductConnectionQueryDefinition def) { return f("products", args(new ProductsArguments(), a::define), new ProductConnectionQuery(), def::define); }

        public static class MetafieldArguments extends Arguments<MetafieldArguments> {
            public MetafieldArguments namespace(String v) { return a("namespace", v); }
        }

        public interface MetafieldArgumentsDefinition { void define(MetafieldArguments a); }

        public static class ProductsArguments extends Paged<ProductsArguments> {
            public ProductsArguments sortKey(ProductCollectionSortKeys v) { return a("sortKey", v); }
            public ProductsArguments filters(List<ProductFilter> v) { return a("filters", v); }
        }

        public interface ProductsArgumentsDefinition { void define(ProductsArguments a); }
    }

    public static class Collection extends Obj implements Node {
        public ID getId() { return id("id"); }
        public String getTitle() { return s("title"); }
        public String getHandle() { return s("handle"); }
        public String getDescription() { return s("description"); }
        public String getDescriptionHtml() { return s("descriptionHtml"); }
        public String getUpdatedAt() { return s("updatedAt"); }
        public String getOnlineStoreUrl() { return s("onlineStoreUrl"); }
        public Image getImage() { return o("image", Image.class); }
        public Metafield getMetafield() { return o("metafield", Metafield.class); }
        public List<Metafield> getMetafields() { return l("metafields", Metafield.class); }
        public ProductConnection getProducts() { return o("products", ProductConnection.class); }
    }

    public interface CollectionConnectionQueryDefinition { void define(CollectionConnectionQuery q); }

    public static class CollectionConnectionQuery extends ConnectionQuery<CollectionConnectionQuery> {
        public CollectionConnectionQuery edges(CollectionEdgeQueryDefinition def) { return f("edges", new CollectionEdgeQuery(), def::define); }
        public CollectionConnectionQuery nodes(CollectionQueryDefinition def) { return f("nodes", new CollectionQuery(), def::define); }
    }

    public interface CollectionEdgeQueryDefinition { void define(CollectionEdgeQuery q); }

    public static class CollectionEdgeQuery extends EdgeQuery<CollectionEdgeQuery> {
        public CollectionEdgeQuery node(CollectionQueryDefinition def) { return f("node", new CollectionQuery(), def::define); }
    }

    public static class CollectionConnection extends Connection<CollectionEdge, Collection> {
        public CollectionConnection() { super(CollectionEdge.class, Collection.class); }
    }

    public static class CollectionEdge extends Edge<Collection> {
        public CollectionEdge() { super(Collection.class); }
    }

    public static class ProductFilter extends Input<ProductFilter> {
        public ProductFilter setAvailable(Boolean v) { return set("available", v); }
        public ProductFilter setPrice(PriceRangeFilter v) { return set("price", v); }
        public ProductFilter setProductType(String v) { return set("productType", v); }
        public ProductFilter setProductVendor(String v) { return set("productVendor", v); }
        public ProductFilter setTag(String v) { return set("tag", v); }
        public ProductFilter setVariantOption(VariantOptionFilter v) { return set("variantOption", v); }
        public ProductFilter setProductMetafield(MetafieldFilter v) { return set("productMetafield", v); }
    }

    public static class PriceRangeFilter extends Input<PriceRangeFilter> {
        public PriceRangeFilter setMin(Double v) { return set("min", v); }
        public PriceRangeFilter setMax(Double v) { return set("max", v); }
    }

    public static class VariantOptionFilter extends Input<VariantOptionFilter> {
        public VariantOptionFilter(String name, String value) { set("name", name); set("value", value); }
    }

    public static class MetafieldFilter extends Input<MetafieldFilter> {
        public MetafieldFilter(String namespace, String key, String value) { set("namespace", namespace); set("key", key); set("value", value); }
    }

    public interface FilterQueryDefinition { void define(FilterQuery q); }

    public static class FilterQuery extends Query<FilterQuery> {
        public FilterQuery id() { return f("id"); }
        public FilterQuery label() { return f("label"); }
        public FilterQuery type() { return f("type"); }
        public FilterQuery values(FilterValueQueryDefinition def) { return f("values", new FilterValueQuery(), def::define); }
    }

    public static class Filter extends Obj {
        public String getId() { return s("id"); }
        public String getLabel() { return s("label"); }
        public FilterType getType() { return e("type", FilterType.class); }
        public List<FilterValue> getValues() { return l("values", FilterValue.class); }
    }

    public interface FilterValueQueryDefinition { void define(FilterValueQuery q); }

    public static class FilterValueQuery extends Query<FilterValueQuery> {
        public FilterValueQuery id() { return f("id"); }
        public FilterValueQuery label() { return f("label"); }
        public FilterValueQuery count() { return f("count"); }
        public FilterValueQuery input() { return f("input"); }
    }

    public static class FilterValue extends Obj {
        public String getId() { return s("id"); }
        public String getLabel() { return s("label"); }
        public Integer getCount() { return i("count"); }
        /** The ProductFilter this value stands for, as a JSON string. */
        public String getInput() { return s("input"); }
    }

    // ---------------------------------------------------------------- carts

    public interface CartQueryDefinition { void define(CartQuery q); }

    public static class CartQuery extends Query<CartQuery> {
        public CartQuery checkoutUrl() { return f("checkoutUrl"); }
        public CartQuery createdAt() { return f("createdAt"); }
        public CartQuery updatedAt() { return f("updatedAt"); }
        public CartQuery note() { return f("note"); }
        public CartQuery totalQuantity() { return f("totalQuantity"); }
        public CartQuery lines(LinesArgumentsDefinition a, BaseCartLineConnectionQueryDefinition def) { return f("lines", args(new LinesArguments(), a::define), new BaseCartLineConnectionQuery(), def::define); }
        public CartQuery buyerIdentity(CartBuyerIdentityQueryDefinition def) { return f("buyerIdentity", new CartBuyerIdentityQuery(), def::define); }
        public CartQuery delivery(CartDeliveryQueryDefinition def) { return f("delivery", new CartDeliveryQuery(), def::define); }
        public CartQuery discountCodes(CartDiscountCodeQueryDefinition def) { return f("discountCodes", new CartDiscountCodeQuery(), def::define); }
        public CartQuery cost(CartCostQueryDefinition def) { return f("cost", new CartCostQuery(), def::define); }
        public CartQuery attributes(AttributeQueryDefinition def) { return f("attributes", new AttributeQuery(), def::define); }

        public static class LinesArguments extends Paged<LinesArguments> { }

        public interface LinesArgumentsDefinition { void define(LinesArguments a); }
    }

    public static class Cart extends Obj implements Node {
        public ID getId() { return id("id"); }
        public String getCheckoutUrl() { return s("checkoutUrl"); }
        public String getCreatedAt() { return s("createdAt"); }
        public String getUpdatedAt() { return s("updatedAt"); }
        public String getNote() { return s("note"); }
        public Integer getTotalQuantity() { return i("totalQuantity"); }
        public BaseCartLineConnection getLines() { return o("lines", BaseCartLineConnection.class); }
        public CartBuyerIdentity getBuyerIdentity() { return o("buyerIdentity", CartBuyerIdentity.class); }
        public CartDelivery getDelivery() { return o("delivery", CartDelivery.class); }
        public List<CartDiscountCode> getDiscountCodes() { return l("discountCodes", CartDiscountCode.class); }
        public CartCost getCost() { return o("cost", CartCost.class); }
        public List<Attribute> getAttributes() { return l("attributes", Attribute.class); }
    }

    /**
     * CartLine is the only class here that implements this. A line of the Storefront API's
     * ComponentizableCartLine type has no class and makes wrap throw.
     */
    public interface BaseCartLine extends Node {
        Integer getQuantity();
        Merchandise getMerchandise();
        List<Attribute> getAttributes();
    }

    public interface BaseCartLineQueryDefinition { void define(BaseCartLineQuery q); }

    public static class BaseCartLineQuery extends Query<BaseCartLineQuery> {
        public BaseCartLineQuery id() { return f("id"); }
        public BaseCartLineQuery quantity() { return f("quantity"); }
        public BaseCartLineQuery merchandise(MerchandiseQueryDefinition def) { return f("merchandise", new MerchandiseQuery(), def::define); }
        public BaseCartLineQuery attributes(AttributeQueryDefinition def) { return f("attributes", new AttributeQuery(), def::define); }
    }

    public static class CartLine extends Obj implements BaseCartLine {
        public ID getId() { return id("id"); }
        public Integer getQuantity() { return i("quantity"); }
        public Merchandise getMerchandise() { return o("merchandise", Merchandise.class); }
        public List<Attribute> getAttributes() { return l("attributes", Attribute.class); }
    }

    public interface BaseCartLineConnectionQueryDefinition { void define(BaseCartLineConnectionQuery q); }

    public static class BaseCartLineConnectionQuery extends ConnectionQuery<BaseCartLineConnectionQuery> {
        public BaseCartLineConnectionQuery edges(BaseCartLineEdgeQueryDefinition def) { return f("edges", new BaseCartLineEdgeQuery(), def::define); }
        public BaseCartLineConnectionQuery nodes(BaseCartLineQueryDefinition def) { return f("nodes", new BaseCartLineQuery(), def::define); }
    }

    public interface BaseCartLineEdgeQueryDefinition { void define(BaseCartLineEdgeQuery q); }

    public static class BaseCartLineEdgeQuery extends EdgeQuery<BaseCartLineEdgeQuery> {
        public BaseCartLineEdgeQuery node(BaseCartLineQueryDefinition def) { return f("node", new BaseCartLineQuery(), def::define); }
    }

    public static class BaseCartLineConnection extends Connection<BaseCartLineEdge, BaseCartLine> {
        public BaseCartLineConnection() { super(BaseCartLineEdge.class, BaseCartLine.class); }
    }

    public static class BaseCartLineEdge extends Edge<BaseCartLine> {
        public BaseCartLineEdge() { super(BaseCartLine.class); }
    }

    public interface CartCostQueryDefinition { void define(CartCostQuery q); }

    public static class CartCostQuery extends Query<CartCostQuery> {
        public CartCostQuery subtotalAmount(MoneyV2QueryDefinition def) { return f("subtotalAmount", new MoneyV2Query(), def::define); }
        public CartCostQuery totalAmount(MoneyV2QueryDefinition def) { return f("totalAmount", new MoneyV2Query(), def::define); }
        public CartCostQuery checkoutChargeAmount(MoneyV2QueryDefinition def) { return f("checkoutChargeAmount", new MoneyV2Query(), def::define); }
        public CartCostQuery totalTaxAmount(MoneyV2QueryDefinition def) { return f("totalTaxAmount", new MoneyV2Query(), def::define); }
    }

    public static class CartCost extends Obj {
        public MoneyV2 getSubtotalAmount() { return o("subtotalAmount", MoneyV2.class); }
        public MoneyV2 getTotalAmount() { return o("totalAmount", MoneyV2.class); }
        public MoneyV2 getCheckoutChargeAmount() { return o("checkoutChargeAmount", MoneyV2.class); }
        public MoneyV2 getTotalTaxAmount() { return o("totalTaxAmount", MoneyV2.class); }
    }

    public interface CartBuyerIdentityQueryDefinition { void define(CartBuyerIdentityQuery q); }

    public static class CartBuyerIdentityQuery extends Query<CartBuyerIdentityQuery> {
        public CartBuyerIdentityQuery email() { return f("email"); }
        public CartBuyerIdentityQuery phone() { return f("phone"); }
        public CartBuyerIdentityQuery countryCode() { return f("countryCode"); }
        public CartBuyerIdentityQuery customer(CustomerQueryDefinition def) { return f("customer", new CustomerQuery(), def::define); }
    }

    public static class CartBuyerIdentity extends Obj {
        public String getEmail() { return s("email"); }
        public String getPhone() { return s("phone"); }
        public CountryCode getCountryCode() { return e("countryCode", CountryCode.class); }
        public Customer getCustomer() { return o("customer", Customer.class); }
    }

    public interface CartDeliveryQueryDefinition { void define(CartDeliveryQuery q); }

    public static class CartDeliveryQuery extends Query<CartDeliveryQuery> {
        public CartDeliveryQuery addresses(CartSelectableAddressQueryDefinition def) { return f("addresses", new CartSelectableAddressQuery(), def::define); }
    }

    public static class CartDelivery extends Obj {
        public List<CartSelectableAddress> getAddresses() { return l("addresses", CartSelectableAddress.class); }
    }

    public interface CartSelectableAddressQueryDefinition { void define(CartSelectableAddressQuery q); }

    public static class CartSelectableAddressQuery extends Query<CartSelectableAddressQuery> {
        public CartSelectableAddressQuery id() { return f("id"); }
        public CartSelectableAddressQuery selected() { return f("selected"); }
        public CartSelectableAddressQuery oneTimeUse() { return f("oneTimeUse"); }
        public CartSelectableAddressQuery address(CartAddressQueryDefinition def) { return f("address", new CartAddressQuery(), def::define); }
    }

    public static class CartSelectableAddress extends Obj {
        public ID getId() { return id("id"); }
        public Boolean getSelected() { return b("selected"); }
        public Boolean getOneTimeUse() { return b("oneTimeUse"); }
        public CartAddress getAddress() { return o("address", CartAddress.class); }
    }

    public interface CartAddress { }

    public interface CartAddressQueryDefinition { void define(CartAddressQuery q); }

    public static class CartAddressQuery extends Query<CartAddressQuery> {
        public CartAddressQuery onCartDeliveryAddress(CartDeliveryAddressQueryDefinition def) { return on("CartDeliveryAddress", new CartDeliveryAddressQuery(), def::define); }
    }

    public interface CartDeliveryAddressQueryDefinition { void define(CartDeliveryAddressQuery q); }

    public static class CartDeliveryAddressQuery extends Query<CartDeliveryAddressQuery> {
        public CartDeliveryAddressQuery address1() { return f("address1"); }
        public CartDeliveryAddressQuery address2() { return f("address2"); }
        public CartDeliveryAddressQuery city() { return f("city"); }
        public CartDeliveryAddressQuery company() { return f("company"); }
        public CartDeliveryAddressQuery countryCode() { return f("countryCode"); }
        public CartDeliveryAddressQuery provinceCode() { return f("provinceCode"); }
        public CartDeliveryAddressQuery zip() { return f("zip"); }
        public CartDeliveryAddressQuery firstName() { return f("firstName"); }
        public CartDeliveryAddressQuery lastName() { return f("lastName"); }
        public CartDeliveryAddressQuery name() { return f("name"); }
        public CartDeliveryAddressQuery phone() { return f("phone"); }
        public CartDeliveryAddressQuery formatted() { return f("formatted"); }
    }

    public static class CartDeliveryAddress extends Obj implements CartAddress {
        public String getAddress1() { return s("address1"); }
        public String getAddress2() { return s("address2"); }
        public String getCity() { return s("city"); }
        public String getCompany() { return s("company"); }
        public String getCountryCode() { return s("countryCode"); }
        public String getProvinceCode() { return s("provinceCode"); }
        public String getZip() { return s("zip"); }
        public String getFirstName() { return s("firstName"); }
        public String getLastName() { return s("lastName"); }
        public String getName() { return s("name"); }
        public String getPhone() { return s("phone"); }
        public List<String> getFormatted() { return sl("formatted"); }
    }

    public interface CartDiscountCodeQueryDefinition { void define(CartDiscountCodeQuery q); }

    public static class CartDiscountCodeQuery extends Query<CartDiscountCodeQuery> {
        public CartDiscountCodeQuery code() { return f("code"); }
        public CartDiscountCodeQuery applicable() { return f("applicable"); }
    }

    public static class CartDiscountCode extends Obj {
        public String getCode() { return s("code"); }
        public Boolean getApplicable() { return b("applicable"); }
    }

    public interface AttributeQueryDefinition { void define(AttributeQuery q); }

    public static class AttributeQuery extends Query<AttributeQuery> {
        public AttributeQuery key() { return f("key"); }
        public AttributeQuery value() { return f("value"); }
    }

    public static class Attribute extends Obj {
        public String getKey() { return s("key"); }
        public String getValue() { return s("value"); }
    }

    public interface CartUserErrorQueryDefinition { void define(CartUserErrorQuery q); }

    public static class CartUserErrorQuery extends Query<CartUserErrorQuery> {
        public CartUserErrorQuery code() { return f("code"); }
        public CartUserErrorQuery field() { return f("field"); }
        public CartUserErrorQuery message() { return f("message"); }
    }

    public static class CartUserError extends Obj {
        public CartErrorCode getCode() { return e("code", CartErrorCode.class); }
        public List<String> getField() { return sl("field"); }
        public String getMessage() { return s("message"); }
    }

    public interface CartWarningQueryDefinition { void define(CartWarningQuery q); }

    public static class CartWarningQuery extends Query<CartWarningQuery> {
        public CartWarningQuery code() { return f("code"); }
        public CartWarningQuery message() { return f("message"); }
        public CartWarningQuery target() { return f("target"); }
    }

    public static class CartWarning extends Obj {
        public CartWarningCode getCode() { return e("code", CartWarningCode.class); }
        public String getMessage() { return s("message"); }
        public ID getTarget() { return id("target"); }
    }

    /** The selection shared by every cart mutation payload. */
    public abstract static class CartPayloadQuery<T extends CartPayloadQuery<T>> extends Query<T> {
        public T cart(CartQueryDefinition def) { return f("cart", new CartQuery(), def::define); }
        public T userErrors(CartUserErrorQueryDefinition def) { return f("userErrors", new CartUserErrorQuery(), def::define); }
        public T warnings(CartWarningQueryDefinition def) { return f("warnings", new CartWarningQuery(), def::define); }
    }

    public abstract static class CartPayload extends Obj {
        public Cart getCart() { return o("cart", Cart.class); }
        public List<CartUserError> getUserErrors() { return l("userErrors", CartUserError.class); }
        public List<CartWarning> getWarnings() { return l("warnings", CartWarning.class); }
    }

    public static class CartCreatePayloadQuery extends CartPayloadQuery<CartCreatePayloadQuery> { }
    public interface CartCreatePayloadQueryDefinition { void define(CartCreatePayloadQuery q); }
    public static class CartCreatePayload extends CartPayload { }
    public static class CartLinesAddPayloadQuery extends CartPayloadQuery<CartLinesAddPayloadQuery> { }
    public interface CartLinesAddPayloadQueryDefinition { void define(CartLinesAddPayloadQuery q); }
    public static class CartLinesAddPayload extends CartPayload { }
    public static class CartLinesUpdatePayloadQuery extends CartPayloadQuery<CartLinesUpdatePayloadQuery> { }
    public interface CartLinesUpdatePayloadQueryDefinition { void define(CartLinesUpdatePayloadQuery q); }
    public static class CartLinesUpdatePayload extends CartPayload { }
    public static class CartLinesRemovePayloadQuery extends CartPayloadQuery<CartLinesRemovePayloadQuery> { }
    public interface CartLinesRemovePayloadQueryDefinition { void define(CartLinesRemovePayloadQuery q); }
    public static class CartLinesRemovePayload extends CartPayload { }
    public static class CartBuyerIdentityUpdatePayloadQuery extends CartPayloadQuery<CartBuyerIdentityUpdatePayloadQuery> { }
    public interface CartBuyerIdentityUpdatePayloadQueryDefinition { void define(CartBuyerIdentityUpdatePayloadQuery q); }
    public static class CartBuyerIdentityUpdatePayload extends CartPayload { }
    public static class CartNoteUpdatePayloadQuery extends CartPayloadQuery<CartNoteUpdatePayloadQuery> { }
    public interface CartNoteUpdatePayloadQueryDefinition { void define(CartNoteUpdatePayloadQuery q); }
    public static class CartNoteUpdatePayload extends CartPayload { }
    public static class CartDiscountCodesUpdatePayloadQuery extends CartPayloadQuery<CartDiscountCodesUpdatePayloadQuery> { }
    public interface CartDiscountCodesUpdatePayloadQueryDefinition { void define(CartDiscountCodesUpdatePayloadQuery q); }
    public static class CartDiscountCodesUpdatePayload extends CartPayload { }

    public static class CartInput extends Input<CartInput> {
        public CartInput setLines(List<CartLineInput> v) { return set("lines", v); }
        public CartInput setAttributes(List<AttributeInput> v) { return set("attributes", v); }
        public CartInput setDiscountCodes(List<String> v) { return set("discountCodes", v); }
        public CartInput setNote(String v) { return set("note", v); }
        public CartInput setBuyerIdentity(CartBuyerIdentityInput v) { return set("buyerIdentity", v); }
    }

    public static class CartLineInput extends Input<CartLineInput> {
        public CartLineInput(ID merchandiseId) { set("merchandiseId", merchandiseId); }
        public CartLineInput setMerchandiseId(ID v) { return set("merchandiseId", v); }
        public CartLineInput setQuantity(Integer v) { return set("quantity", v); }
        public CartLineInput setAttributes(List<AttributeInput> v) { return set("attributes", v); }
    }

    public static class CartLineUpdateInput extends Input<CartLineUpdateInput> {
        public CartLineUpdateInput(ID id) { set("id", id); }
        public CartLineUpdateInput setMerchandiseId(ID v) { return set("merchandiseId", v); }
        public CartLineUpdateInput setQuantity(Integer v) { return set("quantity", v); }
        public CartLineUpdateInput setAttributes(List<AttributeInput> v) { return set("attributes", v); }
    }

    public static class AttributeInput extends Input<AttributeInput> {
        public AttributeInput(String key, String value) { set("key", key); set("value", value); }
    }

    public static class CartBuyerIdentityInput extends Input<CartBuyerIdentityInput> {
        public CartBuyerIdentityInput setEmail(String v) { return set("email", v); }
        public CartBuyerIdentityInput setPhone(String v) { return set("phone", v); }
        public CartBuyerIdentityInput setCountryCode(CountryCode v) { return set("countryCode", v); }
        public CartBuyerIdentityInput setCustomerAccessToken(String v) { return set("customerAccessToken", v); }
        public CartBuyerIdentityInput setDeliveryAddressPreferences(List<DeliveryAddressInput> v) { return set("deliveryAddressPreferences", v); }
    }

    public static class DeliveryAddressInput extends Input<DeliveryAddressInput> {
        public DeliveryAddressInput setDeliveryAddress(MailingAddressInput v) { return set("deliveryAddress", v); }
    }

    public static class CartDeliveryPreferenceInput extends Input<CartDeliveryPreferenceInput> {
        public CartDeliveryPreferenceInput setDeliveryMethod(List<PreferenceDeliveryMethodType> v) { return set("deliveryMethod", v); }
    }

    public static class MailingAddressInput extends Input<MailingAddressInput> {
        public MailingAddressInput setAddress1(String v) { return set("address1", v); }
        public MailingAddressInput setAddress2(String v) { return set("address2", v); }
        public MailingAddressInput setCity(String v) { return set("city", v); }
        public MailingAddressInput setCompany(String v) { return set("company", v); }
        public MailingAddressInput setCountry(String v) { return set("country", v); }
        public MailingAddressInput setFirstName(String v) { return set("firstName", v); }
        public MailingAddressInput setLastName(String v) { return set("lastName", v); }
        public MailingAddressInput setPhone(String v) { return set("phone", v); }
        public MailingAddressInput setProvince(String v) { return set("province", v); }
        public MailingAddressInput setZip(String v) { return set("zip", v); }
    }

    // ---------------------------------------------------------------- customers and orders

    public interface CustomerQueryDefinition { void define(CustomerQuery q); }

    public static class CustomerQuery extends Query<CustomerQuery> {
        public CustomerQuery id() { return f("id"); }
        public CustomerQuery firstName() { return f("firstName"); }
        public CustomerQuery lastName() { return f("lastName"); }
        public CustomerQuery displayName() { return f("displayName"); }
        public CustomerQuery email() { return f("email"); }
        public CustomerQuery phone() { return f("phone"); }
        public CustomerQuery acceptsMarketing() { return f("acceptsMarketing"); }
        public CustomerQuery createdAt() { return f("createdAt"); }
        public CustomerQuery tags() { return f("tags"); }
        public CustomerQuery numberOfOrders() { return f("numberOfOrders"); }
        public CustomerQuery defaultAddress(MailingAddressQueryDefinition def) { return f("defaultAddress", new MailingAddressQuery(), def::define); }
        public CustomerQuery addresses(AddressesArgumentsDefinition a, MailingAddressConnectionQueryDefinition def) { return f("addresses", args(new AddressesArguments(), a::define), new MailingAddressConnectionQuery(), def::define); }
        public CustomerQuery orders(OrdersArgumentsDefinition a, OrderConnectionQueryDefinition def) { return f("orders", args(new OrdersArguments(), a::define), new OrderConnectionQuery(), def::define); }

        public static class AddressesArguments extends Paged<AddressesArguments> { }

        public interface AddressesArgumentsDefinition { void define(AddressesArguments a); }

        public static class OrdersArguments extends Paged<OrdersArguments> {
            public OrdersArguments sortKey(OrderSortKeys v) { return a("sortKey", v); }
            public OrdersArguments query(String v) { return a("query", v); }
        }

        public interface OrdersArgumentsDefinition { void define(OrdersArguments a); }
    }

    public static class Customer extends Obj implements Node {
        public ID getId() { return id("id"); }
        public String getFirstName() { return s("firstName"); }
        public String getLastName() { return s("lastName"); }
        public String getDisplayName() { return s("displayName"); }
        public String getEmail() { return s("email"); }
        public String getPhone() { return s("phone"); }
        public Boolean getAcceptsMarketing() { return b("acceptsMarketing"); }
        public String getCreatedAt() { return s("createdAt"); }
        public List<String> getTags() { return sl("tags"); }
        public String getNumberOfOrders() { return s("numberOfOrders"); }
        public MailingAddress getDefaultAddress() { return o("defaultAddress", MailingAddress.class); }
        public MailingAddressConnection getAddresses() { return o("addresses", MailingAddressConnection.class); }
        public OrderConnection getOrders() { return o("orders", OrderConnection.class); }
    }

    public interface MailingAddressQueryDefinition { void define(MailingAddressQuery q); }

    public static class MailingAddressQuery extends Query<MailingAddressQuery> {
        public MailingAddressQuery id() { return f("id"); }
        public MailingAddressQuery address1() { return f("address1"); }
        public MailingAddressQuery address2() { return f("address2"); }
        public MailingAddressQuery city() { return f("city"); }
        public MailingAddressQuery company() { return f("company"); }
        public MailingAddressQuery country() { return f("country"); }
        public MailingAddressQuery countryCodeV2() { return f("countryCodeV2"); }
        public MailingAddressQuery firstName() { return f("firstName"); }
        public MailingAddressQuery lastName() { return f("lastName"); }
        public MailingAddressQuery name() { return f("name"); }
        public MailingAddressQuery phone() { return f("phone"); }
        public MailingAddressQuery province() { return f("province"); }
        public MailingAddressQuery provinceCode() { return f("provinceCode"); }
        public MailingAddressQuery zip() { return f("zip"); }
        public MailingAddressQuery latitude() { return f("latitude"); }
        public MailingAddressQuery longitude() { return f("longitude"); }
        public MailingAddressQuery formatted() { return f("formatted"); }
        public MailingAddressQuery formattedArea() { return f("formattedArea"); }
    }

    public static class MailingAddress extends Obj implements Node {
        public ID getId() { return id("id"); }
        public String getAddress1() { return s("address1"); }
        public String getAddress2() { return s("address2"); }
        public String getCity() { return s("city"); }
        public String getCompany() { return s("company"); }
        public String getCountry() { return s("country"); }
        public CountryCode getCountryCodeV2() { return e("countryCodeV2", CountryCode.class); }
        public String getFirstName() { return s("firstName"); }
        public String getLastName() { return s("lastName"); }
        public String getName() { return s("name"); }
        public String getPhone() { return s("phone"); }
        public String getProvince() { return s("province"); }
        public String getProvinceCode() { return s("provinceCode"); }
        public String getZip() { return s("zip"); }
        public Double getLatitude() { return d("latitude"); }
        public Double getLongitude() { return d("longitude"); }
        public List<String> getFormatted() { return sl("formatted"); }
        public String getFormattedArea() { return s("formattedArea"); }
    }

    public interface MailingAddressConnectionQueryDefinition { void define(MailingAddressConnectionQuery q); }

    public static class MailingAddressConnectionQuery extends ConnectionQuery<MailingAddressConnectionQuery> {
        public MailingAddressConnectionQuery edges(MailingAddressEdgeQueryDefinition def) { return f("edges", new MailingAddressEdgeQuery(), def::define); }
        public MailingAddressConnectionQuery nodes(MailingAddressQueryDefinition def) { return f("nodes", new MailingAddressQuery(), def::define); }
    }

    public interface MailingAddressEdgeQueryDefinition { void define(MailingAddressEdgeQuery q); }

    public static class MailingAddressEdgeQuery extends EdgeQuery<MailingAddressEdgeQuery> {
        public MailingAddressEdgeQuery node(MailingAddressQueryDefinition def) { return f("node", new MailingAddressQuery(), def::define); }
    }

    public static class MailingAddressConnection extends Connection<MailingAddressEdge, MailingAddress> {
        public MailingAddressConnection() { super(MailingAddressEdge.class, MailingAddress.class); }
    }

    public static class MailingAddressEdge extends Edge<MailingAddress> {
        public MailingAddressEdge() { super(MailingAddress.class); }
    }

    public interface OrderQueryDefinition { void define(OrderQuery q); }

    public static class OrderQuery extends Query<OrderQuery> {
        public OrderQuery name() { return f("name"); }
        public OrderQuery orderNumber() { return f("orderNumber"); }
        public OrderQuery email() { return f("email"); }
        public OrderQuery phone() { return f("phone"); }
        public OrderQuery processedAt() { return f("processedAt"); }
        public OrderQuery canceledAt() { return f("canceledAt"); }
        public OrderQuery cancelReason() { return f("cancelReason"); }
        public OrderQuery financialStatus() { return f("financialStatus"); }
        public OrderQuery fulfillmentStatus() { return f("fulfillmentStatus"); }
        public OrderQuery currencyCode() { return f("currencyCode"); }
        public OrderQuery statusUrl() { return f("statusUrl"); }
        public OrderQuery totalPrice(MoneyV2QueryDefinition def) { return f("totalPrice", new MoneyV2Query(), def::define); }
        public OrderQuery subtotalPrice(MoneyV2QueryDefinition def) { return f("subtotalPrice", new MoneyV2Query(), def::define); }
        public OrderQuery totalShippingPrice(MoneyV2QueryDefinition def) { return f("totalShippingPrice", new MoneyV2Query(), def::define); }
        public OrderQuery totalTax(MoneyV2QueryDefinition def) { return f("totalTax", new MoneyV2Query(), def::define); }
        public OrderQuery shippingAddress(MailingAddressQueryDefinition def) { return f("shippingAddress", new MailingAddressQuery(), def::define); }
        public OrderQuery customAttributes(AttributeQueryDefinition def) { return f("customAttributes", new AttributeQuery(), def::define); }
        public OrderQuery lineItems(LineItemsArgumentsDefinition a, OrderLineItemConnectionQueryDefinition def) { return f("lineItems", args(new LineItemsArguments(), a::define), new OrderLineItemConnectionQuery(), def::define); }
        public OrderQuery discountApplications(DiscountApplicationsArgumentsDefinition a, DiscountApplicationConnectionQueryDefinition def) { return f("discountApplications", args(new DiscountApplicationsArguments(), a::define), new DiscountApplicationConnectionQuery(), def::define); }

        public static class LineItemsArguments extends Paged<LineItemsArguments> { }

        public interface LineItemsArgumentsDefinition { void define(LineItemsArguments a); }

        public static class DiscountApplicationsArguments extends Paged<DiscountApplicationsArguments> { }

        public interface DiscountApplicationsArgumentsDefinition { void define(DiscountApplicationsArguments a); }
    }

    public static class Order extends Obj implements Node {
        public ID getId() { return id("id"); }
        public String getName() { return s("name"); }
        public Integer getOrderNumber() { return i("orderNumber"); }
        public String getEmail() { return s("email"); }
        public String getPhone() { return s("phone"); }
        public String getProcessedAt() { return s("processedAt"); }
        public String getCanceledAt() { return s("canceledAt"); }
        public OrderCancelReason getCancelReason() { return e("cancelReason", OrderCancelReason.class); }
        public OrderFinancialStatus getFinancialStatus() { return e("financialStatus", OrderFinancialStatus.class); }
        public OrderFulfillmentStatus getFulfillmentStatus() { return e("fulfillmentStatus", OrderFulfillmentStatus.class); }
        public CurrencyCode getCurrencyCode() { return e("currencyCode", CurrencyCode.class); }
        public String getStatusUrl() { return s("statusUrl"); }
        public MoneyV2 getTotalPrice() { return o("totalPrice", MoneyV2.class); }
        public MoneyV2 getSubtotalPrice() { return o("subtotalPrice", MoneyV2.class); }
        public MoneyV2 getTotalShippingPrice() { return o("totalShippingPrice", MoneyV2.class); }
        public MoneyV2 getTotalTax() { return o("totalTax", MoneyV2.class); }
        public MailingAddress getShippingAddress() { return o("shippingAddress", MailingAddress.class); }
        public List<Attribute> getCustomAttributes() { return l("customAttributes", Attribute.class); }
        public OrderLineItemConnection getLineItems() { return o("lineItems", OrderLineItemConnection.class); }
        public DiscountApplicationConnection getDiscountApplications() { return o("discountApplications", DiscountApplicationConnection.class); }
    }

    public interface OrderConnectionQueryDefinition { void define(OrderConnectionQuery q); }

    public static class OrderConnectionQuery extends ConnectionQuery<OrderConnectionQuery> {
        public OrderConnectionQuery edges(OrderEdgeQueryDefinition def) { return f("edges", new OrderEdgeQuery(), def::define); }
        public OrderConnectionQuery nodes(OrderQueryDefinition def) { return f("nodes", new OrderQuery(), def::define); }
        public OrderConnectionQuery totalCount() { return f("totalCount"); }
    }

    public interface OrderEdgeQueryDefinition { void define(OrderEdgeQuery q); }

    public static class OrderEdgeQuery extends EdgeQuery<OrderEdgeQuery> {
        public OrderEdgeQuery node(OrderQueryDefinition def) { return f("node", new OrderQuery(), def::define); }
    }

    public static class OrderConnection extends Connection<OrderEdge, Order> {
        public OrderConnection() { super(OrderEdge.class, Order.class); }
        public String getTotalCount() { return s("totalCount"); }
    }

    public static class OrderEdge extends Edge<Order> {
        public OrderEdge() { super(Order.class); }
    }

    public interface OrderLineItemQueryDefinition { void define(OrderLineItemQuery q); }

    public static class OrderLineItemQuery extends Query<OrderLineItemQuery> {
        public OrderLineItemQuery title() { return f("title"); }
        public OrderLineItemQuery quantity() { return f("quantity"); }
        public OrderLineItemQuery currentQuantity() { return f("currentQuantity"); }
        public OrderLineItemQuery variant(ProductVariantQueryDefinition def) { return f("variant", new ProductVariantQuery(), def::define); }
        public OrderLineItemQuery originalTotalPrice(MoneyV2QueryDefinition def) { return f("originalTotalPrice", new MoneyV2Query(), def::define); }
        public OrderLineItemQuery discountedTotalPrice(MoneyV2QueryDefinition def) { return f("discountedTotalPrice", new MoneyV2Query(), def::define); }
        public OrderLineItemQuery customAttributes(AttributeQueryDefinition def) { return f("customAttributes", new AttributeQuery(), def::define); }
    }

    public static class OrderLineItem extends Obj {
        public String getTitle() { return s("title"); }
        public Integer getQuantity() { return i("quantity"); }
        public Integer getCurrentQuantity() { return i("currentQuantity"); }
        public ProductVariant getVariant() { return o("variant", ProductVariant.class); }
        public MoneyV2 getOriginalTotalPrice() { return o("originalTotalPrice", MoneyV2.class); }
        public MoneyV2 getDiscountedTotalPrice() { return o("discountedTotalPrice", MoneyV2.class); }
        public List<Attribute> getCustomAttributes() { return l("customAttributes", Attribute.class); }
    }

    public interface OrderLineItemConnectionQueryDefinition { void define(OrderLineItemConnectionQuery q); }

    public static class OrderLineItemConnectionQuery extends ConnectionQuery<OrderLineItemConnectionQuery> {
        public OrderLineItemConnectionQuery edges(OrderLineItemEdgeQueryDefinition def) { return f("edges", new OrderLineItemEdgeQuery(), def::define); }
        public OrderLineItemConnectionQuery nodes(OrderLineItemQueryDefinition def) { return f("nodes", new OrderLineItemQuery(), def::define); }
    }

    public interface OrderLineItemEdgeQueryDefinition { void define(OrderLineItemEdgeQuery q); }

    public static class OrderLineItemEdgeQuery extends EdgeQuery<OrderLineItemEdgeQuery> {
        public OrderLineItemEdgeQuery node(OrderLineItemQueryDefinition def) { return f("node", new OrderLineItemQuery(), def::define); }
    }

    public static class OrderLineItemConnection extends Connection<OrderLineItemEdge, OrderLineItem> {
        public OrderLineItemConnection() { super(OrderLineItemEdge.class, OrderLineItem.class); }
    }

    public static class OrderLineItemEdge extends Edge<OrderLineItem> {
        public OrderLineItemEdge() { super(OrderLineItem.class); }
    }

    public interface DiscountApplication {
        DiscountApplicationAllocationMethod getAllocationMethod();
        DiscountApplicationTargetSelection getTargetSelection();
        DiscountApplicationTargetType getTargetType();
        PricingValue getValue();
    }

    /**
     * DiscountCodeApplication and ManualDiscountApplication are the only kinds here. An answer
     * with __typename AutomaticDiscountApplication or ScriptDiscountApplication, which the SDK
     * also models, makes wrap throw.
     */
    abstract static class AbstractDiscountApplication extends Obj implements DiscountApplication {
        public DiscountApplicationAllocationMethod getAllocationMethod() { return e("allocationMethod", DiscountApplicationAllocationMethod.class); }
        public DiscountApplicationTargetSelection getTargetSelection() { return e("targetSelection", DiscountApplicationTargetSelection.class); }
        public DiscountApplicationTargetType getTargetType() { return e("targetType", DiscountApplicationTargetType.class); }
        public PricingValue getValue() { return o("value", PricingValue.class); }
    }

    public static class DiscountCodeApplication extends AbstractDiscountApplication {
        public String getCode() { return s("code"); }
        public Boolean getApplicable() { return b("applicable"); }
    }

    public static class ManualDiscountApplication extends AbstractDiscountApplication {
        public String getTitle() { return s("title"); }
        public String getDescription() { return s("description"); }
    }

    public interface DiscountApplicationQueryDefinition { void define(DiscountApplicationQuery q); }

    public static class DiscountApplicationQuery extends Query<DiscountApplicationQuery> {
        public DiscountApplicationQuery allocationMethod() { return f("allocationMethod"); }
        public DiscountApplicationQuery targetSelection() { return f("targetSelection"); }
        public DiscountApplicationQuery targetType() { return f("targetType"); }
        public DiscountApplicationQuery value(PricingValueQueryDefinition def) { return f("value", new PricingValueQuery(), def::define); }
        public DiscountApplicationQuery onDiscountCodeApplication(DiscountCodeApplicationQueryDefinition def) { return on("DiscountCodeApplication", new DiscountCodeApplicationQuery(), def::define); }
        public DiscountApplicationQuery onManualDiscountApplication(ManualDiscountApplicationQueryDefinition def) { return on("ManualDiscountApplication", new ManualDiscountApplicationQuery(), def::define); }
    }

    public interface DiscountCodeApplicationQueryDefinition { void define(DiscountCodeApplicationQuery q); }

    public static class DiscountCodeApplicationQuery extends Query<DiscountCodeApplicationQuery> {
        public DiscountCodeApplicationQuery code() { return f("code"); }
        public DiscountCodeApplicationQuery applicable() { return f("applicable"); }
    }

    public interface ManualDiscountApplicationQueryDefinition { void define(ManualDiscountApplicationQuery q); }

    public static class ManualDiscountApplicationQuery extends Query<ManualDiscountApplicationQuery> {
        public ManualDiscountApplicationQuery title() { return f("title"); }
        public ManualDiscountApplicationQuery description() { return f("description"); }
    }

    public interface DiscountApplicationConnectionQueryDefinition { void define(DiscountApplicationConnectionQuery q); }

    public static class DiscountApplicationConnectionQuery extends ConnectionQuery<DiscountApplicationConnectionQuery> {
        public DiscountApplicationConnectionQuery edges(DiscountApplicationEdgeQueryDefinition def) { return f("edges", new DiscountApplicationEdgeQuery(), def::define); }
    }

    public interface DiscountApplicationEdgeQueryDefinition { void define(DiscountApplicationEdgeQuery q); }

    public static class DiscountApplicationEdgeQuery extends EdgeQuery<DiscountApplicationEdgeQuery> {
        public DiscountApplicationEdgeQuery node(DiscountApplicationQueryDefinition def) { return f("node", new DiscountApplicationQuery(), def::define); }
    }

    public static class DiscountApplicationConnection extends Connection<DiscountApplicationEdge, DiscountApplication> {
        public DiscountApplicationConnection() { super(DiscountApplicationEdge.class, DiscountApplication.class); }
    }

    public static class DiscountApplicationEdge extends Edge<DiscountApplication> {
        public DiscountApplicationEdge() { super(DiscountApplication.class); }
    }

    // ---------------------------------------------------------------- customer mutations

    public static class CustomerAccessTokenCreateInput extends Input<CustomerAccessTokenCreateInput> {
        public CustomerAccessTokenCreateInput(String email, String password) { set("email", email); set("password", password); }
    }

    public static class CustomerUpdateInput extends Input<CustomerUpdateInput> {
        public CustomerUpdateInput setFirstName(String v) { return set("firstName", v); }
        public CustomerUpdateInput setLastName(String v) { return set("lastName", v); }
        public CustomerUpdateInput setEmail(String v) { return set("email", v); }
        public CustomerUpdateInput setPhone(String v) { return set("phone", v); }
        public CustomerUpdateInput setPassword(String v) { return set("password", v); }
        public CustomerUpdateInput setAcceptsMarketing(Boolean v) { return set("acceptsMarketing", v); }
    }

    public interface CustomerAccessTokenQueryDefinition { void define(CustomerAccessTokenQuery q); }

    public static class CustomerAccessTokenQuery extends Query<CustomerAccessTokenQuery> {
        public CustomerAccessTokenQuery accessToken() { return f("accessToken"); }
        public CustomerAccessTokenQuery expiresAt() { return f("expiresAt"); }
    }

    public static class CustomerAccessToken extends Obj {
        public String getAccessToken() { return s("accessToken"); }
        public String getExpiresAt() { return s("expiresAt"); }
    }

    public interface UserErrorQueryDefinition { void define(UserErrorQuery q); }

    public static class UserErrorQuery extends Query<UserErrorQuery> {
        public UserErrorQuery field() { return f("field"); }
        public UserErrorQuery message() { return f("message"); }
    }

    public static class UserError extends Obj {
        public List<String> getField() { return sl("field"); }
        public String getMessage() { return s("message"); }
    }

    public interface CustomerUserErrorQueryDefinition { void define(CustomerUserErrorQuery q); }

    public static class CustomerUserErrorQuery extends Query<CustomerUserErrorQuery> {
        public CustomerUserErrorQuery code() { return f("code"); }
        public CustomerUserErrorQuery field() { return f("field"); }
        public CustomerUserErrorQuery message() { return f("message"); }
    }

    public static class CustomerUserError extends Obj {
        public CustomerErrorCode getCode() { return e("code", CustomerErrorCode.class); }
        public List<String> getField() { return sl("field"); }
        public String getMessage() { return s("message"); }
    }

    /** Fields shared by the customer mutation payloads. */
    public abstract static class CustomerPayloadQuery<T extends CustomerPayloadQuery<T>> extends Query<T> {
        public T customer(CustomerQueryDefinition def) { return f("customer", new CustomerQuery(), def::define); }
        public T customerAccessToken(CustomerAccessTokenQueryDefinition def) { return f("customerAccessToken", new CustomerAccessTokenQuery(), def::define); }
        public T customerUserErrors(CustomerUserErrorQueryDefinition def) { return f("customerUserErrors", new CustomerUserErrorQuery(), def::define); }
        public T userErrors(UserErrorQueryDefinition def) { return f("userErrors", new UserErrorQuery(), def::define); }
    }

    public abstract static class CustomerPayload extends Obj {
        public Customer getCustomer() { return o("customer", Customer.class); }
        public CustomerAccessToken getCustomerAccessToken() { return o("customerAccessToken", CustomerAccessToken.class); }
        public List<CustomerUserError> getCustomerUserErrors() { return l("customerUserErrors", CustomerUserError.class); }
        public List<UserError> getUserErrors() { return l("userErrors", UserError.class); }
    }

    public static class CustomerAccessTokenCreatePayloadQuery extends CustomerPayloadQuery<CustomerAccessTokenCreatePayloadQuery> { }
    public interface CustomerAccessTokenCreatePayloadQueryDefinition { void define(CustomerAccessTokenCreatePayloadQuery q); }
    public static class CustomerAccessTokenCreatePayload extends CustomerPayload { }
    public static class CustomerActivateByUrlPayloadQuery extends CustomerPayloadQuery<CustomerActivateByUrlPayloadQuery> { }
    public interface CustomerActivateByUrlPayloadQueryDefinition { void define(CustomerActivateByUrlPayloadQuery q); }
    public static class CustomerActivateByUrlPayload extends CustomerPayload { }
    public static class CustomerUpdatePayloadQuery extends CustomerPayloadQuery<CustomerUpdatePayloadQuery> { }
    public interface CustomerUpdatePayloadQueryDefinition { void define(CustomerUpdatePayloadQuery q); }
    public static class CustomerUpdatePayload extends CustomerPayload { }

    public static class CustomerAddressCreatePayloadQuery extends CustomerPayloadQuery<CustomerAddressCreatePayloadQuery> {
        public CustomerAddressCreatePayloadQuery customerAddress(MailingAddressQueryDefinition def) { return f("customerAddress", new MailingAddressQuery(), def::define); }
    }

    public interface CustomerAddressCreatePayloadQueryDefinition { void define(CustomerAddressCreatePayloadQuery q); }

    public static class CustomerAddressCreatePayload extends CustomerPayload {
        public MailingAddress getCustomerAddress() { return o("customerAddress", MailingAddress.class); }
    }

    public static class CustomerAccessTokenDeletePayloadQuery extends Query<CustomerAccessTokenDeletePayloadQuery> {
        public CustomerAccessTokenDeletePayloadQuery deletedAccessToken() { return f("deletedAccessToken"); }
        public CustomerAccessTokenDeletePayloadQuery deletedCustomerAccessTokenId() { return f("deletedCustomerAccessTokenId"); }
        public CustomerAccessTokenDeletePayloadQuery userErrors(UserErrorQueryDefinition def) { return f("userErrors", new UserErrorQuery(), def::define); }
    }

    public interface CustomerAccessTokenDeletePayloadQueryDefinition { void define(CustomerAccessTokenDeletePayloadQuery q); }

    public static class CustomerAccessTokenDeletePayload extends Obj {
        public String getDeletedAccessToken() { return s("deletedAccessToken"); }
        public String getDeletedCustomerAccessTokenId() { return s("deletedCustomerAccessTokenId"); }
        public List<UserError> getUserErrors() { return l("userErrors", UserError.class); }
    }

    // ---------------------------------------------------------------- content

    public interface PageQueryDefinition { void define(PageQuery q); }

    public static class PageQuery extends Query<PageQuery> {
        public PageQuery title() { return f("title"); }
        public PageQuery handle() { return f("handle"); }
        public PageQuery body() { return f("body"); }
        public PageQuery bodySummary() { return f("bodySummary"); }
        public PageQuery onlineStoreUrl() { return f("onlineStoreUrl"); }
        public PageQuery createdAt() { return f("createdAt"); }
        public PageQuery updatedAt() { return f("updatedAt"); }
    }

    public static class Page extends Obj implements Node, SearchResultItem {
        public ID getId() { return id("id"); }
        public String getTitle() { return s("title"); }
        public String getHandle() { return s("handle"); }
        public String getBody() { return s("body"); }
        public String getBodySummary() { return s("bodySummary"); }
        public String getOnlineStoreUrl() { return s("onlineStoreUrl"); }
        public String getCreatedAt() { return s("createdAt"); }
        public String getUpdatedAt() { return s("updatedAt"); }
    }

    public static class MetaobjectHandleInput extends Input<MetaobjectHandleInput> {
        public MetaobjectHandleInput(String handle, String type) { set("handle", handle); set("type", type); }
    }

    public interface MetaobjectQueryDefinition { void define(MetaobjectQuery q); }

    public static class MetaobjectQuery extends Query<MetaobjectQuery> {
        public MetaobjectQuery handle() { return f("handle"); }
        public MetaobjectQuery type() { return f("type"); }
        public MetaobjectQuery updatedAt() { return f("updatedAt"); }
        public MetaobjectQuery fields(MetaobjectFieldQueryDefinition def) { return f("fields", new MetaobjectFieldQuery(), def::define); }
        public MetaobjectQuery field(String key, MetaobjectFieldQueryDefinition def) { return f("field", args("key", key), new MetaobjectFieldQuery(), def::define); }
    }

    public static class Metaobject extends Obj implements Node {
        public ID getId() { return id("id"); }
        public String getHandle() { return s("handle"); }
        public String getType() { return s("type"); }
        public String getUpdatedAt() { return s("updatedAt"); }
        public List<MetaobjectField> getFields() { return l("fields", MetaobjectField.class); }
        public MetaobjectField getField() { return o("field", MetaobjectField.class); }
    }

    public interface MetaobjectFieldQueryDefinition { void define(MetaobjectFieldQuery q); }

    public static class MetaobjectFieldQuery extends Query<MetaobjectFieldQuery> {
        public MetaobjectFieldQuery key() { return f("key"); }
        public MetaobjectFieldQuery type() { return f("type"); }
        public MetaobjectFieldQuery value() { return f("value"); }
    }

    public static class MetaobjectField extends Obj {
        public String getKey() { return s("key"); }
        public String getType() { return s("type"); }
        public String getValue() { return s("value"); }
    }

    public interface BlogQueryDefinition { void define(BlogQuery q); }

    public static class BlogQuery extends Query<BlogQuery> {
        public BlogQuery title() { return f("title"); }
        public BlogQuery handle() { return f("handle"); }
        public BlogQuery articles(ArticlesArgumentsDefinition a, ArticleConnectionQueryDefinition def) { return f("articles", args(new ArticlesArguments(), a::define), new ArticleConnectionQuery(), def::define); }

        public static class ArticlesArguments extends Paged<ArticlesArguments> {
            public ArticlesArguments sortKey(ArticleSortKeys v) { return a("sortKey", v); }
        }

        public interface ArticlesArgumentsDefinition { void define(ArticlesArguments a); }
    }

    public static class Blog extends Obj implements Node {
        public ID getId() { return id("id"); }
        public String getTitle() { return s("title"); }
        public String getHandle() { return s("handle"); }
        public ArticleConnection getArticles() { return o("articles", ArticleConnection.class); }
    }

    public interface ArticleQueryDefinition { void define(ArticleQuery q); }

    public static class ArticleQuery extends Query<ArticleQuery> {
        public ArticleQuery title() { return f("title"); }
        public ArticleQuery handle() { return f("handle"); }
        public ArticleQuery content() { return f("content"); }
        public ArticleQuery contentHtml() { return f("contentHtml"); }
        public ArticleQuery excerpt() { return f("excerpt"); }
        public ArticleQuery publishedAt() { return f("publishedAt"); }
        public ArticleQuery onlineStoreUrl() { return f("onlineStoreUrl"); }
        public ArticleQuery tags() { return f("tags"); }
        public ArticleQuery image(ImageQueryDefinition def) { return f("image", new ImageQuery(), def::define); }
        public ArticleQuery authorV2(ArticleAuthorQueryDefinition def) { return f("authorV2", new ArticleAuthorQuery(), def::define); }
        public ArticleQuery blog(BlogQueryDefinition def) { return f("blog", new BlogQuery(), def::define); }
    }

    public static class Article extends Obj implements Node, SearchResultItem {
        public ID getId() { return id("id"); }
        public String getTitle() { return s("title"); }
        public String getHandle() { return s("handle"); }
        public String getContent() { return s("content"); }
        public String getContentHtml() { return s("contentHtml"); }
        public String getExcerpt() { return s("excerpt"); }
        public String getPublishedAt() { return s("publishedAt"); }
        public String getOnlineStoreUrl() { return s("onlineStoreUrl"); }
        public List<String> getTags() { return sl("tags"); }
        public Image getImage() { return o("image", Image.class); }
        public ArticleAuthor getAuthorV2() { return o("authorV2", ArticleAuthor.class); }
        public Blog getBlog() { return o("blog", Blog.class); }
    }

    public interface ArticleAuthorQueryDefinition { void define(ArticleAuthorQuery q); }

    public static class ArticleAuthorQuery extends Query<ArticleAuthorQuery> {
        public ArticleAuthorQuery name() { return f("name"); }
    }

    public static class ArticleAuthor extends Obj {
        public String getName() { return s("name"); }
    }

    public interface ArticleConnectionQueryDefinition { void define(ArticleConnectionQuery q); }

    public static class ArticleConnectionQuery extends ConnectionQuery<ArticleConnectionQuery> {
        public ArticleConnectionQuery edges(ArticleEdgeQueryDefinition def) { return f("edges", new ArticleEdgeQuery(), def::define); }
        public ArticleConnectionQuery nodes(ArticleQueryDefinition def) { return f("nodes", new ArticleQuery(), def::define); }
    }

    public interface ArticleEdgeQueryDefinition { void define(ArticleEdgeQuery q); }

    public static class ArticleEdgeQuery extends EdgeQuery<ArticleEdgeQuery> {
        public ArticleEdgeQuery node(ArticleQueryDefinition def) { return f("node", new ArticleQuery(), def::define); }
    }

    public static class ArticleConnection extends Connection<ArticleEdge, Article> {
        public ArticleConnection() { super(ArticleEdge.class, Article.class); }
    }

    public static class ArticleEdge extends Edge<Article> {
        public ArticleEdge() { super(Article.class); }
    }

    public interface LocationConnectionQueryDefinition { void define(LocationConnectionQuery q); }

    public static class LocationConnectionQuery extends ConnectionQuery<LocationConnectionQuery> {
        public LocationConnectionQuery edges(LocationEdgeQueryDefinition def) { return f("edges", new LocationEdgeQuery(), def::define); }
    }

    public interface LocationEdgeQueryDefinition { void define(LocationEdgeQuery q); }

    public static class LocationEdgeQuery extends EdgeQuery<LocationEdgeQuery> {
        public LocationEdgeQuery node(LocationQueryDefinition def) { return f("node", new LocationQuery(), def::define); }
    }

    public static class LocationConnection extends Connection<LocationEdge, Location> {
        public LocationConnection() { super(LocationEdge.class, Location.class); }
    }

    public static class LocationEdge extends Edge<Location> {
        public LocationEdge() { super(Location.class); }
    }

    // ---------------------------------------------------------------- shop and localization

    public interface ShopQueryDefinition { void define(ShopQuery q); }

    public static class ShopQuery extends Query<ShopQuery> {
        public ShopQuery name() { return f("name"); }
        public ShopQuery description() { return f("description"); }
        public ShopQuery moneyFormat() { return f("moneyFormat"); }
        public ShopQuery primaryDomain(DomainQueryDefinition def) { return f("primaryDomain", new DomainQuery(), def::define); }
        public ShopQuery paymentSettings(PaymentSettingsQueryDefinition def) { return f("paymentSettings", new PaymentSettingsQuery(), def::define); }
        public ShopQuery metafield(String key, MetafieldArgumentsDefinition a, MetafieldQueryDefinition def) { MetafieldArguments ma = new MetafieldArguments(); ma.a("key", key); return f("metafield", args(ma, a::define), new MetafieldQuery(), def::define); }
        public ShopQuery metafields(List<HasMetafieldsIdentifier> identifiers, MetafieldQueryDefinition def) { return f("metafields", args("identifiers", identifiers), new MetafieldQuery(), def::define); }

        public static class MetafieldArguments extends Arguments<MetafieldArguments> {
            public MetafieldArguments namespace(String v) { return a("namespace", v); }
        }

        public interface MetafieldArgumentsDefinition { void define(MetafieldArguments a); }
    }

    public static class Shop extends Obj implements Node {
        public ID getId() { return id("id"); }
        public String getName() { return s("name"); }
        public String getDescription() { return s("description"); }
        public String getMoneyFormat() { return s("moneyFormat"); }
        public Domain getPrimaryDomain() { return o("primaryDomain", Domain.class); }
        public PaymentSettings getPaymentSettings() { return o("paymentSettings", PaymentSettings.class); }
        public Metafield getMetafield() { return o("metafield", Metafield.class); }
        public List<Metafield> getMetafields() { return l("metafields", Metafield.class); }
    }

    public interface DomainQueryDefinition { void define(DomainQuery q); }

    public static class DomainQuery extends Query<DomainQuery> {
        public DomainQuery host() { return f("host"); }
        public DomainQuery url() { return f("url"); }
    }

    public static class Domain extends Obj {
        public String getHost() { return s("host"); }
        public String getUrl() { return s("url"); }
    }

    public interface PaymentSettingsQueryDefinition { void define(PaymentSettingsQuery q); }

    public static class PaymentSettingsQuery extends Query<PaymentSettingsQuery> {
        public PaymentSettingsQuery countryCode() { return f("countryCode"); }
        public PaymentSettingsQuery currencyCode() { return f("currencyCode"); }
    }

    public static class PaymentSettings extends Obj {
        public CountryCode getCountryCode() { return e("countryCode", CountryCode.class); }
        public CurrencyCode getCurrencyCode() { return e("currencyCode", CurrencyCode.class); }
    }

    // ---------------------------------------------------------------- enums

    public enum ProductSortKeys { BEST_SELLING, CREATED_AT, ID, PRICE, PRODUCT_TYPE, RELEVANCE, TITLE, UPDATED_AT, VENDOR, UNKNOWN_VALUE }

    public enum ProductCollectionSortKeys { BEST_SELLING, COLLECTION_DEFAULT, CREATED, ID, MANUAL, PRICE, RELEVANCE, TITLE, UNKNOWN_VALUE }

    public enum CollectionSortKeys { ID, RELEVANCE, TITLE, UPDATED_AT, UNKNOWN_VALUE }

    public enum OrderSortKeys { ID, PROCESSED_AT, RELEVANCE, TOTAL_PRICE, UNKNOWN_VALUE }

    public enum SearchSortKeys { PRICE, RELEVANCE, UNKNOWN_VALUE }

    public enum ArticleSortKeys { AUTHOR, BLOG_TITLE, ID, PUBLISHED_AT, RELEVANCE, TITLE, UPDATED_AT, UNKNOWN_VALUE }

    public enum WeightUnit { GRAMS, KILOGRAMS, OUNCES, POUNDS, UNKNOWN_VALUE }

    public enum FilterType { BOOLEAN, LIST, PRICE_RANGE, UNKNOWN_VALUE }

    public enum PreferenceDeliveryMethodType { PICKUP_POINT, PICK_UP, SHIPPING, UNKNOWN_VALUE }

    public enum DiscountApplicationAllocationMethod { ACROSS, EACH, ONE, UNKNOWN_VALUE }

    public enum DiscountApplicationTargetSelection { ALL, ENTITLED, EXPLICIT, UNKNOWN_VALUE }

    public enum DiscountApplicationTargetType { LINE_ITEM, SHIPPING_LINE, UNKNOWN_VALUE }

    public enum OrderFinancialStatus { AUTHORIZED, PAID, PARTIALLY_PAID, PARTIALLY_REFUNDED, PENDING, REFUNDED, VOIDED, UNKNOWN_VALUE }

    public enum OrderFulfillmentStatus { FULFILLED, IN_PROGRESS, ON_HOLD, OPEN, PARTIALLY_FULFILLED, PENDING_FULFILLMENT, RESTOCKED, SCHEDULED, UNFULFILLED, UNKNOWN_VALUE }

    public enum OrderCancelReason { CUSTOMER, DECLINED, FRAUD, INVENTORY, OTHER, STAFF, UNKNOWN_VALUE }

    public enum CartErrorCode { INVALID, INVALID_MERCHANDISE_LINE, LESS_THAN, MISSING_DISCOUNT_CODE, MISSING_NOTE, UNKNOWN_VALUE }

    public enum CartWarningCode { MERCHANDISE_NOT_ENOUGH_STOCK, MERCHANDISE_OUT_OF_STOCK, UNKNOWN_VALUE }

    public enum CustomerErrorCode { ALREADY_ENABLED, BLANK, CUSTOMER_DISABLED, INVALID, TAKEN, TOKEN_INVALID, TOO_SHORT, UNIDENTIFIED_CUSTOMER, UNKNOWN_VALUE }


    public enum CountryCode {
        AC, AD, AE, AF, AG, AI, AL, AM, AO, AQ, AR, AS, AT, AU, AW, AX, AZ, BA, BB, BD, BE, BF, BG, BH, BI, BJ, BL, BM, BN, BO, BQ, BR, BS,
        BT, BV, BW, BY, BZ, CA, CC, CD, CF, CG, CH, CI, CK, CL, CM, CN, CO, CR, CU, CV, CW, CX, CY, CZ, DE, DJ, DK, DM, DO, DZ, EC, EE, EG,
        EH, ER, ES, ET, FI, FJ, FK, FM, FO, FR, GA, GB, GD, GE, GF, GG, GH, GI, GL, GM, GN, GP, GQ, GR, GS, GT, GU, GW, GY, HK, HM, HN, HR,
        HT, HU, ID, IE, IL, IM, IN, IO, IQ, IR, IS, IT, JE, JM, JO, JP, KE, KG, KH, KI, KM, KN, KP, KR, KW, KY, KZ, LA, LB, LC, LI, LK, LR,
        LS, LT, LU, LV, LY, MA, MC, MD, ME, MF, MG, MH, MK, ML, MM, MN, MO, MP, MQ, MR, MS, MT, MU, MV, MW, MX, MY, MZ, NA, NC, NE, NF, NG,
        NI, NL, NO, NP, NR, NU, NZ, OM, PA, PE, PF, PG, PH, PK, PL, PM, PN, PR, PS, PT, PW, PY, QA, RE, RO, RS, RU, RW, SA, SB, SC, SD, SE,
        SG, SH, SI, SJ, SK, SL, SM, SN, SO, SR, SS, ST, SV, SX, SY, SZ, TA, TC, TD, TF, TG, TH, TJ, TK, TL, TM, TN, TO, TR, TT, TV, TW, TZ,
        UA, UG, UM, US, UY, UZ, VA, VC, VE, VG, VI, VN, VU, WF, WS, XK, YE, YT, ZA, ZM, ZW, ZZ, UNKNOWN_VALUE;

        /**
         * Only CountryCode has fromGraphQl here, while the SDK gives every enum one. Null and
         * names not declared here, such as "ABC", give UNKNOWN_VALUE; answers are read through
         * Obj.e, not this method.
         */
        public static CountryCode fromGraphQl(String value) {
            if (value == null) return UNKNOWN_VALUE;
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return UNKNOWN_VALUE;
            }
        }
    }

    public enum CurrencyCode {
        AED, AFN, ALL, AMD, ANG, AOA, ARS, AUD, AWG, AZN, BAM, BBD, BDT, BGN, BHD, BIF, BMD, BND, BOB, BRL, BSD, BTN, BWP, BYN, BZD, CAD,
        CDF, CHF, CLP, CNY, COP, CRC, CVE, CZK, DJF, DKK, DOP, DZD, EGP, ERN, ETB, EUR, FJD, FKP, GBP, GEL, GHS, GIP, GMD, GNF, GTQ, GYD,
        HKD, HNL, HRK, HTG, HUF, IDR, ILS, INR, IQD, IRR, ISK, JEP, JMD, JOD, JPY, KES, KGS, KHR, KID, KMF, KRW, KWD, KYD, KZT, LAK, LBP,
        LKR, LRD, LSL, LTL, LVL, LYD, MAD, MDL, MGA, MKD, MMK, MNT, MOP, MRU, MUR, MVR, MWK, MXN, MYR, MZN, NAD, NGN, NIO, NOK, NPR, NZD,
        OMR, PAB, PEN, PGK, PHP, PKR, PLN, PYG, QAR, RON, RSD, RUB, RWF, SAR, SBD, SCR, SDG, SEK, SGD, SHP, SLL, SOS, SRD, SSP, STN, SYP,
        SZL, THB, TJS, TMT, TND, TOP, TRY, TTD, TWD, TZS, UAH, UGX, USD, UYU, UZS, VES, VND, VUV, WST, XAF, XCD, XOF, XPF, XXX, YER, ZAR,
        ZMW, UNKNOWN_VALUE
    }
}
