/*
 * Sends app events to Google Analytics through one Tracker built in the constructor. The logEvent
 * overloads send each event to Flurry first and then mirror it as Google Analytics events through
 * trackEvent. trackEcommerceAction reports a completed purchase as a transaction hit followed by
 * an item hit.
 */
package co.torrafen.worldscope.app.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public class WorldscopeAnalytics {
    public static final String ACTION_PURCHASE_CLICK = "Click on purchase";
    /**
     * Built once per instance in the constructor. Every hit from this class goes through it.
     */
    private final Tracker tracker;

    public WorldscopeAnalytics(Context context) {
        GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
        // Dry run off means hits are actually sent. The logger only reports warnings and worse.
        ga.setDryRun(false);
        ga.getLogger().setLogLevel(Logger.LogLevel.WARNING);

        tracker = ga.newTracker("UA-00000000-0");
        // Turns on advertising-id collection and automatic activity screen tracking. Uncaught
        // exceptions are not reported through this tracker.
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        tracker.enableExceptionReporting(false);
    }

    public Tracker getTracker() {
        return tracker;
    }

    public void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, null);
    }

    /**
     * A null or empty category becomes "default". An empty action or label is left off the hit. A
     * null value sends no value. For example, trackEvent(null, "Search", "", null) sends category
     * "default" and action "Search" with no label.
     */
    public void trackEvent(String category, String action, String label, Long value) {
        HitBuilders.EventBuilder b = new HitBuilders.EventBuilder();
        if (TextUtils.isEmpty(category))
            b.setCategory("default");
        else
            b.setCategory(category);

        if (!TextUtils.isEmpty(action))
            b.setAction(action);

        if (!TextUtils.isEmpty(label))
            b.setLabel(label);

        if (value != null)
            b.setValue(value);

        tracker.send(b.build());
    }

    /**
     * Both hits carry the same transactionId, so they are linked. Revenue and item price both come
     * from the one SKU price, and quantity goes only on the item. The transaction is sent before
     * the item.
     */
    public void trackEcommerceAction(String transactionId, int quantity, SkuDetails skuDetails) {
        // Micros are divided as doubles, so the fraction is kept: 1,990,000 micros gives a
        // revenue of 1.99.
        HitBuilders.TransactionBuilder transaction = new HitBuilders.TransactionBuilder()
                .setTransactionId(transactionId)
                .setCurrencyCode(skuDetails.getPriceCurrencyCode())
                .setRevenue(skuDetails.getPriceAmountMicros() / 1000000d)
                .setNewSession();

        HitBuilders.ItemBuilder item = new HitBuilders.ItemBuilder()
                .setTransactionId(transactionId)
                .setCurrencyCode(skuDetails.getPriceCurrencyCode())
                .setQuantity(quantity)
                .setPrice(skuDetails.getPriceAmountMicros() / 1000000d)
                .setSku(skuDetails.getSku())
                .setName(skuDetails.getDescription());

        tracker.send(transaction.build());
        tracker.send(item.build());
    }

    // flurry
    public void logEvent(String event) {
        // The category is null, so the mirrored hit lands in the "default" category with the event
        // name as its action.
        FlurryAgent.logEvent(event);
        trackEvent(null, event, null);
    }

    /**
     * Sends one Google Analytics event per parameter, with action event_key and the value as
     * label. For example, "Search" with {"Search type": "map"} gives action "Search_Search type"
     * and label "map". An empty map sends nothing to Google Analytics. params must not be null,
     * because its key set is read.
     */
    public void logEvent(String event, Map<String, String> params) {
        FlurryAgent.logEvent(event, params);
        for (String key : params.keySet()) {
            String value = params.get(key);
            trackEvent(null, event + "_" + key, value);
        }
    }

    public void logEvent(String event, Map<String, String> params, boolean timed) {
        // timed only affects the Flurry call. The mirrored hits are sent right away, the same as
        // in the untimed overload.
        FlurryAgent.logEvent(event, params, timed);
        for (String key : params.keySet()) {
            String value = params.get(key);
            trackEvent(null, event + "_" + key, value);
        }
    }

    public void logEvent(String event, boolean timed) {
        // As with the other overloads, timing applies to Flurry only, and one plain event with the
        // name as its action goes to Google Analytics.
        FlurryAgent.logEvent(event, timed);
        trackEvent(null, event, null);
    }

}
