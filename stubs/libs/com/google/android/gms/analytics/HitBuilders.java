// Stand-in for Google Analytics v4: builders that turn hit fields into parameter maps.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    private static Map<String, String> hit(String type) {
        Map<String, String> map = new HashMap<>();
        map.put("&t", type);
        return map;
    }

    public static class AppViewBuilder {
        public AppViewBuilder() {
        }

        public Map<String, String> build() {
            return hit("screenview");
        }
    }

    public static class ScreenViewBuilder {
        private final Map<String, String> fields = hit("screenview");
        private int productCount;

        public ScreenViewBuilder() {
        }

        public ScreenViewBuilder addProduct(Product product) {
            productCount++;
            product.putInto(fields, "&pr" + productCount);
            return this;
        }

        public ScreenViewBuilder setProductAction(ProductAction action) {
            action.putInto(fields);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class EventBuilder {
        private final Map<String, String> fields = hit("event");

        public EventBuilder() {
        }

        public EventBuilder setCategory(String category) {
            fields.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class TransactionBuilder {
        private final Map<String, String> fields = hit("transaction");

        public TransactionBuilder() {
        }

        public TransactionBuilder setTransactionId(String id) {
            fields.put("&ti", id);
            return this;
        }

        public TransactionBuilder setAffiliation(String affiliation) {
            fields.put("&ta", affiliation);
            return this;
        }

        public TransactionBuilder setRevenue(double revenue) {
            fields.put("&tr", Double.toString(revenue));
            return this;
        }

        public TransactionBuilder setTax(double tax) {
            fields.put("&tt", Double.toString(tax));
            return this;
        }

        public TransactionBuilder setShipping(double shipping) {
            fields.put("&ts", Double.toString(shipping));
            return this;
        }

        public TransactionBuilder setCurrencyCode(String currencyCode) {
            fields.put("&cu", currencyCode);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class ItemBuilder {
        private final Map<String, String> fields = hit("item");

        public ItemBuilder() {
        }

        public ItemBuilder setTransactionId(String id) {
            fields.put("&ti", id);
            return this;
        }

        public ItemBuilder setName(String name) {
            fields.put("&in", name);
            return this;
        }

        public ItemBuilder setSku(String sku) {
            fields.put("&ic", sku);
            return this;
        }

        public ItemBuilder setCategory(String category) {
            fields.put("&iv", category);
            return this;
        }

        public ItemBuilder setPrice(double price) {
            fields.put("&ip", Double.toString(price));
            return this;
        }

        public ItemBuilder setQuantity(long quantity) {
            fields.put("&iq", Long.toString(quantity));
            return this;
        }

        public ItemBuilder setCurrencyCode(String currencyCode) {
            fields.put("&cu", currencyCode);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }
}
