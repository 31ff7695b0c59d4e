// Stand-in for the Storefront GraphQL client SDK: a directive put on a query or mutation operation.
package com.shopify.graphql.support;

import java.util.Map;

public abstract class Directive {
    public abstract String getName();

    /** The directive's arguments as sent: enum values by name, ids as strings. */
    public abstract Map<String, Object> getArguments();
}
