/*
 * Holds one school level read from a playlists.json entry: key, order, label, four playlist ids
 * and the in-app ids that unlock it. getPlaylist chooses the ad-free or the ad-supported playlist
 * for a type from Config's static subscription fields. Every per-type accessor goes through that
 * choice, so which list it touches changes as soon as the subscription state changes. The
 * constructor leaves debloque_cours and debloque_exercice at 0, so isTypePurchased returns false
 * until they are set.
 */
package com.welnevia.mathsvideos.helper;

import android.content.Context;

import com.welnevia.mathsvideos.MainActivity;
import com.welnevia.mathsvideos.playlist.PlaylistFragment;
import com.welnevia.mathsvideos.playlist.VideoEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Niveau {

    Context context = null;
    /**
     * The JSON entry is kept because toJSonObject writes back into this same object.
     */
    JSONObject obj = null;

    public String key = "";
    public int ordre = 0;
    public String libelle = "";
    public int debloque_cours = 0;
    public int debloque_exercice = 0;

    public String id_in_app_cours = "";
    public String id_in_app_exercice = "";

    /**
     * Product ids checked against Config.abonnement_id to decide whether the ad-free playlists
     * apply.
     */
    public ArrayList<String> id_in_app = null;

    //4 types de playlist: cours/exercice avec pub - cours/exercice sans pub
    public Playlist playlist_cours_avec_pub;
    public Playlist playlist_exercice_avec_pub;
    public Playlist playlist_cours_sans_pub;
    public Playlist playlist_exercice_sans_pub;

    /**
     * Every key read here is required; a missing key throws JSONException out of the constructor.
     * The four playlists start empty, and nothing is fetched until loadPlaylist is called.
     */
    public Niveau(Context context, JSONObject obj) throws JSONException {

        this.context = context;
        this.obj = obj;

        playlist_cours_avec_pub = new Playlist(context, obj.getString("cours_avec_pub"));
        playlist_exercice_avec_pub = new Playlist(context, obj.getString("exercice_avec_pub"));
        playlist_cours_sans_pub = new Playlist(context, obj.getString("cours_sans_pub"));
        playlist_exercice_sans_pub = new Playlist(context, obj.getString("exercice_sans_pub"));

        this.key = obj.getString("key");
        this.ordre = obj.getInt("order");
        this.libelle = obj.getString("libelle");

        this.id_in_app = new ArrayList<String>();

        JSONArray arr_id_in_app = obj.getJSONArray("id_in_app");
        for(int it=0; it < arr_id_in_app.length(); it++){
            this.id_in_app.add(arr_id_in_app.getString(it));
        }



    }

    /**
     * Builds a fresh object each time and leaves the stored obj untouched. It writes the ids as
     * empty strings unless they were assigned, and it includes no id_in_app array.
     */
    public JSONObject toJSON(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("cours_avec_pub", playlist_cours_avec_pub.playlist_id);
            obj.put("exercice_avec_pub", playlist_exercice_avec_pub.playlist_id);
            obj.put("cours_sans_pub", playlist_cours_sans_pub.playlist_id);
            obj.put("exercice_sans_pub",playlist_exercice_sans_pub.playlist_id);

            obj.put("key", this.key);
            obj.put("order", this.ordre);
            obj.put("libelle", this.libelle);

            obj.put("debloque_cours", this.debloque_cours);
            obj.put("debloque_exercice", this.debloque_exercice);

            obj.put("id_in_app_cours", this.id_in_app_cours);
            obj.put("id_in_app_exercice", this.id_in_app_exercice);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * For example, with abonnement_valide true and abonnement_id in id_in_app, TYPE_COURS yields
     * playlist_cours_sans_pub; if either condition fails it yields playlist_cours_avec_pub.
     * Unknown types return null.
     */
    public Playlist getPlaylist(int type){
        switch(type){
            case Config.TYPE_COURS:

                if(Config.abonnement_valide &&
                        id_in_app.contains(Config.abonnement_id)){
                    return playlist_cours_sans_pub;
                }

                return playlist_cours_avec_pub;

            case Config.TYPE_EXERCICE:
                if(Config.abonnement_valide &&
                        id_in_app.contains(Config.abonnement_id)){
                    return playlist_exercice_sans_pub;
                }

                return playlist_exercice_avec_pub;
            default:
                return null;
        }
    }


    /**
     * Unknown types do nothing. The fetch runs asynchronously, and the result reaches
     * playlistFragment later.
     */
    public void loadPlaylist(int type,PlaylistFragment playlistFragment, boolean scroll_top){
        switch(type){
            case Config.TYPE_COURS:
                getPlaylist(type).loadPlaylist(playlistFragment,scroll_top);
                break;
            case Config.TYPE_EXERCICE:
                getPlaylist(type).loadPlaylist(playlistFragment,scroll_top);
                break;
        }
    }

    /**
     * Returns "" for unknown types. Otherwise it returns the selected playlist's next-page URL,
     * which depends on how much of that playlist has already loaded.
     */
    public String getUrl(int type){
        switch(type){
            case Config.TYPE_COURS:
                return getPlaylist(type).getUrl();
            case Config.TYPE_EXERCICE:
                return this.getPlaylist(type).getUrl();
            default:
                return "";
        }
    }

    /**
     * The video goes into whichever playlist is selected right now, so a change in subscription
     * state sends later videos to the other list.
     */
    public void addVideo(VideoEntry v,int type){
        switch(type){
            case Config.TYPE_COURS:
               this.getPlaylist(type).addVideo(v);
                break;
            case Config.TYPE_EXERCICE:
                this.getPlaylist(type).addVideo(v);
                break;
        }
    }

    /**
     * pos indexes the selected playlist's loaded videos; a pos that isn't loaded yet throws
     * IndexOutOfBoundsException.
     */
    public String getVideoLibelle(int type, int pos) {
        switch(type){
            case Config.TYPE_COURS:
                return this.getPlaylist(type).getVideoLibelle(pos);
            case Config.TYPE_EXERCICE:
                return this.getPlaylist(type).getVideoLibelle(pos);
            default:
                return "";
        }
    }

    public String getVideoId(int type, int pos) {
        switch(type){
            case Config.TYPE_COURS:
                return this.getPlaylist(type).getVideoId(pos);
            case Config.TYPE_EXERCICE:
                return this.getPlaylist(type).getVideoId(pos);
            default:
                return "";
        }
    }

    /**
     * Returns the playlist's live list, not a copy, so changes to it show up in the playlist;
     * unknown types give null.
     */
    public ArrayList<VideoEntry> getVideos(int type){

        switch(type){
            case Config.TYPE_COURS:
                return this.getPlaylist(type).getVideos();
            case Config.TYPE_EXERCICE:
                return this.getPlaylist(type).getVideos();
        }

        return null;
    }

    /**
     * Counts only the videos loaded so far, not the playlist's total; unknown types give 0.
     */
    public int getNbVideos(int type) {
        switch(type){
            case Config.TYPE_COURS:
                return this.getPlaylist(type).getNbVideos();
            case Config.TYPE_EXERCICE:
                return this.getPlaylist(type).getNbVideos();
        }

        return 0;
    }

    /**
     * Overwrites keys in the original constructor object in place and adds the two unlock flags;
     * it leaves id_in_app as it was read.
     */
    public void toJSonObject() throws JSONException {
        obj.put("key",key);
        obj.put("order",ordre);
        obj.put("libelle",libelle);
        obj.put("exercice_avec_pub", playlist_exercice_avec_pub.playlist_id);
        obj.put("cours_avec_pub",playlist_cours_avec_pub.playlist_id);
        obj.put("exercice_sans_pub", playlist_exercice_sans_pub.playlist_id);
        obj.put("cours_sans_pub",playlist_cours_sans_pub.playlist_id);
        obj.put("debloque_cours",debloque_cours);
        obj.put("debloque_exercice",debloque_exercice);


    }

    /**
     * Any nonzero unlock value counts as purchased; types other than the two codes return false.
     */
    public boolean isTypePurchased(int type) {

        if(type==Config.TYPE_COURS){

            if(debloque_cours == 0){
                return false;
            }
            else{
                return true;
            }

        }
        else if(type==Config.TYPE_EXERCICE){

            if(debloque_exercice == 0){
                return false;
            }
            else{
                return true;
            }

        }

        return false;
    }
}
