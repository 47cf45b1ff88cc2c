package com.welnevia.mathsvideos.inappbilling.billing;

import java.util.Arrays;
import java.util.List;

/**
 * The monthly subscriptions sold in the shop, in the order the shop lists them.
 */
public final class BillingConstants {
    public static final String SKU_COLLEGE_MONTHLY = "mathsvideos.abonnement.college";
    public static final String SKU_LYCEE_MONTHLY = "mathsvideos.abonnement.lycee";
    public static final String SKU_INTEGRALE_MONTHLY = "mathsvideos.abonnement.integrale";

    private BillingConstants(){}

    public static List<String> getSkuList() {
        return Arrays.asList(SKU_COLLEGE_MONTHLY, SKU_LYCEE_MONTHLY, SKU_INTEGRALE_MONTHLY);
    }
}
