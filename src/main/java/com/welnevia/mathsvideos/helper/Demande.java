/*
 * Holds one request parsed from JSON: id, closure and refund flags as ints, author, title and
 * creation time. A missing or mistyped key stops parsing at that field, so it and every later
 * field keep their defaults (0 or null).
 */
package com.welnevia.mathsvideos.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class Demande {
    public int id;
    public String uuid;
    public int cloture;
    public int remboursement;
    public String auteur;
    public String titre;
    public String created_at;

    public Demande(JSONObject json){
        try {
            this.id = json.getInt("id");
            this.cloture = json.getInt("cloture");
            this.remboursement = json.getInt("remboursement");
            this.auteur = json.getString("auteur");
            this.titre = json.getString("titre");
            this.created_at = json.getString("created_at");


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
