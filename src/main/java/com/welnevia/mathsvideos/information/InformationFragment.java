/*
 * Inflates the about layout, sets the action bar title and hides the info action while the screen
 * is shown.
 */
package com.welnevia.mathsvideos.information;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.welnevia.mathsvideos.MainActivity;
import com.welnevia.mathsvideos.R;

/**
 * The about screen.
 */
public class InformationFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu is never called, and the info action would stay
        // visible on this screen.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Informations");
        return inflater.inflate(R.layout.fragment_information, container, false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_accueil_info).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }
}
