/*
 * Holds server-provided settings, which keep the defaults below until init receives a JSON object.
 * The constructor passes this instance to RequeteApi.getParametres. init copies six values in
 * order and then has MainActivity.config load its help preferences, so a first-run token count is
 * seeded from the server's nb_jeton_inscription. If any key is missing, the rest is skipped and
 * param_loaded stays false.
 */
package com.welnevia.mathsvideos.helper;

import android.content.Context;

import com.welnevia.mathsvideos.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Parametres{
    Context context;

    public int service_disponible = 0;

    public String service_date_reprise = "";

    public int duree_perturbateur = 10;

    public int nb_jeton_module = 5;

    public int nb_jeton_inscription = 2;

    public String link_app_android = "";


    public Parametres(Context context){
        this.context = context;

        RequeteApi requeteApi = new RequeteApi(this.context);
        requeteApi.getParametres(this);

    }

    public void init(JSONObject json){
        try {
            this.service_disponible = json.getInt("service_disponible");
            this.service_date_reprise = json.getString("service_date_reprise");

            this.duree_perturbateur= json.getInt("duree_perturbateur") ;
            this.nb_jeton_module = json.getInt("nb_jeton_module");
            this.nb_jeton_inscription = json.getInt("nb_jeton_inscription");
            this.link_app_android = json.getString("link_app_android");

            // Runs only after every field above was read, so loadConfigAidePref sees the server's
            // nb_jeton_inscription rather than the default 2.
            MainActivity.config.loadConfigAidePref();
            MainActivity.config.param_loaded = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
