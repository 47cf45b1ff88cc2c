/*
 * Checks the shop screen opened from the home screen's subscription button: rows are read through
 * the list's adapter, and taps start purchase flows that BillingClient records in lastFlow. Each
 * test sets up owned purchases with BillingClient.addPurchase before calling start(), because
 * start() waits until purchases are known, and it must call start() before openShop(), which
 * clicks a home-screen button.
 */
package com.welnevia.mathsvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.welnevia.mathsvideos.helper.Config;
import com.welnevia.mathsvideos.inappbilling.billing.BillingConstants;
import com.welnevia.mathsvideos.playlist.VideoEntry;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShopTest extends AppRun {

    private ListView list() {
        return (ListView) view(R.id.fragment_achat_list);
    }

    private String row(int position) {
        // Passing a null convertView makes the adapter build and bind a fresh row, so the text
        // comes from the adapter whatever the ListView has laid out; the result reads "libelle |
        // tarif | description".
        View row = list().getAdapter().getView(position, null, list());
        return ((TextView) row.findViewById(R.id.cell_item_achat_libelle)).getText() + " | "
                + ((TextView) row.findViewById(R.id.cell_item_achat_tarif)).getText() + " | "
                + ((TextView) row.findViewById(R.id.cell_item_achat_description)).getText();
    }

    private void tap(int position) {
        // With a null view and id 0 this runs the list's item click listener directly, so position
        // is an adapter index.
        list().performItemClick(null, position, 0);
    }

    private void openShop() {
        click(R.id.accueil_button_abonnement);
        // The list exists only once the fragment transaction has run, so view() returns null until
        // then.
        waitUntil(() -> list() != null);
        assertEquals("Boutique", title());
    }

    @Test
    public void shopListsSubscriptionsAndUnpaidFlowUnlocksNothing() {
        start();
        openShop();
        assertEquals(3, list().getCount());
        assertEquals("Abonnement collège | 2,99 € | Vidéos collège sans publicité et aide en ligne, chaque mois.", row(0));
        assertTrue(row(1).startsWith("Abonnement lycée | 3,99 €"));
        assertTrue(row(2).startsWith("Abonnement intégrale | 4,99 €"));

        // Row 1 is the lycée subscription; with nothing owned the flow carries no old SKUs. The
        // list stays disabled while the flow is pending and is enabled again when the result
        // arrives, with no subscription granted.
        tap(1);
        assertEquals(BillingConstants.SKU_LYCEE_MONTHLY, BillingClient.lastFlow.getSku());
        assertNull(BillingClient.lastFlow.getOldSkus());
        assertFalse(list().isEnabled());
        waitUntil(() -> list().isEnabled());
        assertEquals(View.GONE, view(R.id.fragment_achat_loading).getVisibility());
        assertFalse(Config.abonnement_valide);
    }

    @Test
    public void ownedSubscriptionIsInUseUpgradesFromItAndOpensAdFreePlaylists() {
        // Registered before start() so the purchase query made at startup already sees it.
        BillingClient.addPurchase(BillingConstants.SKU_COLLEGE_MONTHLY);
        start();
        assertTrue(Config.abonnement_valide);
        assertEquals(BillingConstants.SKU_COLLEGE_MONTHLY, Config.abonnement_id);

        openShop();
        // An owned SKU shows "En cours" in the price column instead of its price.
        assertEquals("Abonnement collège | En cours | Vidéos collège sans publicité et aide en ligne, chaque mois.", row(0));
        // Tapping the owned row shows a toast instead of starting a flow, so lastFlow is only set
        // again by the next tap.
        tap(0);
        assertEquals(activity.getString(R.string.fragment_achat_deja_realise), ShadowToast.getTextOfLatestToast());

        // Row 2 bought while owning the collège SKU becomes an upgrade: the flow lists the owned
        // SKU as its old SKU.
        tap(2);
        assertEquals(BillingConstants.SKU_INTEGRALE_MONTHLY, BillingClient.lastFlow.getSku());
        assertEquals(Collections.singletonList(BillingConstants.SKU_COLLEGE_MONTHLY), BillingClient.lastFlow.getOldSkus());

        // Level 4 is a collège level, which the collège subscription covers, so the ad-free
        // playlist loads and its titles end in "(sans pub)".
        activity.openPlaylist(Config.NIVEAU_4, Config.TYPE_COURS);
        waitUntil(() -> grid() != null && grid().getCount() > 0);
        assertEquals("4ème - Cours 1 (sans pub)", ((VideoEntry) grid().getItemAtPosition(0)).libelle);
        // a lycée level doesn't list the collège subscription: its playlist keeps the ads
        activity.openPlaylist(Config.NIVEAU_2, Config.TYPE_COURS);
        waitUntil(() -> grid() != null && grid().getCount() > 0);
        assertEquals("2nde - Cours 1", ((VideoEntry) grid().getItemAtPosition(0)).libelle);
    }

    @Test
    public void testSkuIsSkippedByPurchaseUpdate() {
        // This SKU is skipped by the purchase update, so no subscription is set; abonnement_id is
        // left as "" rather than null, which still satisfies start()'s wait condition.
        BillingClient.addPurchase("test.college");
        start();
        assertFalse(Config.abonnement_valide);
        assertEquals("", Config.abonnement_id);
    }
}
