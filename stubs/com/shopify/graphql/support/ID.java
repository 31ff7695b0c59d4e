// Stand-in for the Storefront GraphQL client SDK: the global id value type.
package com.shopify.graphql.support;

public final class ID {
    private final String id;

    public ID(String id) {
        if (id == null) throw new IllegalArgumentException("id can't be null");
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ID && ((ID) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
