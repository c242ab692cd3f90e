// Stand-in for the Play Billing client (com.android.billingclient.api). The real library is served
// but talks only to the Play Store app, which no machine here has; PlayStore stands in for that
// store. Calls need startConnection first, and results arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    /**
     * Only five codes are defined here; the real class has more, such as BILLING_UNAVAILABLE and
     * ERROR, which this stub never returns.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /**
     * Only INAPP exists here; the real class also has SUBS.
     */
    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener listener;
    private boolean connected = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always succeeds at once and never calls onBillingServiceDisconnected, unlike the real
     * client, which binds to the Play Store service and can fail or lose the connection.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        connected = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = PlayStore.catalogue.get(product.productId);
            if (details != null && details.productType.equals(product.productType))
                found.add(details);
        }
        BillingResult result = result(BillingResponseCode.OK);
        post(() -> responseListener.onProductDetailsResponse(result, connected ? found : Collections.emptyList()));
    }

    /** Starts the purchase; the store answers USER_CANCELED unless it was told to let it be paid. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored and no purchase screen appears; whether the purchase is paid is
        // decided by PlayStore.
        String productId = params.productDetails.getProductId();
        BillingResult result = result(PlayStore.findOwned(productId) == null ? BillingResponseCode.OK : BillingResponseCode.ITEM_ALREADY_OWNED);
        if (result.getResponseCode() != BillingResponseCode.OK)
            return result;
        Purchase purchase = PlayStore.pay(productId);
        if (purchase == null)
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        else
            post(() -> listener.onPurchasesUpdated(result, Collections.singletonList(purchase)));
        return result;
    }

    /** Takes the purchase out of the owned ones, so that it can be bought again. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = PlayStore.findByToken(params.purchaseToken);
        BillingResult result = result(purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK);
        if (result.getResponseCode() == BillingResponseCode.OK)
            PlayStore.owned.remove(purchase);
        post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = PlayStore.findByToken(params.purchaseToken);
        BillingResult result = result(purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK);
        if (result.getResponseCode() == BillingResponseCode.OK)
            purchase.acknowledged = true;
        post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : PlayStore.owned) {
            if (PlayStore.catalogue.get(purchase.productId).productType.equals(params.productType))
                found.add(purchase);
        }
        BillingResult result = result(BillingResponseCode.OK);
        post(() -> responseListener.onQueryPurchasesResponse(result, connected ? found : Collections.emptyList()));
    }

    /** The given code, or SERVICE_DISCONNECTED while the client is not connected. */
    private BillingResult result(int responseCode) {
        return new BillingResult(connected ? responseCode : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Has no check: the real builder throws IllegalArgumentException when no listener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
