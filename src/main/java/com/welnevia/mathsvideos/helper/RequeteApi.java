package com.welnevia.mathsvideos.helper;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
 * failed call is shown to the user in a toast.
 */
public class RequeteApi {

    // Base URL of the help server; a setting, so runs can point it at another server.
    public static String url_api = "http://localhost:8080/api";

    Context context;
    RequestQueue queue;

    public RequeteApi(Context context) {
        this.context = context;
        this.queue = Volley.newRequestQueue(context);
    }

    public void getParametres(final Parametres parametres) {
        get(url_api + "/parametres", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parametres.init(new JSONObject(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The requests sent from this device, newest first as the server gives them.
     */
    public void getDemandes(final AideListeDemandeFragment fragment) {
        String url = Uri.parse(url_api + "/demandes").buildUpon()
                .appendQueryParameter("device_uuid", Config.device_uuid).build().toString();
        get(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    fragment.initData(new JSONArray(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The replies of one request, oldest first.
     */
    public void getDemande(int demande_id, final ReponseFragment fragment) {
        get(url_api + "/demande?id=" + demande_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    fragment.initData(new JSONArray(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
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

    private void get(String url, Response.Listener<String> listener) {
        queue.add(new StringRequest(Request.Method.GET, url, listener, errorListener));
    }

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("RequeteApi", "Erreur : " + error);
            Toast.makeText(context, "Le serveur de l'aide en ligne ne répond pas.", Toast.LENGTH_LONG).show();
        }
    };
}
