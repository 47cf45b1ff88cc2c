/*
 * Holds one playlist video parsed from JSON: its title, position, video id and three thumbnail
 * URLs. loadPhotoStructure can also fetch a bitmap into thumbnail through a Picasso target.
 */
package com.welnevia.mathsvideos.playlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoEntry {

    public String libelle = "";
    public String video_id = "";
    public String img_path[];
    public int position = 0;
    Context context = null;
    Target target = null;

    public Bitmap thumbnail = null;

    /**
     * Every key read here is required: a missing title, position, resourceId.videoId or thumbnail
     * url makes the constructor throw JSONException.
     */
    public VideoEntry(Context context, JSONObject video) throws JSONException {
        this.img_path = new String[3];
        this.context = context;
        this.libelle = video.getString("title");
        this.position = video.getInt("position");

        this.video_id = video.getJSONObject("resourceId").getString("videoId");

        // img_path holds the default, medium and high thumbnail URLs at indexes 0, 1 and 2.
        this.img_path[0] = video.getJSONObject("thumbnails").getJSONObject("default").getString("url");
        this.img_path[1] = video.getJSONObject("thumbnails").getJSONObject("medium").getString("url");
        this.img_path[2] = video.getJSONObject("thumbnails").getJSONObject("high").getString("url");
    }

    protected void loadPhotoStructure(String url){

        // The target is kept in a field because Picasso holds targets only weakly; thumbnail stays
        // null until a load succeeds and is reset to null on failure.
        target = new Target(){

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from){
                thumbnail = bitmap;
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable){
                thumbnail = null;
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable){
                Log.d("DEBUG","");
            }
        };

        Picasso.with(context)
                .load(url)
                .into(target);


    }
}
