/*
 * Checks AppPlatform's in-app purchase calls against the PlayStore billing store. A session runs
 * PurchaseRegister, then PurchaseFetchStart, one PurchaseFetchAdd per product with its type, and
 * PurchaseFetchFinish. After that, each product on sale is reported with its price, and
 * PurchaseBuy, PurchaseRefresh and PurchaseRestore can report purchases. The store leaves a
 * purchase unpaid unless payNextPurchase was called just before it. Callbacks arrive as the main
 * looper runs.
 */
package jp.lannero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;

import org.junit.Test;

/**
 * The store stand-in keeps its catalogue and purchases for the whole run, so each test sells
 * products of its own.
 */
public class PurchaseTest extends GameTest {
    /**
     * Type codes for PurchaseFetchAdd: a consumable can be bought again, a non-consumable is kept
     * after purchase.
     */
    private static final int CONSUMABLE = 0;
    private static final int NON_CONSUMABLE = 1;

    /** Registers and fetches the products, as the game does at start. */
    private void fetch(String consumable, String nonConsumable) {
        PlayStore.addProduct(consumable, BillingClient.ProductType.INAPP, "¥120");
        PlayStore.addProduct(nonConsumable, BillingClient.ProductType.INAPP, "¥480");
        AppPlatform.PurchaseRegister();
        AppPlatform.PurchaseFetchStart();
        AppPlatform.PurchaseFetchAdd(consumable, CONSUMABLE);
        AppPlatform.PurchaseFetchAdd(nonConsumable, NON_CONSUMABLE);
        // A product the store does not list is asked for as well, and it yields no callback.
        AppPlatform.PurchaseFetchAdd("not_on_sale", CONSUMABLE);
        AppPlatform.PurchaseFetchFinish();
        idle();
    }

    @Test
    public void fetchReportsThePriceOfEachProductOnSale() {
        fetch("fetch_gem", "fetch_farm");
        assertTrue(AppPlatform.IsPurchaseAvailable());
        // Three products were added but only two callbacks arrive, because not_on_sale is left
        // out.
        assertEquals(2, received.size());
        assertTrue(received.contains("successPurchaseFetch(fetch_gem, ¥120)"));
        assertTrue(received.contains("successPurchaseFetch(fetch_farm, ¥480)"));
    }

    @Test
    public void purchaseIsUnpaidUntilTheStoreLetsItBePaid() {
        fetch("buy_gem", "buy_farm");
        received.clear();

        AppPlatform.PurchaseBuy("buy_gem");
        idle();
        // Without payNextPurchase the store does not pay, so the buy fails.
        assertEquals("failPurchase(buy_gem)", received.get(0));

        // A consumable is consumed, so it can be bought again.
        for (int i = 0; i < 2; i++) {
            PlayStore.payNextPurchase();
            AppPlatform.PurchaseBuy("buy_gem");
            idle();
        }
        // Each paid buy of the consumable succeeds, so it is consumed each time rather than kept.
        assertEquals(2, count("successPurchase(buy_gem)"));

        // A non-consumable is kept, so a second purchase fails.
        PlayStore.payNextPurchase();
        AppPlatform.PurchaseBuy("buy_farm");
        idle();
        PlayStore.payNextPurchase();
        AppPlatform.PurchaseBuy("buy_farm");
        idle();
        // The second paid buy of the non-consumable fails because it is already owned.
        assertEquals(1, count("successPurchase(buy_farm)"));
        assertEquals(1, count("failPurchase(buy_farm)"));

        // No idle is needed: a product that was never fetched fails at once.
        AppPlatform.PurchaseBuy("not_on_sale");
        assertTrue(received.contains("failPurchase(not_on_sale)"));
    }

    @Test
    public void refreshFinishesAPurchaseWhoseResultCameAfterUnregister() {
        fetch("refresh_gem", "refresh_farm");
        PlayStore.payNextPurchase();
        AppPlatform.PurchaseBuy("refresh_gem");
        // Unregistering before the looper runs means the purchase result reaches nobody, so
        // nothing is received.
        AppPlatform.PurchaseUnregister();
        received.clear();
        idle();
        assertTrue(received.isEmpty());

        AppPlatform.PurchaseRegister();
        // Refresh after registering again picks up the paid purchase and reports it.
        AppPlatform.PurchaseRefresh();
        idle();
        assertEquals("successPurchase(refresh_gem)", received.get(0));

        // Finished, it is not reported again.
        AppPlatform.PurchaseRefresh();
        idle();
        // A second refresh finds the purchase finished and sends no second success.
        assertEquals(1, count("successPurchase(refresh_gem)"));
    }

    @Test
    public void restoreReportsTheOwnedNonConsumables() {
        fetch("restore_gem", "restore_farm");
        PlayStore.payNextPurchase();
        AppPlatform.PurchaseBuy("restore_gem");
        idle();
        PlayStore.payNextPurchase();
        AppPlatform.PurchaseBuy("restore_farm");
        idle();
        received.clear();

        AppPlatform.PurchaseRestore();
        idle();
        // Restore reports only the non-consumable; the consumable was consumed when it was bought.
        assertTrue(received.contains("successPurchaseRestore(restore_farm)"));
        assertFalse(received.contains("successPurchaseRestore(restore_gem)"));
    }

    @Test
    public void callsWithoutRegisterOrBeforeFetchStartDoNothing() {
        PlayStore.addProduct("early_gem", BillingClient.ProductType.INAPP, "¥120");

        // Not registered: nothing is fetched, a purchase fails, refresh and restore say nothing.
        AppPlatform.PurchaseFetchStart();
        AppPlatform.PurchaseFetchAdd("early_gem", CONSUMABLE);
        AppPlatform.PurchaseFetchFinish();
        AppPlatform.PurchaseRefresh();
        AppPlatform.PurchaseRestore();
        idle();
        // While not registered, fetch, refresh and restore send no callback.
        assertTrue(received.isEmpty());
        AppPlatform.PurchaseBuy("early_gem");
        // Unlike fetch, a buy while unregistered reports a failure, and does so at once.
        assertEquals("failPurchase(early_gem)", received.get(0));

        // Before the first PurchaseFetchStart, products are dropped.
        received.clear();
        AppPlatform.PurchaseRegister();
        // Nulling the static lists puts AppPlatform back to before any fetch start, so the add is
        // dropped and finish reports nothing.
        AppPlatform.productIds = null;
        AppPlatform.purchaseTypes = null;
        AppPlatform.PurchaseFetchAdd("early_gem", CONSUMABLE);
        AppPlatform.PurchaseFetchFinish();
        idle();
        assertTrue(received.isEmpty());

        // After a proper fetch start, the same product is fetched and reported with its price.
        AppPlatform.PurchaseFetchStart();
        AppPlatform.PurchaseFetchAdd("early_gem", CONSUMABLE);
        AppPlatform.PurchaseFetchFinish();
        idle();
        assertEquals("successPurchaseFetch(early_gem, ¥120)", received.get(0));
    }
}
