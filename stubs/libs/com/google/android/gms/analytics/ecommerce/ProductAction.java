// Stand-in for Google Analytics v4 ecommerce: the action (e.g. a purchase) that a hit reports for its products.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {
    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> fields = new HashMap<>();

    public ProductAction(String action) {
        fields.put("&pa", action);
    }

    public ProductAction setTransactionId(String id) {
        fields.put("&ti", id);
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        fields.put("&tr", Double.toString(revenue));
        return this;
    }

    /** Copies the fields into a hit. */
    public void putInto(Map<String, String> hit) {
        hit.putAll(fields);
    }
}
