/*
 * Builds the app-wide configuration: it parses the playlists.json asset into Niveau objects sorted
 * by their order, creates an empty Achat for each SKU from BillingConstants, and sets up two help
 * playlists. It then loads the saved push token and the device's ANDROID_ID into static fields.
 * Token count and help display flags live in the PREFS_NAME_PARAM store. loadConfigAidePref must
 * run after MainActivity.parametres exists, because on the first run it seeds the count from that
 * object. Static subscription fields are read by Niveau.getPlaylist to choose between ad-free and
 * ad-supported playlists.
 */
package com.welnevia.mathsvideos.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.android.billingclient.api.SkuDetails;
import com.welnevia.mathsvideos.MainActivity;
import com.welnevia.mathsvideos.achat.Achat;
import com.welnevia.mathsvideos.inappbilling.billing.BillingConstants;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Config {
    final String PREF_CONFIG_JSON = "config.json";

    /**
     * PREFS_NAME backs pref_settings and the Preference helpers; PREFS_NAME_PARAM holds
     * niveau_aide, push_token, nb_jetons and the two display flags.
     */
    public final static String PREFS_NAME = "pref_welnevia_json";
    public final static String PREFS_NAME_PARAM = "pref_welnevia_param";
    public final static String PREFS_NAME_ACHAT = "pref_welnevia_achat";

    public final static String FRAGMENT_ACCUEIL = "fragment_accueil";
    public final static String FRAGMENT_ACHAT = "fragment_achat";
    public final static String FRAGMENT_AIDE_AJOUT = "fragment_aide_ajout";
    public final static String FRAGMENT_AIDE_LISTE = "fragment_aide_liste";
    public final static String FRAGMENT_INFORMATION = "fragment_information";
    public final static String FRAGMENT_PLAYER = "fragment_player";
    public final static String FRAGMENT_PLAYER_CONTAINER = "fragment_player_container";
    public final static String FRAGMENT_PLAYLIST = "fragment_playlist";
    public final static String FRAGMENT_REPONSE = "fragment_reponse";

    /**
     * Level keys; these strings are compared with Niveau.key, which comes from the JSON asset, so
     * they have to match exactly.
     */
    public final static String NIVEAU_1 = "1ERES";
    public final static String NIVEAU_2 = "2NDE";
    public final static String NIVEAU_3 = "3EME";
    public final static String NIVEAU_4 = "4EME";
    public final static String NIVEAU_5 = "5EME";
    public final static String NIVEAU_6 = "6EME";
    public final static String NIVEAU_ALGO_COLLEGE = "Algo_college";
    public final static String NIVEAU_ALGO_LYCEE = "Algo_lycee";
    public final static String NIVEAU_T = "TermS";

    // The YouTube Data API's playlistItems address; a setting, so runs can point it at another server.
    public static String url_playlist = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=20";

    /**
     * Lists the nine level keys in a fixed sequence, independent of the ordre sort applied to
     * arr_niveau.
     */
    public static String[] arr_config_niveau = {Config.NIVEAU_6, Config.NIVEAU_5, Config.NIVEAU_4, Config.NIVEAU_3, Config.NIVEAU_ALGO_COLLEGE, Config.NIVEAU_2, Config.NIVEAU_1, Config.NIVEAU_T,Config.NIVEAU_ALGO_LYCEE};

    Context context = null;
    SharedPreferences pref_settings = null;
    ArrayList<Niveau> arr_niveau = null;
    public ArrayList<Achat> arr_achat = null;

    public Playlist playlist_aide_ligne_college = null;
    public Playlist playlist_aide_ligne_lycee = null;

    /**
     * Rebuilds arr_achat from scratch, with one Achat per SKU in list order and no SkuDetails yet.
     * updateAchatWithProduct fills those in later, so calling this again drops any details already
     * attached.
     */
    public void initAchat(){
        arr_achat = new ArrayList<Achat>();

        List<String> skuList = BillingConstants.getSkuList();

        for(int it =0; it < skuList.size(); it++){
            Achat achat = new Achat(skuList.get(it));
            arr_achat.add(achat);
        }

        Log.d("ACHAT","arr-achat");
    }


    static Context static_context;

    public Config(Context context) throws JSONException {
        this.context = context;
        // Kept static so code without an instance can reach a context; each new Config replaces
        // it.
        static_context = context;
        pref_settings = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        arr_niveau = new ArrayList<Niveau>();

        JSONArray jsonArray = loadJSONConfig();

        for (int i = 0; i < jsonArray.length(); i++) {
            Niveau niveau = new Niveau(context, jsonArray.getJSONObject(i));
            arr_niveau.add(niveau);
        }

        //trier les niveau par ordre
        Collections.sort(arr_niveau, new NiveauOrdreComparator());

        initAchat();

        playlist_aide_ligne_college = new Playlist(this.context, "PL71E4E06356BA6196");
        playlist_aide_ligne_lycee = new Playlist(this.context, "PLq6w3jdAyc8ONxkQoZlUj9fSXeslvc5HD");

        // Restores the push token saved by savePushToken, or an empty string if none was ever
        // saved.
        loadPushToken();
        loadDeviceUUID();
    }

    /**
     * The index counts positions after the ordre sort; an index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public Niveau getNiveau(int index) {
        return arr_niveau.get(index);
    }

    /**
     * Linear scan that returns the first level whose key equals niveau_key exactly, or null when
     * no level matches.
     */
    public Niveau getNiveau(String niveau_key){
        for(int it=0; it < arr_niveau.size();it++){
            Niveau item = arr_niveau.get(it);
            if(item.key.compareTo(niveau_key) == 0){
                return item;
            }
        }
        return null;
    }

    /**
     * Type codes switched on throughout Niveau; any other value falls to the default branches
     * there (null, "" or 0).
     */
    public final static int TYPE_COURS = 1;
    public final static int TYPE_EXERCICE = 2;

    /**
     * Asset name read by loadJSONConfigFile.
     */
    static final String file_config = "playlists.json";

    //scroll jusqu'à la fin des videos : menu
    public static boolean menu_scroll_video_college = false;
    public static boolean menu_scroll_video_lycee = false;

    //clic jusqu'à la fin des videos : menu
    public static boolean menu_clic_faq_college = false;
    public static boolean menu_clic_faq_lycee = false;

    /**
     * Menu state shared across screens; it starts as 0 and "" until something assigns it.
     */
    public static int current_type_video_menu = 0;
    public static String current_niveau_video_menu = "";

    /**
     * Niveau.getPlaylist returns ad-free playlists only when this is true and abonnement_id is one
     * of the level's in-app ids.
     */
    public static boolean abonnement_valide = false;
    public static String abonnement_id = "";

    public static final int REQUEST_CODE_CAMERA = 1001;

    public static String push_token = "";
    public static String device_uuid = "";

    /**
     * Returns "votre niveau" when no level was ever saved.
     */
    public String getNiveauAide(){
        SharedPreferences pref_config = this.context.getSharedPreferences(Config.PREFS_NAME_PARAM, Context.MODE_PRIVATE);
        return pref_config.getString("niveau_aide","votre niveau");
    }

    public void saveNiveauAide(String niveau){
        SharedPreferences pref_config = this.context.getSharedPreferences(PREFS_NAME_PARAM, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_config.edit();
        editor.putString("niveau_aide",niveau);
        // commit writes synchronously, so a getNiveauAide call right afterwards sees the new
        // value.
        editor.commit();
    }

    public JSONArray loadJSONConfig() {
        return loadJSONConfigFile();
    }

    /**
     * Updates the static copy first, then persists it so the next Config constructor restores it
     * through loadPushToken.
     */
    public void savePushToken(String token){
        Config.push_token = token;
        SharedPreferences pref_config = this.context.getSharedPreferences(PREFS_NAME_PARAM, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_config.edit();
        editor.putString("push_token",Config.push_token);
        editor.commit();
    }

    public void loadDeviceUUID(){
        device_uuid = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Log.d("UUID", device_uuid);
    }

    public void loadPushToken(){
        SharedPreferences pref_config = this.context.getSharedPreferences(PREFS_NAME_PARAM, Context.MODE_PRIVATE);
        push_token = pref_config.getString("push_token","");
    }

    //affichage pub/demo
    public boolean display_alert_aide = false;
    public boolean display_video_aide = false;

    /**
     * Each setter persists all three help values at once, so nb_jetons is also rewritten with its
     * current value.
     */
    public void setDisplayAlertAide(boolean b){
        this.display_alert_aide = b;
        saveConfigAidePref();
    }
    public void setDisplayVideoAide(boolean b){
        this.display_video_aide = b;
        saveConfigAidePref();
    }


    //nombre de jetons
    public int nb_jetons = 0;
    /**
     * -1 works as the "never saved" marker, so a stored -1 also counts as a first run. On a first
     * run with nb_jeton_inscription 2, nb_jetons becomes 2 and is saved, and the next call reads 2
     * back from storage.
     */
    public void loadConfigAidePref(){
        SharedPreferences pref_config = this.context.getSharedPreferences(PREFS_NAME_PARAM, Context.MODE_PRIVATE);

        if(pref_config.getInt("nb_jetons",-1) != -1){
            // The key is known to exist here, so the default 0 is never used.
            nb_jetons = pref_config.getInt("nb_jetons",0);
            display_alert_aide = pref_config.getBoolean("display_alert_aide",false);
            display_video_aide = pref_config.getBoolean("display_video_aide",false);
        }
        else{
            nb_jetons = MainActivity.parametres.nb_jeton_inscription;
            display_alert_aide = false;
            display_video_aide = false;
            saveConfigAidePref();
        }
    }

    /**
     * Writes the three keys in one commit so they are always stored together.
     */
    public void saveConfigAidePref(){
        SharedPreferences pref_config = this.context.getSharedPreferences(PREFS_NAME_PARAM, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_config.edit();
        editor.putInt("nb_jetons",nb_jetons);
        editor.putBoolean("display_alert_aide",display_alert_aide);
        editor.putBoolean("display_video_aide",display_video_aide);

        editor.commit();
    }

    public int getNbJeton(){
        return this.nb_jetons;
    }

    public String id_inapp_jeton  = "mathsvideos.pack.2jetons";
    public SkuDetails product_pack_2_jeton = null;
    /**
     * Set to true by Parametres.init once the server parameters have been applied.
     */
    public boolean param_loaded = false;

    /**
     * For each Achat, scans every SkuDetails and keeps the last one whose SKU equals id_in_app. An
     * Achat with no match keeps whatever sku_detail it already had.
     */
    public void updateAchatWithProduct(List<SkuDetails> listSkuDetails){
        //update arraylist achat

        for(int it_achat=0; it_achat < arr_achat.size(); it_achat++){
            Achat achat = arr_achat.get(it_achat);

            for(int it_sku=0; it_sku < listSkuDetails.size(); it_sku++){
                SkuDetails sku_detail = listSkuDetails.get(it_sku);
                if(achat.id_in_app.compareTo(sku_detail.getSku()) == 0){
                    achat.sku_detail = sku_detail;
                }
            }

        }
    }

    /**
     * Ascending by ordre; Integer.compare avoids the overflow that subtracting two ints could
     * cause.
     */
    class NiveauOrdreComparator implements Comparator<Niveau> {
        public int compare(Niveau a, Niveau b) {
            return Integer.compare(a.ordre, b.ordre);
        }
    }

    /**
     * Indexes purchases by id_in_app; if two Achat objects share an id, the later one replaces the
     * earlier.
     */
    public HashMap<String,Achat> getMapAchat(){
        HashMap<String,Achat> map = new HashMap<String,Achat>();
        for(int it_achat=0; it_achat < arr_achat.size(); it_achat++){
            Achat achat = arr_achat.get(it_achat);
            map.put(achat.id_in_app, achat);
        }

        return map;
    }

    /**
     * Sizes the buffer from available(), reads once, and decodes with the platform default
     * charset. It returns null on an IOException, and also null when the text isn't a JSON array
     * (after printing the stack trace).
     */
    public JSONArray loadJSONConfigFile(){
        JSONArray json_array = null;

        String json = null;
        try {
            InputStream is = this.context.getAssets().open(file_config);

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer);
            try {
                json_array = new JSONArray(json);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException ex) {

            return null;
        }

        return json_array;
    }

    public static boolean mCollegeMonthly = false;
    public static boolean mLyceeMonthly = false;
    public static boolean mIntegraleMonthly = false;

}
