// Stand-in for the Play billing library (see BillingClient): what a purchase flow is for.
package com.android.billingclient.api;

import java.util.ArrayList;

public class BillingFlowParams {
    String sku;
    ArrayList<String> oldSkus;

    public String getSku() {
        return sku;
    }

    public ArrayList<String> getOldSkus() {
        return oldSkus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            params.oldSkus = oldSkus;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
