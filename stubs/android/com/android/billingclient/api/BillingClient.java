// Stand-in for the Play billing library's BillingClient (not served by any registry): no store is
// reached. It answers unpaid: nothing is owned and every purchase flow is cancelled, unless a
// test's own call to addPurchase records a purchase. Answers arrive on the main thread later, as
// the store's would.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    // The catalogue: sku, title, price, description.
    static final String[][] CATALOGUE = {
            {"mathsvideos.abonnement.college", "Abonnement collège", "2,99 €", "Vidéos collège sans publicité et aide en ligne, chaque mois."},
            {"mathsvideos.abonnement.lycee", "Abonnement lycée", "3,99 €", "Vidéos lycée sans publicité et aide en ligne, chaque mois."},
            {"mathsvideos.abonnement.integrale", "Abonnement intégrale", "4,99 €", "Toutes les vidéos sans publicité et aide en ligne, chaque mois."},
    };

    static final List<Purchase> owned = new ArrayList<>();

    /** The last purchase flow launched, for tests to read. */
    public static BillingFlowParams lastFlow;

    /** For tests only: records a purchase as if the store had taken payment. */
    public static void addPurchase(String sku) {
        owned.add(new Purchase(sku));
    }

    /** For tests only: forgets every purchase. */
    public static void clearPurchases() {
        owned.clear();
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String[] item : CATALOGUE) {
            if (params.skus.contains(item[0])) details.add(new SkuDetails(item[0], item[1], item[2], item[3]));
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(BillingResponse.OK, details));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(owned));
    }

    /** No payment can be taken here: the flow always ends as cancelled by the user. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        lastFlow = params;
        handler.post(() -> listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        return BillingResponse.OK;
    }
}
