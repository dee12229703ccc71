// Stand-in for Google Play Billing's BillingClient (a billing service; the Play Store app is not here).
// Every purchase answers unpaid (USER_CANCELED) unless a test's own call to setPaidForTest has set it to pay.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    private static final String TAG = "BillingClient";
    private static boolean paidForTest;
    /** Tokens of paid purchases not yet consumed. */
    private static final Set<String> ownedTokens = new HashSet<>();
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: nothing else may make this stand-in pay. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        Log.i(TAG, "startConnection");
        // Reports setup OK at once on the caller's thread; the real client connects to the Play
        // service and reports later.
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (product.productId != null && !product.productId.isEmpty()) {
                // Any non-empty id counts as found without a store lookup; the real client asks
                // Play and leaves unknown products out.
                found.add(new ProductDetails(product.productId, product.productType));
            }
        }
        Log.i(TAG, "queryProductDetails " + found.size() + " of " + params.productList.size());
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails product = params.productDetailsParamsList.get(0).productDetails;
        if (!paidForTest) {
            Log.i(TAG, "launchBillingFlow " + product.productId + ": not paid");
            // No purchase screen is shown: the listener gets the outcome before launchBillingFlow
            // returns.
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
        } else {
            Purchase purchase = new Purchase(UUID.randomUUID().toString());
            ownedTokens.add(purchase.getPurchaseToken());
            Log.i(TAG, "launchBillingFlow " + product.productId + ": paid, token " + purchase.getPurchaseToken());
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean owned = ownedTokens.remove(params.purchaseToken);
        Log.i(TAG, "consume " + params.purchaseToken + (owned ? ": consumed" : ": not owned"));
        responseListener.onConsumeResponse(owned ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user."), params.purchaseToken);
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
