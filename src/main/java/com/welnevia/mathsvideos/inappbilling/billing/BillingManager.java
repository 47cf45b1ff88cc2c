package com.welnevia.mathsvideos.inappbilling.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the billing client: on connection it reports the set-up, the details of the
 * subscriptions sold and what is owned; after each purchase flow it reports what is owned again.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private final BillingClient mBillingClient;

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onConsumeFinished(String token, int result);
        void onPurchasesUpdated(List<Purchase> purchases);
        void onSkuDetailsUpdated(List<SkuDetails> skus);
    }

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                Log.d(TAG, "Setup finished. Response code: " + responseCode);
                if (responseCode == BillingClient.BillingResponse.OK) {
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                    querySkuDetails();
                    queryPurchases();
                }
            }
        });
    }

    private void querySkuDetails() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(BillingConstants.getSkuList()).setType(BillingClient.SkuType.SUBS).build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                    mBillingUpdatesListener.onSkuDetailsUpdated(skuDetailsList);
                }
            }
        });
    }

    /**
     * Hands what the store says is owned to the listener; on an error, an empty list.
     */
    public void queryPurchases() {
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        List<Purchase> purchases = result.getPurchasesList();
        if (result.getResponseCode() != BillingClient.BillingResponse.OK || purchases == null) {
            purchases = new ArrayList<>();
        }
        mBillingUpdatesListener.onPurchasesUpdated(purchases);
    }

    /**
     * Whatever the flow's result (bought, cancelled or failed), the owned purchases are read again,
     * so the screens always end with the store's state.
     */
    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        Log.d(TAG, "Purchase flow finished. Response code: " + resultCode);
        queryPurchases();
    }

    public void initiatePurchaseFlow(String skuId, String billingType) {
        initiatePurchaseFlow(skuId, null, billingType);
    }

    /**
     * With oldSkus, the new subscription replaces those (an upgrade or a downgrade).
     */
    public void initiatePurchaseFlow(String skuId, ArrayList<String> oldSkus, String billingType) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSku(skuId).setType(billingType).setOldSkus(oldSkus).build();
        mBillingClient.launchBillingFlow(mActivity, params);
    }
}
