/*
 * Connects billing manager callbacks to the activity and to the shared purchase catalogue in
 * Config. The inner listener passes setup completion on to the activity and pushes store product
 * details into the catalogue. On each purchases update it clears every entry's unlocked flag and
 * the global subscription fields, then marks them again from the given purchase list and asks the
 * activity to redraw. The listener is built in the constructor, so getUpdateListener always
 * returns that same instance.
 */
package com.welnevia.mathsvideos;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.welnevia.mathsvideos.achat.Achat;
import com.welnevia.mathsvideos.helper.Config;
import com.welnevia.mathsvideos.inappbilling.billing.BillingManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MainViewController {

    private static final String TAG = "MainViewController";

    private static int[] TANK_RES_IDS = new int[0];

    private MainActivity mActivity;
    // Listener for BillingManager state updates.
    private final UpdateListener mUpdateListener;
    private boolean mIsPremium;

    public MainViewController(MainActivity activity) {
        mActivity = activity;
        mUpdateListener = new UpdateListener();
        loadData();
    }
    public  UpdateListener getUpdateListener() {
        return mUpdateListener;
    }
    private void saveData() {

        SharedPreferences.Editor spe = mActivity.getPreferences(Context.MODE_PRIVATE).edit();

        spe.apply();
        Log.d(TAG, "Saved data: tank = ");
    }

    private void loadData() {
        SharedPreferences sp = mActivity.getPreferences(Context.MODE_PRIVATE);
        Log.d(TAG, "Loaded data: tank = ");
    }
    /**
     * Private constructor, so only MainViewController creates it; being an inner class, it reads
     * mActivity from the enclosing controller.
     */
    class UpdateListener implements BillingManager.BillingUpdatesListener {
        private UpdateListener() {}

        @Override
        public void onBillingClientSetupFinished() {
            mActivity.onBillingManagerSetupFinished();
        }

        @Override
        public void onConsumeFinished(String token,  int result) {
            Log.d(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);
            // Only a response code of OK leads to saveData; any other result is just logged.
            if (result == BillingClient.BillingResponse.OK) {
                Log.d(TAG, "Consumption successful. Provisioning.");
                saveData();
            }
            Log.d(TAG, "End consumption flow.");
        }

        @Override
        public void onSkuDetailsUpdated(List<SkuDetails> skus) {
            Log.d(TAG, "onSkuDetailsUpdated");
            MainActivity.config.updateAchatWithProduct(skus);
        }
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Subscription state is rebuilt from nothing on every update, so a subscription
            // missing from the new list ends up cleared rather than kept.
            Config.abonnement_id="";
            Config.abonnement_valide=false;
            HashMap<String,Achat> map_achat = MainActivity.config.getMapAchat();
            Iterator<Achat> it = map_achat.values().iterator();
            while (it.hasNext()) {
                Achat achat = it.next();
                achat.debloque = 0;
            }

            // Every purchase except the "test.college" SKU is matched to its catalogue entry by
            // SKU. With several such purchases, abonnement_id ends as the SKU of the last one in
            // list order.
            for(Purchase purchase:purchases) {
                if (purchase.getSku().compareTo("test.college")==0 ) {

                } else {
                    Achat achat = map_achat.get(purchase.getSku());
                    achat.purchase = purchase;
                    achat.debloque = 1;
                    Config.abonnement_id = purchase.getSku();
                    Config.abonnement_valide = true;
                }
            }
            Log.d(TAG, "Chargement In-APP Fini");
            // Runs after the catalogue and Config have been rebuilt, so the redrawn UI sees the
            // new state.
            mActivity.showRefreshedUi();
        }

    }


}
