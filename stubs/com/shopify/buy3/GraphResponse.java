// Stand-in for the Storefront GraphQL client SDK: a GraphQL response, its data and its top-level errors.
package com.shopify.buy3;

import java.util.ArrayList;
import java.util.List;

public class GraphResponse<T> {
    private final T data;
    private final List<Error> errors = new ArrayList<>();

    GraphResponse(T data, List<String> errorMessages) {
        this.data = data;
        for (String message : errorMessages) errors.add(new Error(message));
    }

    public T getData() {
        return data;
    }

    public List<Error> getErrors() {
        return errors;
    }

    public boolean getHasErrors() {
        return !errors.isEmpty();
    }

    public String getFormattedErrorMessage() {
        StringBuilder sb = new StringBuilder();
        for (Error error : errors) sb.append(sb.length() > 0 ? "\n" : "").append(error.getMessage());
        return sb.toString();
    }

    public static class Error {
        private final String message;

        Error(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
