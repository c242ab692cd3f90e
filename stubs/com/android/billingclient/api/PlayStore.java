// Stand-in for the Play Store app that the Play Billing client (com.android.billingclient.api)
// talks to. Its catalogue is empty and every purchase is cancelled unpaid, until a test's own call
// adds a product or lets the next purchase be paid. The owned purchases are those paid for.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayStore {
    static final Map<String, ProductDetails> catalogue = new HashMap<>();
    static final List<Purchase> owned = new ArrayList<>();
    private static boolean payNext = false;
    private static int orders = 0;

    /** A test's own call: puts the product on sale. */
    public static void addProduct(String productId, String productType, String formattedPrice) {
        catalogue.put(productId, new ProductDetails(productId, productType, formattedPrice));
    }

    /** A test's own call: the next purchase, and only that one, is paid. */
    public static void payNextPurchase() {
        payNext = true;
    }

    /** The purchase of the product, owned from now on, or null where it is not paid. */
    static Purchase pay(String productId) {
        if (!payNext)
            return null;
        payNext = false;
        Purchase purchase = new Purchase(productId, "order-" + (++orders));
        owned.add(purchase);
        return purchase;
    }

    static Purchase findOwned(String productId) {
        for (Purchase purchase : owned) {
            if (purchase.productId.equals(productId))
                return purchase;
        }
        return null;
    }

    static Purchase findByToken(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken))
                return purchase;
        }
        return null;
    }
}
