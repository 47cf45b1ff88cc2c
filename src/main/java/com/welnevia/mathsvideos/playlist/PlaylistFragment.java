/*
 * Shows a grid of videos for one niveau key and video type, built from playlists held in
 * MainActivity.config, and fetches more as the user scrolls to the end. loadPlaylist is the
 * central step: it records the key and type, restyles the cours and exercice buttons, picks the
 * playlist, sets the title, then either hands the work to a loader or fills the grid through
 * updateVideos. The two online help keys use a standalone playlist, while every other key goes
 * through a Niveau, so niveau is read only on those other paths. Taps on videos and on type
 * buttons are passed to the host through OnPlaylistListener.
 */
package com.welnevia.mathsvideos.playlist;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welnevia.mathsvideos.MainActivity;
import com.welnevia.mathsvideos.R;
import com.welnevia.mathsvideos.helper.Config;
import com.welnevia.mathsvideos.helper.Niveau;
import com.welnevia.mathsvideos.helper.Playlist;

import java.util.ArrayList;

public class PlaylistFragment extends Fragment {

    GridView grid;
    VideoAdapter adapter;
    Niveau niveau;
    Playlist playlist;
    String key_niveau;
    int type_video;
    Button but_cours;
    Button but_exercice;
    Button but_tems;
    Button but_1ers;
    Button but_2nde;
    Button but_3eme;
    Button but_4eme;
    Button but_5eme;
    Button but_6eme;

    /**
     * Overlay shown while videos load; updateVideos and loadFailed hide it.
     */
    RelativeLayout layout_loading = null;
    /**
     * Row holding the cours and exercice buttons, hidden for keys that offer no type choice.
     */
    LinearLayout layout_buttons = null;

    /**
     * Last title built by setTitle, the same text shown in the action bar.
     */
    public String titre = "";

    private OnPlaylistListener listener;

    public PlaylistFragment() {
        // Required empty public constructor
    }

    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_playlist, container, false);

        grid = (GridView) v.findViewById(R.id.playlist_grid);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View arg0, int position, long arg3) {
                // Help keys take the id from playlist with the fixed title FAQ; other keys look up
                // both label and id in niveau for the current type at the tapped position.
                if(key_niveau.compareTo("aide_ligne_college") == 0 || key_niveau.compareTo("aide_ligne_lycee") == 0){
                    listener.onVideoClick("FAQ", playlist.getVideoId(position));
                }else{
                    listener.onVideoClick(niveau.getVideoLibelle(type_video, position), niveau.getVideoId(type_video, position));
                }
            }
        });

        grid.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the grid is reached
                if(firstVisibleItem + visibleItemCount == totalItemCount && firstVisibleItem + visibleItemCount > 0) {
                    // The enclosing test passes once the last cell is visible, e.g. first 12 plus
                    // 8 visible equals 20 total, and its > 0 part keeps an empty grid (0 + 0 == 0)
                    // from paging. The loading flag blocks a second request while one is pending.
                    if (playlist.has_more() && !playlist.loading) {
                        Log.d("ONSCROLL", "Load More");
                        // reload false appends the new page to the current adapter instead of
                        // replacing it.
                        loadPlaylist(key_niveau, type_video, false);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        // An empty adapter keeps the grid valid before any videos arrive.
        adapter = new VideoAdapter(getActivity(), new ArrayList<VideoEntry>());
        grid.setAdapter(adapter);

        // These views and both type buttons must be found before loadPlaylist runs, because it
        // shows the overlay and restyles the buttons.
        layout_loading = (RelativeLayout) v.findViewById(R.id.fragment_playlist_loading);
        layout_buttons = (LinearLayout) v.findViewById(R.id.playlist_view_but_type);

        but_cours = initButtonType(v, but_cours, Config.TYPE_COURS, R.id.fragment_playlist_but_cours);
        but_exercice = initButtonType(v, but_exercice, Config.TYPE_EXERCICE, R.id.fragment_playlist_but_exercice);

        Bundle args = getArguments();
        // KEY_NIVEAU must be present, since every later compareTo call on key_niveau needs a
        // non-null string.
        key_niveau = args.getString("KEY_NIVEAU");

        type_video = args.getInt("TYPE_VIDEO");

        loadPlaylist(key_niveau, type_video, true);

        setTitle();

        return v;
    }

    /**
     * A tap stores the button's type and hands the key and type to the host, which decides what to
     * reload; the button found by id is returned for the field.
     */
    public Button initButtonType(View v, Button but, final int type, int id){
        Button myButton = (Button) v.findViewById(id);
        myButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                type_video = type;
                listener.onPlaylistTypeChange(key_niveau, type_video);
            }
        });

        return myButton;
    }

    /**
     * Same wiring as initButtonType, but a tap changes the niveau key and keeps the current type.
     */
    public Button initButtonNiveau(View v, Button but, final String key, int id){
        Button myButton = (Button) v.findViewById(id);
        myButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                key_niveau = key;
                listener.onPlaylistTypeChange(key_niveau, type_video);
            }
        });

        return myButton;
    }

    /**
     * TYPE_COURS gives "Cours : " and any other type gives "Exercices : ". For example,
     * "Algo_lycee" with TYPE_EXERCICE gives "Exercices : Algorithmie lycée". The help keys replace
     * the whole title.
     */
    public void setTitle(){
        titre = "";
        // Starts from the raw key, so any key not mapped below is shown as is after the prefix.
        String label_niveau = key_niveau;

        if(type_video == Config.TYPE_COURS){
            titre += "Cours : ";
        }else{
            titre += "Exercices : ";
        }

        if(key_niveau.compareTo(Config.NIVEAU_ALGO_COLLEGE) == 0){
            label_niveau = "Algorithmie collège";
        }
        if(key_niveau.compareTo(Config.NIVEAU_ALGO_LYCEE) == 0){
            label_niveau = "Algorithmie lycée";
        }

        titre += label_niveau;

        // Help keys overwrite the prefix and label built above, whatever the type.
        if(key_niveau.compareTo("aide_ligne_college") == 0){
            titre = "Aide en ligne - Collège";
        }else if(key_niveau.compareTo("aide_ligne_lycee") == 0){
            titre = "Aide en ligne - Lycée";
        }

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(titre);

    }

    public void loadPlaylist(String key, int type, boolean reload){

        // Shown first; updateVideos or loadFailed hides it again.
        layout_loading.setVisibility(View.VISIBLE);

        // These fields feed the click, scroll and title code, so they must change before anything
        // below reads them.
        key_niveau = key;
        type_video = type;

        // Clears both type buttons before highlighting the one for the current type.
        resetAllButtonsNiveau();
        setButtonSelected(key_niveau, type_video);

        if(key_niveau.compareTo("aide_ligne_college") == 0){
            playlist = MainActivity.config.playlist_aide_ligne_college;
        }else if(key_niveau.compareTo("aide_ligne_lycee") == 0){
            playlist = MainActivity.config.playlist_aide_ligne_lycee;
        }else{
            // niveau changes only on this branch; for help keys it keeps its old value and is not
            // read.
            niveau = MainActivity.config.getNiveau(key_niveau);
            playlist = niveau.getPlaylist(type_video);
        }

        setTitle();

        // Algorithm and help keys have no cours or exercice choice, so the type row is hidden for
        // them.
        if(key_niveau.compareTo(Config.NIVEAU_ALGO_COLLEGE) == 0 || key_niveau.compareTo(Config.NIVEAU_ALGO_LYCEE) == 0 || key_niveau.compareTo("aide_ligne_college") == 0 || key_niveau.compareTo("aide_ligne_lycee") == 0){
            layout_buttons.setVisibility(View.GONE);
        }else{
            layout_buttons.setVisibility(View.VISIBLE);
        }

        // When the playlist reports more to fetch, the matching loader gets this fragment and the
        // reload flag; otherwise the videos already held are shown straight away.
        if(playlist.has_more()){

            if(key_niveau.compareTo("aide_ligne_college") == 0 || key_niveau.compareTo("aide_ligne_lycee") == 0){
                playlist.loadPlaylist(this, reload);
            }else{
                niveau.loadPlaylist(type_video, this, reload);
            }

        }else{
            updateVideos(reload);
        }
    }

    public void loadFailed(){
        // Hides the overlay so the screen stays usable after a failed load, and logs the key and
        // type that failed.
        layout_loading.setVisibility(View.GONE);

        Toast.makeText(getActivity(), "Une erreur est survenue durant le chargement des vidéos.", Toast.LENGTH_LONG).show();

        Log.d("DEBUG", key_niveau + " " + type_video);
    }

    public void updateVideos(boolean reload){

        ArrayList<VideoEntry> videos;

        // Reads from the same source loadPlaylist chose: playlist for help keys, niveau for the
        // current type otherwise.
        if(key_niveau.compareTo("aide_ligne_college") == 0 || key_niveau.compareTo("aide_ligne_lycee") == 0){
            videos = playlist.getVideos();
        }else{
            videos = niveau.getVideos(type_video);
        }

        // With reload false the current adapter gets the new list and is refreshed in place; with
        // reload true a new adapter replaces it on the grid.
        if (!reload) {
            adapter.updateList(videos);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new VideoAdapter(getActivity(), videos);
            grid.setAdapter(adapter);
        }

        layout_loading.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnPlaylistListener; otherwise attaching fails with
            // this message.
            listener = (OnPlaylistListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnPlaylistListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu must contain action_accueil_info, or findItem returns null here; the item is
        // hidden on this screen.
        menu.findItem(R.id.action_accueil_info).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    public void onResume(){
        super.onResume();
        // Prepares the menu again so the info item is hidden each time this screen returns.
        getActivity().invalidateOptionsMenu();
    }

    public interface OnPlaylistListener {
        void onVideoClick(String title, String id);
        void onPlaylistTypeChange(String key, int type);
    }


    /////////////////////////////////////
    //// GERE LA PARTIE DES BOUTONS /////
    /////////////////////////////////////

    public void resetAllButtonsNiveau(){

        // Both buttons return to white text and a white border; setButtonSelected then highlights
        // at most one.
        but_cours.setTextColor(getResources().getColor(R.color.colorWhite));
        but_exercice.setTextColor(getResources().getColor(R.color.colorWhite));

        setBorderColorUnselected(but_exercice);
        setBorderColorUnselected(but_cours);

    }

    public void setButtonSelected(String key_niveau, int type_video){

        // A type other than cours or exercice leaves both buttons unselected.
        if(type_video == Config.TYPE_COURS){
            setBorderColorSelected(but_cours);
        }else if(type_video == Config.TYPE_EXERCICE){
            setBorderColorSelected(but_exercice);
        }

    }

    public void setBorderColorSelected(Button but){

        // The background must be a GradientDrawable or the cast throws; the stroke width 4 is in
        // pixels, and the same drawable is set back on the button.
        GradientDrawable shape = (GradientDrawable) but.getBackground();

        shape.setStroke(4, getResources().getColor(R.color.colorBackgroundHeader));

        but.setTextColor(getResources().getColor(R.color.colorBackgroundHeader));
        but.setBackgroundDrawable(shape);

    }

    public void setBorderColorUnselected(Button but){

        // Same cast rule as setBorderColorSelected, with a white stroke instead.
        GradientDrawable shape = (GradientDrawable) but.getBackground();

        shape.setStroke(4, getResources().getColor(R.color.colorWhite));


        but.setTextColor(getResources().getColor(R.color.colorWhite));
        but.setBackgroundDrawable(shape);

    }

}
