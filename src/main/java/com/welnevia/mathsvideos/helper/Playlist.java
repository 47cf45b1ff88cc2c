/*
 * Pages through one YouTube playlist and collects VideoEntry objects. loadPlaylist takes its
 * address from getUrl, queues a Volley GET on RequeteApi's queue, appends each item from the
 * answer, records totalResults and the next page token, then asks the fragment to refresh.
 * has_more compares the loaded count with the total. getUrl adds the page token only after a first
 * page has loaded. loading lets callers avoid sending a second request while one is in flight.
 */
package com.welnevia.mathsvideos.helper;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welnevia.mathsvideos.R;
import com.welnevia.mathsvideos.playlist.PlaylistFragment;
import com.welnevia.mathsvideos.playlist.VideoEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Playlist {
    public String playlist_id = "";
    public ArrayList<VideoEntry> arr_video = null;
    Context context = null;
    /**
     * Stays 0 until the first answer; has_more treats 0 as an unknown total and reports more
     * videos.
     */
    int max_video = 0;
    /**
     * Cached result of has_more that getUrl also reads; only has_more updates it.
     */
    public boolean has_more_video = true;
    public boolean loading = false;
    String next_page_token = "";

    /**
     * For example, with totalResults 13, 10 loaded gives true and 13 loaded gives false.
     */
    public boolean has_more(){
        if(max_video == 0){
            has_more_video = true;
            return true;
        }
        
        if(max_video > arr_video.size()){
            has_more_video = true;
            return true;
        }

        has_more_video = false;
        return false;
    }
    
    public Playlist(Context context, String playlist_id){
        this.context = context;
        this.playlist_id = playlist_id;
        arr_video = new ArrayList<VideoEntry>();
    }
    /**
     * Each successful response appends a page and sets max_video from totalResults. loading is
     * cleared on success, on a network error and on an answer that can't be read.
     */
    public void loadPlaylist(PlaylistFragment playlistFragment, boolean scroll_top){
        loading = true;
        String url = getUrl();

        Log.d("URL_PLAYLIST",url);

        Request<String> request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject objResponse = new JSONObject(response);

                    //"pageInfo": { "resultsPerPage": 5, "totalResults": 13  },
                    JSONObject objPageInfo = objResponse.getJSONObject("pageInfo");
                    max_video = objPageInfo.getInt("totalResults");

                    // "items": [
                    JSONArray jsonArrayItems = objResponse.getJSONArray("items");

                    for (int i = 0; i < jsonArrayItems.length(); i++) {
                        JSONObject obj = jsonArrayItems.getJSONObject(i);
                        JSONObject entryObj = obj.getJSONObject("snippet");

                        VideoEntry entry = new VideoEntry(context, entryObj);
                        addVideo(entry);
                    }

                    // The token is read only while videos remain; a missing nextPageToken throws
                    // JSONException, which ends in loadFailed. With 45 total and 20 per page, the
                    // token is kept after 20 and 40 videos and cleared after 45.
                    if(max_video > arr_video.size()){
                        next_page_token = objResponse.getString("nextPageToken");
                    }else{
                        next_page_token = "";
                    }

                    // The fragment refreshes before loading is cleared, so during updateVideos the
                    // playlist still reads as busy.
                    playlistFragment.updateVideos(scroll_top);
                    loading = false;

                } catch (JSONException e) {
                    e.printStackTrace();
                    loading = false;
                    playlistFragment.loadFailed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
                playlistFragment.loadFailed();
            }
        });
        RequeteApi.getQueue(this.context).add(request);
    }
    public void addVideo(VideoEntry v){
        arr_video.add(v);
    }

    public String getUrl(){
        // Starts from the static Config.url_playlist, so changing it redirects every playlist's
        // requests.
        String url_playlist = Config.url_playlist + "&key=" + this.context.getResources().getString(R.string.YOUTUBE_API_KEY);
        url_playlist+="&playlistId="+playlist_id;

        // The first request carries no pageToken. Later ones use the token from the previous
        // answer, but only while the cached has_more_video is true.
        if(arr_video.size() > 0 &&
                has_more_video){
            url_playlist+="&pageToken="+next_page_token;
        }

        return url_playlist;
    }

    public String getVideoLibelle(int pos){
        return arr_video.get(pos).libelle;
    }

    public String getVideoId(int pos){
        return arr_video.get(pos).video_id;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<VideoEntry> getVideos(){
        return arr_video;
    }

    public int getNbVideos(){
        return arr_video.size();
    }
}
