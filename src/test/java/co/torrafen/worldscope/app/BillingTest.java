/*
 * Robolectric tests of the ad-free purchase in BazniBillingActivity. Store is a fake BillingClient
 * that answers at once, on the calling thread. useStore swaps it into the activity's private
 * billingClient field by reflection, and checkOnResume calls the private purchase check the same
 * way, so no connection is needed. Each test then sets Store.owned or feeds purchases, and reads
 * the outcome from Util.isAdsFree, the purchase menu item, the Store's recorded calls and the
 * analytics log.
 */
package co.torrafen.worldscope.app;

import static co.torrafen.worldscope.app.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import co.torrafen.worldscope.app.Activity.ActivityWebcamList;
import co.torrafen.worldscope.app.Activity.BazniBillingActivity;
import co.torrafen.worldscope.app.Activity.WebcamlistLoader;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 17: the ad-free purchase; the purchase check's paid and unpaid paths. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * The only product id that unlocks ad-free; any other id in the owned list leaves the app
     * unpaid.
     */
    static final String SKU = "co.torrafen.worldscope.ad_free";
    Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.app();
    }

    /** Test code only: a store that has the ad-free item and answers with the purchases given. */
    static class Store extends BillingClient {
        /**
         * The SKU list from the last details query; it stays null until the activity asks.
         */
        List<String> queriedSkus;
        boolean flowLaunched;
        /**
         * Tokens in the order they were acknowledged; comparing the whole list proves that nothing
         * was acknowledged twice.
         */
        List<String> acknowledged = new ArrayList<>();
        /**
         * What queryPurchases reports as owned; the tests replace it between checks.
         */
        List<Purchase> owned = new ArrayList<>();

        static BillingResult result(int code) {
            return BillingResult.newBuilder().setResponseCode(code).build();
        }

        @Override public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            queriedSkus = params.getSkusList();
            try {
                // The single ad-free item costs 1990000 micros, which is 1.99 in EUR; the
                // analytics assertion expects exactly that figure.
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK), Collections.singletonList(new SkuDetails(
                        "{\"productId\":\"" + SKU + "\",\"type\":\"inapp\",\"price\":\"€1.99\",\"price_amount_micros\":1990000,"
                                + "\"price_currency_code\":\"EUR\",\"title\":\"Ad free\",\"description\":\"No ads\"}")));
            } catch (Exception e) {
                // SkuDetails throws on malformed JSON, so the failure is turned into a test error
                // rather than passed on to the activity.
                throw new AssertionError(e);
            }
        }
        @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            flowLaunched = true;
            return result(BillingResponseCode.OK);
        }
        /**
         * Returns the current owned list with an OK result on every call.
         */
        @Override public Purchase.PurchasesResult queryPurchases(String skuType) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK), owned);
        }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            acknowledged.add(params.getPurchaseToken());
            listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
        }
        /**
         * The remaining overrides report a ready, connected store that supports every feature, and
         * do nothing else.
         */
        @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
        @Override public BillingResult isFeatureSupported(String feature) { return result(BillingResponseCode.OK); }
        @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) { }
        @Override public void endConnection() { }
        @Override public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) { }
        @Override public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) { }
        @Override public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) { }
        @Override public void startConnection(BillingClientStateListener listener) { }
        @Override public boolean isReady() { return true; }
    }

    /**
     * Builds a purchase from its JSON with a dummy signature; state is the raw purchaseState
     * value, where 0 is purchased and 4 is pending.
     */
    static Purchase purchase(String sku, int state, boolean acknowledged, String token) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"co.torrafen.worldscope.app\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":1717236000000,\"purchaseState\":" + state + ",\"purchaseToken\":\"" + token
                + "\",\"acknowledged\":" + acknowledged + "}", "signature");
    }

    static Store useStore(BazniBillingActivity activity) throws Exception {
        Store store = new Store();
        // The field is private, so it is made accessible before the fake is set in it.
        Field f = BazniBillingActivity.class.getDeclaredField("billingClient");
        f.setAccessible(true);
        f.set(activity, store);
        return store;
    }

    /** What onResume runs once the store is connected. */
    static void checkOnResume(BazniBillingActivity activity) throws Exception {
        // checkPreviousPurchases is private, so it is looked up and called reflectively.
        Method check = BazniBillingActivity.class.getDeclaredMethod("checkPreviousPurchases");
        check.setAccessible(true);
        check.invoke(activity);
    }

    /**
     * Reads the activity's options menu through Host.menu and reports whether the purchase entry
     * is shown.
     */
    static boolean purchaseItemVisible(Activity activity) {
        return menu(activity).findItem(R.id.purchase).isVisible();
    }

    @Test
    public void purchaseStartsTheFlowForTheCheckedSkuAndAdsStayUnpaid() throws Exception {
        // Before useStore, the activity keeps its own billing client, so tapping purchase buys
        // nothing.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // the billing library here answers unpaid: the item stays, nothing is bought
        assertTrue(purchaseItemVisible(main));
        clickMenu(main, R.id.purchase);
        assertFalse(Util.isAdsFree(app));

        // With the fake in place, the same tap must query exactly the ad-free SKU and then launch
        // the billing flow.
        Store store = useStore(main);
        clickMenu(main, R.id.purchase);
        assertEquals(Arrays.asList(SKU), store.queriedSkus);
        assertTrue(store.flowLaunched);

        // A new-webcams list opened while unpaid must show its ad frame with an AdView as the last
        // child.
        Intent list = new Intent(app, ActivityWebcamList.class).putExtra("EXTRA_LIST_ACTION", WebcamlistLoader.Akcija.CMD_LIST_NEW.ordinal());
        ActivityWebcamList webcams = Robolectric.buildActivity(ActivityWebcamList.class, list).setup().get();
        ViewGroup adFrame = webcams.findViewById(R.id.adFrame);
        assertNotNull(adFrame);
        assertTrue(adFrame.isShown() && adFrame.getChildAt(adFrame.getChildCount() - 1) instanceof AdView);
    }

    @Test
    public void purchaseCheckAcknowledgesTheAdFreeItemAndStaysUnpaidOtherwise() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Store store = useStore(main);
        BillingResult ok = Store.result(BillingClient.BillingResponseCode.OK);

        // bought now: acknowledged, ad-free, the item goes
        GoogleAnalytics.getInstance(app).getLogger().setLogLevel(Logger.LogLevel.INFO);
        // A fresh, unacknowledged purchase of the ad-free item must be acknowledged by its token
        // t1.
        main.onPurchasesUpdated(ok, Arrays.asList(purchase(SKU, 0, false, "t1")));
        assertEquals(Arrays.asList("t1"), store.acknowledged);
        // the €1.99 item is tracked at its full price
        String hits = ShadowLog.getLogsForTag("GAv4").toString();
        // In the hit, tr is the transaction revenue and ip is the item price; both must equal
        // 1990000 micros divided by one million, which is 1.99.
        assertTrue(hits, hits.contains("&tr=1.99") && hits.contains("&ip=1.99"));
        assertTrue(Util.isAdsFree(app));
        assertFalse(purchaseItemVisible(main));

        // the check on resume: owned and acknowledged, so not acknowledged again
        store.owned = Arrays.asList(purchase(SKU, 0, true, "t1"));
        checkOnResume(main);
        assertTrue(Util.isAdsFree(app));

        // pending, or another item: unpaid, nothing acknowledged
        store.owned = Arrays.asList(purchase(SKU, 4, false, "t2"), purchase("co.torrafen.worldscope.other", 0, false, "t3"));
        checkOnResume(main);
        assertFalse(Util.isAdsFree(app));
        // Still only t1, so neither t2 nor t3 was acknowledged.
        assertEquals(Arrays.asList("t1"), store.acknowledged);
        assertTrue(purchaseItemVisible(main));
    }
}
