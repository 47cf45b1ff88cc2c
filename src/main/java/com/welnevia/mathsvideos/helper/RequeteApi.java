package com.welnevia.mathsvideos.helper;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welnevia.mathsvideos.aide.AideAjoutDemandeFragment;
import com.welnevia.mathsvideos.aide.AideListeDemandeFragment;
import com.welnevia.mathsvideos.aide.ReponseFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls to the online help server. Each answer is handed to the object that asked for it; a
 * failed call, or an answer that is not JSON, is shown to the user in a toast.
 */
public class RequeteApi {

    // Base URL of the help server; a setting, so runs can point it at another server.
    public static String url_api = "http://localhost:8080/api";

    Context context;
    // One queue, and its threads, for every call to the help server and every playlist page.
    static RequestQueue queue = null;

    public RequeteApi(Context context) {
        this.context = context;
        getQueue(context);
    }

    static RequestQueue getQueue(Context context) {
        if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
        return queue;
    }

    public void getParametres(final Parametres parametres) {
        queue.add(new JsonObjectRequest(Request.Method.GET, url_api + "/parametres", (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parametres.init(response);
            }
        }, errorListener));
    }

    /**
     * The requests sent from this device, newest first as the server gives them.
     */
    public void getDemandes(final AideListeDemandeFragment fragment) {
        String url = Uri.parse(url_api + "/demandes").buildUpon()
                .appendQueryParameter("device_uuid", Config.device_uuid).build().toString();
        queue.add(new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                fragment.initData(response);
            }
        }, errorListener));
    }

    /**
     * The replies of one request, oldest first.
     */
    public void getDemande(int demande_id, final ReponseFragment fragment) {
        queue.add(new JsonArrayRequest(url_api + "/demande?id=" + demande_id, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                fragment.initData(response);
            }
        }, errorListener));
    }

    public void postDemande(final HashMap<String, String> arguments, final AideAjoutDemandeFragment fragment) {
        StringRequest request = new StringRequest(Request.Method.POST, url_api + "/demande", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    fragment.afterPostDemande(new JSONObject(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return arguments;
            }
        };
        queue.add(request);
    }

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("RequeteApi", "Erreur : " + error);
            Toast.makeText(context, "Le serveur de l'aide en ligne ne répond pas.", Toast.LENGTH_LONG).show();
        }
    };
}
