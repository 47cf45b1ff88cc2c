/*
 * Shows this device's help requests in a two-line list and passes taps on to the activity. Each
 * time the view is built, the list starts from arr_demande and the server is asked for the
 * requests. The answer arrives later through initData, which refills the very list the adapter
 * wraps. Taps on a row and on the new-request button go to the activity through
 * OnAideListeListener, which is set in onAttach and cleared in onDetach.
 */
package com.welnevia.mathsvideos.aide;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnevia.mathsvideos.MainActivity;
import com.welnevia.mathsvideos.R;
import com.welnevia.mathsvideos.helper.Demande;
import com.welnevia.mathsvideos.helper.RequeteApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The help requests sent from this device: title, date and whether each one is closed. A tap
 * opens its replies; the button starts a new request.
 */
public class AideListeDemandeFragment extends Fragment {

    ListView list_demande;
    ArrayAdapter<Demande> adapter;
    ArrayList<Demande> arr_demande = new ArrayList<Demande>();

    private OnAideListeListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_aide_liste, container, false);

        // The adapter wraps arr_demande itself, so initData only has to change that list and
        // notify. The second line shows the creation date plus "Clôturée" when cloture is
        // non-zero, otherwise "En cours".
        adapter = new ArrayAdapter<Demande>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, arr_demande) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Demande demande = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(demande.titre);
                ((TextView) row.findViewById(android.R.id.text2)).setText(demande.created_at
                        + (demande.cloture != 0 ? " - Clôturée" : " - En cours"));
                return row;
            }
        };
        list_demande = (ListView) v.findViewById(R.id.fragment_aide_liste_list);
        list_demande.setAdapter(adapter);
        list_demande.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions equal arr_demande indexes, because the adapter is backed by that
                // list.
                listener.onAideListeDemandeClick(arr_demande.get(position));
            }
        });

        v.findViewById(R.id.fragment_aide_liste_but_nouvelle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAideListeNouvelleDemande();
            }
        });

        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Aide en ligne");

        // Volley delivers the answer on the main thread. On a failed call initData is not reached,
        // and the list keeps its rows; a new fragment has none.
        new RequeteApi(getActivity()).getDemandes(this);
        return v;
    }

    public void initData(JSONArray array) {
        // The list is cleared first, so a repeated answer replaces the rows instead of appending
        // duplicates. If one entry fails to parse, the loop stops there: rows read before it stay,
        // later ones are dropped, and the list is still refreshed. Example: a bad third entry
        // leaves two rows.
        arr_demande.clear();
        try {
            for (int i = 0; i < array.length(); i++) {
                arr_demande.add(new Demande(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Reached because onCreate called setHasOptionsMenu. It hides the info action while this
        // screen is shown.
        menu.findItem(R.id.action_accueil_info).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement OnAideListeListener; otherwise this cast throws when the
        // fragment attaches.
        listener = (OnAideListeListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnAideListeListener {
        void onAideListeDemandeClick(Demande demande);
        void onAideListeNouvelleDemande();
    }
}
