/*
 * Connects to Google Play Billing each time the activity resumes and turns owned purchases of the
 * ad-free product into a purchased flag in prefs. onResume builds a fresh BillingClient and starts
 * a connection. When setup reports OK, checkPreviousPurchases reads the owned in-app purchases and
 * hands them to checkValidPurchaseAndUpdate. New purchases arrive through onPurchasesUpdated,
 * which reports them to analytics from their SKU details and runs the same check; an already-owned
 * response reads the owned list again instead. The billingClient field is shared by all of these:
 * it is ended on pause, nulled when the service disconnects and rebuilt on the next resume.
 */
package co.torrafen.worldscope.app.Activity;

import android.util.Log;

import co.torrafen.worldscope.app.WorldscopeApplicationBase;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;
import java.util.List;

public class BazniBillingActivity extends BazniActivity implements PurchasesUpdatedListener {
    /**
     * Product id looked for in each purchase's SKU list; checkValidPurchaseAndUpdate skips
     * purchases that do not contain it.
     */
    protected static final String SKU_AD_FREE = "co.torrafen.worldscope.ad_free";
    /**
     * Replaced by every bindPlayStore call and set to null when the billing service disconnects.
     */
    protected BillingClient billingClient;

    @Override protected void onResume() {
        super.onResume();
        // Binds on every resume, pairing with endConnection in onPause; this activity itself is
        // the listener for purchase updates.
        bindPlayStore(this);
    }

    @Override protected void onPause() {
        super.onPause();
        if (billingClient != null) billingClient.endConnection();
    }

    /**
     * The given listener receives purchase updates from the new client. With pending purchases
     * enabled, a purchase not yet paid has a state that is neither PURCHASED nor
     * UNSPECIFIED_STATE, so checkValidPurchaseAndUpdate leaves it unflagged.
     */
    protected void bindPlayStore(PurchasesUpdatedListener purchasesUpdatedListener) {
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup goes on to read owned purchases; any other code leaves the
                // stored purchased flag as it was.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.v("WorldScope", "Billing setup finished");
                    checkPreviousPurchases();
                }
            }

            @Override public void onBillingServiceDisconnected() {
                Log.v("WorldScope", "Billing service disconnected");
                // Dropping the reference leaves the next onResume as the only place a new client
                // is built; nothing reconnects here.
                billingClient = null;
            }
        });
    }

    /**
     * A null list carries no purchase data, so nothing is done whatever the response code is.
     */
    @Override public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (purchases == null) return;

        for (Purchase purchase : purchases) {
            // The response code is the same for every purchase in the list; codes other than OK
            // and ITEM_ALREADY_OWNED fall through with no action.
            switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                // SKU details are fetched asynchronously only to report the sale to analytics;
                // setting the purchased flag does not wait for them.
                billingClient.querySkuDetailsAsync(
                    SkuDetailsParams.newBuilder()
                        .setSkusList(purchase.getSkus())
                        .setType(BillingClient.SkuType.INAPP)
                        .build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                                // Only the first returned detail is tracked, with a quantity of 1,
                                // even if the purchase lists several SKUs.
                                SkuDetails item = skuDetailsList.get(0);
                                Log.i("WorldScope", item.getDescription());
                                WorldscopeApplicationBase.getAnalytics()
                                    .trackEcommerceAction(purchase.getOrderId(), 1, item);
                            }
                        }
                    });

                // Wraps the single purchase in a list; checkValidPurchaseAndUpdate clears the flag
                // first, so afterwards the flag reflects this purchase alone.
                checkValidPurchaseAndUpdate(Arrays.asList(purchase));
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // The store already holds this item, so the owned list is read again to restore
                // the flag.
                checkPreviousPurchases();
                break;
            }
        }
    }

    /**
     * Queries owned in-app purchases synchronously on billingClient, so it needs a connected
     * client; any exception, including one from a null client, is caught below.
     */
    protected void checkPreviousPurchases() {
        Log.i("WorldScope", "Finding purchase data from store");
        try {
            Purchase.PurchasesResult queryPurchases =
                billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            Log.i("WorldScope",
                "Finding purchase data from store "
                    + queryPurchases.getPurchasesList().size()
                    + " "
                    + queryPurchases.getBillingResult().getDebugMessage());
            // An OK response with an empty list skips the update, so the stored flag keeps its
            // previous value instead of being cleared.
            if (queryPurchases.getResponseCode() == BillingClient.BillingResponseCode.OK
                && !queryPurchases.getPurchasesList().isEmpty()) {
                checkValidPurchaseAndUpdate(queryPurchases.getPurchasesList());
            } else {
                Log.i("WorldScope", queryPurchases.getBillingResult().getDebugMessage());
            }
        } catch (Exception e) {
            // Every failure is reported to Crashlytics; the message goes to the log only when it
            // exists.
            FirebaseCrashlytics.getInstance().recordException(e);
            if (e.getMessage() != null) {
                Log.e("WorldScope", e.getMessage());
            }
        }
    }

    /**
     * Clears the flag first and sets it again only when an ad-free purchase in the list is in
     * PURCHASED state, so an empty list leaves it false.
     */
    protected void checkValidPurchaseAndUpdate(List<Purchase> purchaseList) {
        prefs.setPurchased(false);
        if (!purchaseList.isEmpty()) {
            Log.i("WorldScope", "Owned products:");
            for (Purchase purchase : purchaseList) {
                // getSkus().get(0) expects every purchase to carry at least one SKU.
                Log.i("WorldScope",
                    String.format("Billing Info: %s..%d..%b..%s..%s",
                        purchase.getSkus().get(0),
                        purchase.getPurchaseState(),
                        purchase.isAcknowledged(),
                        purchase.getOrderId(),
                        purchase.getPurchaseToken()));
                if (!purchase.getSkus().contains(SKU_AD_FREE)) {
                    continue;
                }
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // An unacknowledged purchase is acknowledged here; the callback only logs the
                    // result, and the flag is set at once without waiting for it.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult result) {
                                    Log.v("WorldScope",
                                        "acknowledged "
                                            + result.getResponseCode()
                                            + " "
                                            + result.getDebugMessage());
                                }
                            });
                    }
                    prefs.setPurchased(true);
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                    ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

                    ConsumeResponseListener listener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult,
                                                      String purchaseToken) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                Log.d("WorldScope",
                                    "Consumed the old purchase that hasn't already been acknowledged");
                            } else {
                                Log.d("WorldScope",
                                    "Error consume the old purchase that hasn't already been acknowledged -> %s" + billingResult.getResponseCode());
                            }
                        }
                    };

                    billingClient.consumeAsync(consumeParams, listener);
                }
            }
        }
    }
}
