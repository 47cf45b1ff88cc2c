/*
 * Checks app startup: the home screen stays disabled with its spinner showing until purchases and
 * server settings arrive, and the info menu item opens the about screen. The settings asserted
 * here are read from files under stubs/server.
 */
package com.welnevia.mathsvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.welnevia.mathsvideos.helper.Config;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppRun {

    @Test
    public void startShowsHomeOncePurchasesAreKnownWithServerSettings() {
        // Built without setup(), and checked before waitUntil lets any server or billing response
        // reach the main looper, so the home screen is still in its loading state.
        activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        assertFalse(view(R.id.accueil_button_aide_en_ligne).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.fragment_accueil_loading).getVisibility());

        // start() builds and sets up a new activity, replacing the field, then waits for purchases
        // and settings.
        start();
        assertEquals("Maths Vidéos", title());
        for (int id : new int[]{R.id.accueil_button_video_college, R.id.accueil_button_faq_college,
                R.id.accueil_button_faq_lycee, R.id.accueil_button_aide_en_ligne, R.id.accueil_button_abonnement}) {
            assertTrue(view(id).isEnabled());
        }
        assertEquals(View.GONE, view(R.id.fragment_accueil_loading).getVisibility());
        assertFalse(Config.abonnement_valide);
        // settings from stubs/server/parametres.properties
        assertEquals(1, MainActivity.parametres.service_disponible);
        assertEquals("05/01/2027", MainActivity.parametres.service_date_reprise);
        assertEquals(2, MainActivity.config.nb_jetons);
    }

    @Test
    public void infoItemOpensAboutScreen() {
        start();
        // clickMenuItem returns true only if the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_accueil_info));
        // The fragment appears once its transaction runs, so the test waits for its tag instead of
        // checking straight away.
        waitUntil(() -> fragment(Config.FRAGMENT_INFORMATION) != null);
        assertEquals("Informations", title());
        TextView text = (TextView) view(R.id.fragment_information_texte);
        assertNotNull(text);
        assertTrue(text.getText().toString().contains("vidéos de mathématiques"));
    }
}
