package jp.lannero.lib;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-app purchases on Play Billing. Products must be fetched before they can be bought; their
 * purchase type decides how a purchase is finished: 0 is a consumable, consumed so that it can be
 * bought again, any other value a non-consumable, acknowledged and restorable. Every result
 * reaches the game through BridgeApp.
 */
public class StoreManager {
    private static final int TYPE_CONSUMABLE = 0;

    private final Activity activity;
    /**
     * Null until startBillingConnection and after terminateBillingConnection, when every call
     * does nothing but report a purchase as failed.
     */
    private BillingClient billingClient;
    private final Map<String, ProductDetails> productDetailsMap = new HashMap<>();
    private final Map<String, Integer> purchaseTypeMap = new HashMap<>();
    /**
     * The product of the purchase under way: a cancelled or failed purchase comes back without
     * it.
     */
    private String buyingProductId;

    public StoreManager(Activity activity) {
        this.activity = activity;
    }

    public void startBillingConnection() {
        billingClient = BillingClient.newBuilder(activity)
                .setListener((billingResult, purchases) -> {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                        BridgeApp.failPurchase(buyingProductId);
                        return;
                    }
                    for (Purchase purchase : purchases)
                        finishPurchase(purchase);
                })
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void terminateBillingConnection() {
        if (billingClient == null)
            return;
        billingClient.endConnection();
        billingClient = null;
    }

    /**
     * productIds and purchaseTypes are parallel lists. BridgeApp.successPurchaseFetch is called
     * for each product found; an unknown id is left out.
     */
    public void queryProductDetails(ArrayList<String> productIds, ArrayList<Integer> purchaseTypes) {
        if (billingClient == null)
            return;
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (int i = 0; i < productIds.size(); i++) {
            purchaseTypeMap.put(productIds.get(i), purchaseTypes.get(i));
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productIds.get(i))
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            for (ProductDetails productDetails : productDetailsList) {
                productDetailsMap.put(productDetails.getProductId(), productDetails);
                BridgeApp.successPurchaseFetch(productDetails.getProductId(),
                        productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
            }
        });
    }

    /**
     * Buys a fetched product. An unknown product, or a purchase that cannot start, fails at once.
     */
    public void launchBillingFlow(String productId) {
        ProductDetails productDetails = productDetailsMap.get(productId);
        if (billingClient == null || productDetails == null) {
            BridgeApp.failPurchase(productId);
            return;
        }
        buyingProductId = productId;
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build()))
                .build();
        if (billingClient.launchBillingFlow(activity, params).getResponseCode() != BillingClient.BillingResponseCode.OK)
            BridgeApp.failPurchase(productId);
    }

    /**
     * Finishes the owned purchases that were not finished yet, e.g. when the app stopped before
     * their result came back.
     */
    public void queryPurchases() {
        queryOwnedPurchases((billingResult, purchases) -> {
            for (Purchase purchase : purchases) {
                if (!purchase.isAcknowledged())
                    finishPurchase(purchase);
            }
        });
    }

    /**
     * BridgeApp.successPurchaseRestore for each owned non-consumable.
     */
    public void queryPurchasesForRestore() {
        queryOwnedPurchases((billingResult, purchases) -> {
            for (Purchase purchase : purchases) {
                String productId = purchase.getProducts().get(0);
                if (!isConsumable(productId))
                    BridgeApp.successPurchaseRestore(productId);
            }
        });
    }

    private void queryOwnedPurchases(PurchasesResponseListener listener) {
        if (billingClient == null)
            return;
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), listener);
    }

    /**
     * Consumes or acknowledges the purchase by its product's type, then reports it.
     */
    private void finishPurchase(Purchase purchase) {
        // A purchase that comes back after terminateBillingConnection is left for PurchaseRefresh.
        if (billingClient == null)
            return;
        final String productId = purchase.getProducts().get(0);
        if (isConsumable(productId)) {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.consumeAsync(params, (billingResult, purchaseToken) -> reportPurchase(productId, billingResult));
        }
        else {
            AcknowledgePurchaseParams params =
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.acknowledgePurchase(params, billingResult -> reportPurchase(productId, billingResult));
        }
    }

    private boolean isConsumable(String productId) {
        Integer type = purchaseTypeMap.get(productId);
        return type != null && type == TYPE_CONSUMABLE;
    }

    private static void reportPurchase(String productId, BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            BridgeApp.successPurchase(productId);
        else
            BridgeApp.failPurchase(productId);
    }
}
