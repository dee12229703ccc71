/*
 * Wraps the Play Billing client for the uni-app JavaScript layer. Init builds one shared
 * BillingClient and connects it. OnReqBillingInApp looks up a single in-app product and opens the
 * purchase sheet, and OnReqBillingConsume consumes a purchase by its token. Init must run before
 * either request, since both use the static billingClient. A purchase result does not come back
 * through the query callback but through the listener set in Init, so OnReqBillingInApp stores the
 * JS callback and request JSON in static fields that the listener later reads to answer the same
 * caller.
 */
package com.nortavo.corelib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;

public class CoreLib_GoogleBilling {

    /**
     * Counts disconnects for the life of the process and is never reset, even after a successful
     * setup, so at most 100 reconnects are tried in total.
     */
    private static int mRetryCount = 0;
    private static final int Max_RETRY_COUNT = 100;

    /**
     * Single client used by every static method here; it is replaced each time Init runs,
     * including on each reconnect.
     */
    private static BillingClient billingClient;
    private static PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Callback and request JSON of the latest in-app request, set only once its product details
     * come back; a newer request overwrites them, so the purchase listener answers whichever
     * request came last.
     */
    private static UniJSCallback payCallback;
    private static JSONObject payJsonObject;


    public static void Init(Context context) {

        // Receives the outcome of launchBillingFlow and answers through payCallback and
        // payJsonObject rather than through any request's own arguments.
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // Only the first purchase in the list is reported: its token is added to the
                // stored request JSON, which goes back to JS, and the loop stops.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        payJsonObject.put("purchaseToken", purchase.getPurchaseToken());
                        CoreLib_Callback.CallbackJsResult(billingResult.getResponseCode(),
                                "OK",
                                payJsonObject,
                                payCallback);
                        break;
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // A cancel gets a fixed message so JS can tell it apart from other failures,
                    // which carry the library's debug message instead.
                    CoreLib_Callback.CallbackJsResult(billingResult.getResponseCode(),
                            "USER_CANCELED",
                            payJsonObject,
                            payCallback);
                } else {
                    CoreLib_Callback.CallbackJsResult(billingResult.getResponseCode(),
                            billingResult.getDebugMessage(),
                            payJsonObject,
                            payCallback);
                }
            }
        };

        // The listener above receives every purchase update for this client, and pending-purchase
        // support is switched on when it is built.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();


        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
                // Each disconnect rebuilds the client and listener through Init and connects
                // again; with Max_RETRY_COUNT at 100, the 101st disconnect is left alone.
                mRetryCount++;
                if(mRetryCount<= Max_RETRY_COUNT)
                {
                    Init(context);
                }

            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Setup success is only logged; nothing is sent to JS for either outcome of setup.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i("MMPCoreLib", "onBillingSetupFinished: ");
                }

            }
        });
    }

    /**
     * Consumes the purchase named by param's purchaseToken so the same in-app product can be
     * bought again, then returns param unchanged to JS with the response code; Init must have run
     * first.
     */
    public static void OnReqBillingConsume(UniJSCallback callback, JSONObject param)
    {
        String purchaseToken = param.getString("purchaseToken");

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i("MMPCoreLib", "onConsumeResponse: purchaseToken =  " + purchaseToken);
                    // On success the token is also logged, and the message is a fixed OK; on
                    // failure the library's debug message is sent instead.
                    CoreLib_Callback.CallbackJsResult(billingResult.getResponseCode(),
                            "OK", param, callback);
                } else {
                    CoreLib_Callback.CallbackJsResult(billingResult.getResponseCode(),
                            billingResult.getDebugMessage(),
                            param, callback);
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Queries details for one INAPP product id taken from param and, if found, opens the purchase
     * sheet on the given Activity; the purchase result arrives later in the Init listener, not
     * here.
     */
    public static void OnReqBillingInApp(Activity activity, UniJSCallback callback, JSONObject param)
    {
        String productId = param.getString("productId");
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(productId)
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build()))
                        .build();


        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {


                        Log.i("MMPCoreLib", "onProductDetailsResponse: " + billingResult.getResponseCode());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // An OK reply with an empty list means the id matched no product; it
                            // is reported with RESULT_BILLING_NO_PRODUCT_DETAIL and an empty
                            // message, and the stored callback is left as it was.
                            if (productDetailsList.size() == 0) {
                                CoreLib_Callback.CallbackJsResult(CoreLib_Callback.RESULT_BILLING_NO_PRODUCT_DETAIL,
                                        "", param, callback);
                                return;
                            }
                            // Stored only after a product is found, just before the flow starts,
                            // so the purchase listener can reach this caller.
                            payCallback = callback;
                            payJsonObject = param;
                            // Launch the billing flow for the first product found
                            for (ProductDetails productDetails : productDetailsList) {
                                ImmutableList productDetailsParamsList =
                                        ImmutableList.of(
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(productDetails)
                                                        .build());

                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .build();

                                // The return value of launchBillingFlow is not read; the outcome
                                // reaches JS only through the purchase listener.
                                billingClient.launchBillingFlow(activity, billingFlowParams);
                                break;
                            }
                        } else {
                            // A failed query returns its own code and debug message with the
                            // request JSON unchanged.
                            CoreLib_Callback.CallbackJsResult(billingResult.getResponseCode(),
                                    billingResult.getDebugMessage(),
                                    param, callback);
                        }
                    }
                }
        );
    }
}
