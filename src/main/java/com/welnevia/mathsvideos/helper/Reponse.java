/*
 * Holds one answer to a Demande (linked through demande_id), parsed from JSON: text, photo and
 * audio paths, video address, author and creation time. If a key is missing, parsing stops there:
 * earlier fields keep their values and later ones keep their "" or 0 defaults. The constructor
 * never sets context or bitmap.
 */
package com.welnevia.mathsvideos.helper;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONObject;

public class Reponse {
    Context context;
    public int id = 0;
    public int demande_id = 0;
    public String description = "";
    public String path_photo = "";
    public String path_mp3 = "";
    public String url_video = "";
    public String auteur = "";
    public String created_at = "";
    public Bitmap bitmap = null;

    public Reponse(JSONObject json){
        try{
            this.id = json.getInt("id");
            this.demande_id = json.getInt("demande_id");
            this.description = json.getString("description");

            this.path_photo = json.getString("path_photo");
            this.path_mp3 = json.getString("path_mp3");
            this.url_video = json.getString("url_video");
            this.auteur = json.getString("auteur");
            this.created_at = json.getString("created_at");
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

}
