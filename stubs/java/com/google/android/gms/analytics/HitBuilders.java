// Stand-in for Google Analytics' HitBuilders (not served here): the builders the app uses, each
// building the hit's parameter map as the real ones do (keys as in the Measurement Protocol).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Each builder's constructor sets its hit type under "&t", and the setters add Measurement
 * Protocol keys to one shared map. A null value is skipped and leaves the key unset. The
 * self-typed generic lets chained calls keep the subclass type. build() returns a copy, so later
 * setter calls don't change a map already built.
 */
public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> params = new HashMap<>();

        @SuppressWarnings("unchecked")
        protected T set(String key, String value) {
            if (value != null)
                params.put(key, value);
            return (T) this;
        }

        /** Transaction and item hits share these two. */
        public T setTransactionId(String transactionId) {
            return set("&ti", transactionId);
        }

        public T setCurrencyCode(String currencyCode) {
            return set("&cu", currencyCode);
        }

        public T setNewSession() {
            return set("&sc", "start");
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }

    public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
        public TransactionBuilder() {
            set("&t", "transaction");
        }

        public TransactionBuilder setRevenue(double revenue) {
            return set("&tr", Double.toString(revenue));
        }
    }

    public static class ItemBuilder extends HitBuilder<ItemBuilder> {
        public ItemBuilder() {
            set("&t", "item");
        }

        public ItemBuilder setQuantity(long quantity) {
            return set("&iq", Long.toString(quantity));
        }

        public ItemBuilder setPrice(double price) {
            return set("&ip", Double.toString(price));
        }

        public ItemBuilder setSku(String sku) {
            return set("&ic", sku);
        }

        public ItemBuilder setName(String name) {
            return set("&in", name);
        }
    }
}
