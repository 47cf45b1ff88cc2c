/*
 * Home screen fragment that inflates its layout and wires five buttons to handlers that forward to
 * the host activity through OnAccueilListener. onAttach captures the listener before any view
 * exists, so clicks always find it. The screen opens in a loading state with every button
 * disabled, and code outside this fragment must call setLoading(false) to enable them. Its options
 * menu adds an info item that opens the about screen on MainActivity.
 */
package com.welnevia.mathsvideos.accueil;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.welnevia.mathsvideos.MainActivity;
import com.welnevia.mathsvideos.R;

/**
 * Use the {@link AccueilFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class AccueilFragment extends Fragment {

    Button but_abonnement;
    Button but_aide_en_ligne;
    Button but_video_college;
    Button but_faq_college;
    Button but_faq_lycee;

    /**
     * Mirrors the last value passed to setLoading.
     */
    public boolean loading=false;

    RelativeLayout layout_loading=null;

    private OnAccueilListener listener;

    /**
     * Use this factory method to create a new instance of
     * this fragment. The parameters are not used.
     *
     * @return A new instance of fragment AccueilFragment.
     */
    public static AccueilFragment newInstance(String param1, String param2) {
        // Both parameters are ignored and a plain instance is returned.
        return new AccueilFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=  inflater.inflate(R.layout.fragment_accueil, container, false);

        // Hidden here but made visible again by setLoading(true) at the end of this method.
        layout_loading = (RelativeLayout) v.findViewById(R.id.fragment_accueil_loading);
        layout_loading.setVisibility(View.GONE);

        but_abonnement = (Button)v.findViewById(R.id.accueil_button_abonnement);
        but_abonnement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionAbonnement();
            }
        });
        but_aide_en_ligne = (Button)v.findViewById(R.id.accueil_button_aide_en_ligne);
        but_aide_en_ligne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionAideEnLigne();
            }
        });
        but_video_college= (Button)v.findViewById(R.id.accueil_button_video_college);
        but_video_college.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionVideoCollege();
            }
        });

        but_faq_college= (Button)v.findViewById(R.id.accueil_button_faq_college);
        but_faq_college.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionFaqCollege();
            }
        });

        but_faq_lycee= (Button)v.findViewById(R.id.accueil_button_faq_lycee);
        but_faq_lycee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionFaqLycee();
            }
        });

        // Runs after all buttons are assigned, because setLoading touches every one of them.
        setLoading(true);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails at attach time with a clearer
            // message than a later cast error would give.
            listener = (OnAccueilListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnAccueilListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the activity menu on resume so items hidden by another screen, such as the info
        // item in AchatFragment, come back.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.fragment_accueil, menu);//attache le menu xml
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_accueil_info) {
            Log.d("AideAjout", "action_accueil_info");
            ((MainActivity)getActivity()).openFragmentAPropos();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Valid only after onCreateView has assigned the overlay and the buttons, since it
     * dereferences them all. true shows the overlay and disables all five buttons, and false
     * reverses both.
     */
    public void setLoading(boolean loading_view) {
        loading = loading_view;
        if (loading==true) {
            layout_loading.setVisibility(View.VISIBLE);
            but_aide_en_ligne.setEnabled(false);
            but_video_college.setEnabled(false);
            but_faq_college.setEnabled(false);
            but_faq_lycee.setEnabled(false);
            but_abonnement.setEnabled(false);
        } else {
            layout_loading.setVisibility(View.GONE);
            but_aide_en_ligne.setEnabled(true);
            but_video_college.setEnabled(true);
            but_faq_college.setEnabled(true);
            but_faq_lycee.setEnabled(true);
            but_abonnement.setEnabled(true);
        }
    }


    public void actionAbonnement() {
        listener.actionAbonnement();
    }

    public void actionAideEnLigne() {
        listener.actionAideEnLigne();
    }


    private void actionVideoLycee() {
        listener.actionVideoLycee();
    }

    private void actionVideoCollege() {
        listener.actionVideoCollege();
    }

    private void actionFaqCollege() {
        listener.actionFaqCollege();
    }

    private void actionFaqLycee() {
        listener.actionFaqLycee();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnAccueilListener {
        void actionAideEnLigne();
        void actionVideoLycee();
        void actionVideoCollege();
        void actionFaqCollege();
        void actionFaqLycee();
        void actionAbonnement();
    }

}
