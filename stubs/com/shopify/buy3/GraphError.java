// Stand-in for the Storefront GraphQL client SDK: why a call got no response (network or server failure).
package com.shopify.buy3;

public class GraphError extends Exception {
    public GraphError(String message, Throwable cause) {
        super(message, cause);
    }
}
