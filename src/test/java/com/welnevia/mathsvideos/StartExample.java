/*
 * Starts the app once, then prints the action bar title, whether each of the five home buttons is
 * enabled, and the settings the server sent in MainActivity.parametres.
 */
package com.welnevia.mathsvideos;

import android.widget.Button;

import org.junit.Test;

/**
 * The README's start: starts the app against the stand-in server and prints the home screen.
 * Run with: mvn -q test -Dtest=StartExample
 */
public class StartExample extends AppRun {

    @Test
    public void run() {
        // start() returns only after purchases and settings have loaded, so the printed values are
        // the server's rather than the defaults.
        start();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        for (int id : new int[]{R.id.accueil_button_video_college, R.id.accueil_button_faq_college,
                R.id.accueil_button_faq_lycee, R.id.accueil_button_aide_en_ligne, R.id.accueil_button_abonnement}) {
            Button button = (Button) view(id);
            System.out.println("Button \"" + button.getText() + "\": " + (button.isEnabled() ? "enabled" : "disabled"));
        }
        System.out.println("parametres: service_disponible=" + MainActivity.parametres.service_disponible
                + ", service_date_reprise=" + MainActivity.parametres.service_date_reprise
                + ", duree_perturbateur=" + MainActivity.parametres.duree_perturbateur
                + ", nb_jeton_module=" + MainActivity.parametres.nb_jeton_module
                + ", nb_jeton_inscription=" + MainActivity.parametres.nb_jeton_inscription
                + ", link_app_android=" + MainActivity.parametres.link_app_android);
    }
}
