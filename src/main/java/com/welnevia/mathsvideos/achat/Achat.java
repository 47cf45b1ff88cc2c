/*
 * One purchasable catalogue entry, keyed by its in-app product id. It holds the unlocked flag (1
 * means unlocked), the store details and the matching purchase.
 */
package com.welnevia.mathsvideos.achat;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Date;

public class Achat {
    public int     debloque = 0;
    public boolean disponible = false;

    public String id_in_app = "";
    public Purchase purchase = null;
    public SkuDetails sku_detail = null;
    public Date purchaseDate = null;
    public Date expiresDate = null;



    public Achat(String id_in_app) {
        this.id_in_app = id_in_app;
    }

    /**
     * Marks the entry as available but leaves debloque unchanged.
     */
    public void setPurchase(Purchase pur) {
        purchase = pur;
        disponible = true;
    }

    public boolean isDebloque() {
        return debloque == 1;
    }

    public void setPurchased() {
        debloque = 1;
    }
}
