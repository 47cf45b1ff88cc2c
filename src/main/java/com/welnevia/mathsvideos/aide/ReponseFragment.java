/*
 * Shows the replies to one help request as an expandable list and lets the user view a reply's
 * photo and hear its sound. The request id, a closed flag and a title come in through the
 * arguments bundle. onCreateView builds the list on an empty adapter, wires the buttons, hides the
 * photo and sound overlays and asks RequeteApi for the request. initData fills arr_reponse, which
 * the adapter shares, so a group position is also an index into that list. A row's buttons lead to
 * displayImage or playSound, which share current_id, reponse_media and a single MediaPlayer with
 * the play, pause and stop buttons, while reply and cancel go to the host activity through
 * OnReponseListener.
 */
package com.welnevia.mathsvideos.aide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.welnevia.mathsvideos.MainActivity;
import com.welnevia.mathsvideos.R;
import com.welnevia.mathsvideos.helper.Reponse;
import com.welnevia.mathsvideos.helper.RequeteApi;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the listener of every MediaPlayer it builds, so preparation and
 * completion of each sound come back here.
 */
public class ReponseFragment extends Fragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    // the fragment initialization parameters
    private static final String ARG_DEMANDE_ID = "demande_id";
    /**
     * Non-zero means the request is closed; onCreateView then hides the reply and cancel buttons.
     */
    private static final String ARG_CLOTURE = "cloture";
    private static final String ARG_TITRE = "titre";
    private int demande_id;
    private int cloture;
    private String titre;

    TextView lab_titre;
    Button but_repondre,but_annuler;

    /**
     * Null until the first initData call, which afterwards clears and refills this same instance;
     * playSound and displayImage index into it by group position.
     */
    ArrayList<Reponse> arr_reponse = null;
    ExpandableListView list_reponse;
    ListReponseAdapter adapter = null;

    //Voir image
    RelativeLayout view_image;
    SubsamplingScaleImageView image_view;
    Button but_fermer_view_image;
    RelativeLayout layout_progress;
    /**
     * Picasso callback built in onCreateView; its success path matches the Volley one in
     * displayImage.
     */
    Target target = null;
    /**
     * Created by the first photo request and stopped in onDestroy.
     */
    RequestQueue queue = null;

    //Voir son
    RelativeLayout view_son,view_sound;
    ImageButton but_play;
    ImageButton but_pause;
    ImageButton but_stop;
    Button but_fermer_view_son;
    /**
     * At most one player exists at a time; it is null before the first play and after every stop.
     */
    MediaPlayer mediaPlayer;
    /**
     * Index of the reply whose sound waits for its photo to load, read by the image callbacks.
     */
    int current_id = 0;
    /**
     * Reply whose path_mp3 onButtonPlay loads; set by playSound and kept after a stop, so pressing
     * play again replays the same sound.
     */
    Reponse reponse_media = null;

    /**
     * Host activity, cast in onAttach and set back to null in onDetach.
     */
    private OnReponseListener listener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.

     * @return A new instance of fragment ReponseFragment.
     */
    public static ReponseFragment newInstance(int demande_id, int cloture,String titre) {
        // The values travel in the arguments bundle so onCreate can read them back when the
        // fragment is rebuilt through the empty constructor.
        ReponseFragment fragment = new ReponseFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DEMANDE_ID, demande_id);
        args.putInt(ARG_CLOTURE, cloture);
        args.putString(ARG_TITRE, titre);
        fragment.setArguments(args);
        return fragment;
    }

    public ReponseFragment() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            demande_id = getArguments().getInt(ARG_DEMANDE_ID);
            // A missing closed flag counts as open (0).
            cloture = getArguments().getInt(ARG_CLOTURE, 0);
            titre = getArguments().getString(ARG_TITRE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_reponse, container, false);

        //init data
        adapter = new ListReponseAdapter(getActivity(),new ArrayList<Reponse>());

        list_reponse = (ExpandableListView)v.findViewById(R.id.fragment_reponse_list);
        // The list starts empty; initData later hands the adapter the parsed replies.
        list_reponse.setAdapter(adapter);

        lab_titre  = (TextView)v.findViewById(R.id.fragment_reponse_lab_titre);
        lab_titre.setText(titre);

        but_repondre = (Button)v.findViewById(R.id.fragment_reponse_but_repondre);
        but_repondre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonRepondre();
            }
        });

        but_annuler = (Button)v.findViewById(R.id.fragment_reponse_but_annuler);
        but_annuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonAnnuler();
            }
        });

        //Voir image
        image_view  = (SubsamplingScaleImageView) v.findViewById(R.id.fragment_reponse_image_view);
        // Caps zoom at three times the image's scale; the image callbacks set the same cap again
        // after each setImage.
        image_view.setMaxScale(3.0f);

        view_image = (RelativeLayout)v.findViewById(R.id.fragment_reponse_view_image);
        view_image.setVisibility(View.GONE);

        but_fermer_view_image = (Button)v.findViewById(R.id.fragment_reponse_but_fermer_image);
        but_fermer_view_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonFermerImage();
            }
        });

        // Built here, after image_view and layout_progress are found, since its callbacks use
        // them.
        initTargetPicasso();

        //Voir son
        view_son = (RelativeLayout)v.findViewById(R.id.fragment_reponse_view_son);

        but_fermer_view_son = (Button)v.findViewById(R.id.fragment_reponse_but_fermer_son);
        but_fermer_view_son.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the panel; the player and the play, pause and stop buttons keep their
                // state.
                view_son.setVisibility(View.GONE);
            }
        });

        but_play  = (ImageButton)v.findViewById(R.id.fragment_reponse_but_play);
        but_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonPlay();
            }
        });
        // Play, stop and pause all start disabled at half opacity; a sound can first be started
        // only through playSound, and play becomes usable after a stop resets the controls.
        but_play.setEnabled(false);
        but_play.setAlpha(0.5f);

        but_stop  = (ImageButton)v.findViewById(R.id.fragment_reponse_but_stop);
        but_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonStop();
            }
        });
        but_stop.setEnabled(false);
        but_stop.setAlpha(0.5f);

        but_pause  = (ImageButton)v.findViewById(R.id.fragment_reponse_but_pause);
        but_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonPause();
            }
        });
        but_pause.setEnabled(false);
        but_pause.setAlpha(0.5f);

        view_sound = (RelativeLayout)v.findViewById(R.id.fragment_reponse_view_sound);
        // Stays hidden until displayImage meets a reply that has a sound.
        view_sound.setVisibility(View.GONE);

        layout_progress = (RelativeLayout)v.findViewById(R.id.fragment_reponse_progress);
        layout_progress.setVisibility(View.GONE);

        // INVISIBLE keeps the buttons' layout space, so a closed request shows the same layout
        // without them.
        if (cloture != 0){
            but_repondre.setVisibility(View.INVISIBLE);
            but_annuler.setVisibility(View.INVISIBLE);
        }
        else {
            but_repondre.setVisibility(View.VISIBLE);
            but_annuler.setVisibility(View.VISIBLE);
        }

        RequeteApi api = new RequeteApi(getActivity());
        // Fetches the request by its id, handing over this fragment; the list stays empty until
        // initData is called.
        api.getDemande(demande_id,this);

        return (v);
    }

    //Voir image
    public void onButtonFermerImage(){

        // Closing the photo overlay also stops any sound, since displayImage may have started one
        // for the same reply.
        image_view.setVisibility(View.GONE);
        view_image.setVisibility(View.GONE);
        layout_progress.setVisibility(View.GONE);

        onButtonStop();

    }

    /**
     * Play is disabled and stop enabled before preparing; pause is enabled once the sound is ready.
     * A new MediaPlayer is built for each play, in place of any earlier one, and prepared in the
     * background, so the screen stays usable while the source loads; onPrepared starts it.
     * reponse_media must already be set, as playSound does.
     */
    public void onButtonPlay(){

        but_play.setEnabled(false);
        but_play.setAlpha(0.5f);

        but_stop.setEnabled(true);
        but_stop.setAlpha(1.0f);

        // Releasing the old player first keeps only one alive; pressing play while a sound runs
        // restarts it from the beginning with a new player.
        if (mediaPlayer != null) mediaPlayer.release();
        Uri uri = Uri.parse(reponse_media.path_mp3);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setDataSource(getActivity(), uri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepareAsync returns at once; onPrepared enables pause and starts playback.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A source that cannot be opened sends the controls back to idle and releases the new
            // player.
            e.printStackTrace();
            onButtonStop();
            return;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Pause is enabled only here, so it never reaches a player that has not finished
        // preparing.
        but_pause.setEnabled(true);
        but_pause.setAlpha(1.0f);

        mp.start();
    }

    /**
     * This restores the idle state: play enabled, pause and stop disabled at half opacity.
     * The player is released, also while it is still loading, and the next play builds a fresh one.
     */
    public void onButtonStop(){

        but_play.setEnabled(true);
        but_play.setAlpha(1.0f);

        but_pause.setEnabled(false);
        but_pause.setAlpha(0.5f);

        but_stop.setEnabled(false);
        but_stop.setAlpha(0.5f);

        if (mediaPlayer != null){
            // stop is called only while playing; a paused or still loading player is simply
            // released.
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void onButtonPause(){
        // The pause button toggles: it pauses a playing sound and resumes a paused one, and does
        // nothing once stop has set the player to null.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        else if (mediaPlayer != null && !mediaPlayer.isPlaying()){
            mediaPlayer.start();
        }
    }

    private void initTargetPicasso(){

        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                // The decoded bitmap is copied as a mutable bitmap, in its own config, before it
                // is handed to the viewer.
                Bitmap image = bitmap.copy(bitmap.getConfig(), true);
                image_view.setImage(ImageSource.bitmap(image));
                image_view.setMaxScale(3.0f);
                image_view.setVisibility(View.VISIBLE);
                // Starts the sound queued in current_id once the photo is on screen.
                playSound(current_id);
                layout_progress.setVisibility(View.GONE);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Only logs; no placeholder is shown while loading.
                Log.d("DEBUG", "");
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {}
        };

    }

    public interface OnReponseListener {

        /**
         * Asks the host to open the reply form; this fragment passes type 0 with its request id
         * and title.
         */
        public void onReponseAddReponse(int type, int demande_id, String titre);

        public void onBackToAideListeDemande_Reponse();

    }

    public void onButtonRepondre(){
        // When the shared parameters report the service off (0), a dialog gives the resume date
        // instead of opening the reply form, and its Ok button only closes it.
        if (MainActivity.parametres.service_disponible == 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setMessage("Le service est indisponible jusqu'au " + MainActivity.parametres.service_date_reprise);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                }
            });
            alertDialog.show();
        }
        else {
            // listener is null after onDetach, so this relies on the fragment being attached when
            // the button is pressed.
            listener.onReponseAddReponse(0, demande_id, titre);
        }
    }

    public void onButtonAnnuler(){
        listener.onBackToAideListeDemande_Reponse();
    }

    /**
     * The host activity must implement OnReponseListener. Any other activity fails here with a
     * message naming the interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnReponseListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnReponseListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the detached fragment no longer holds it.
        listener = null;
    }

    /**
     * Leaving the screen stops the sound and the image downloads.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        onButtonStop();
        if (queue != null) queue.stop();
    }

    public void initData(JSONArray array){

        // Clearing rather than replacing keeps one list instance, the one the adapter already
        // points to after an earlier call.
        if (arr_reponse == null)
            arr_reponse = new ArrayList<Reponse>();
        else
            arr_reponse.clear();

        try {
            // A JSONException ends the loop but keeps the replies parsed so far: with three
            // elements and a second that is not an object, only the first reply is shown.
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Reponse reponse = new Reponse(obj);
                arr_reponse.add(reponse);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter gets the same list instance, not a copy, and the notify redraws every group.
        adapter.updateData(arr_reponse);
        adapter.notifyDataSetChanged();

    }

    /**
     * Each reply is one group whose header names the author and whose single child holds the reply
     * body and its media buttons.
     */
    class ListReponseAdapter extends BaseExpandableListAdapter {

        Context context;
        ArrayList<Reponse> arr_reponse;

        public ListReponseAdapter(Context context, ArrayList<Reponse> arr_reponse) {
            this.context = context;
            this.arr_reponse = arr_reponse;
        }

        public void updateData(ArrayList<Reponse> arr_reponse){
            // Keeps the caller's list itself, so later changes to it show after
            // notifyDataSetChanged.
            this.arr_reponse = arr_reponse;
        }

        @Override
        public int getGroupCount() {
            return arr_reponse.size();
        }

        @Override
        public Object getGroup(int groupPosition) {

            Reponse reponse = arr_reponse.get(groupPosition);
            String text = "";

            // The match is exact and case-sensitive: only "Eleve" gives "Posté par Vous", and any
            // other author, even "eleve", gives "Posté par Professeur".
            if (reponse.auteur.compareTo("Eleve") == 0)
                text = "Posté par" + " Vous";
            else
                text = "Posté par" + " Professeur";

            return text;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return arr_reponse.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Every id is 0 and hasStableIds reports false, so the list does not track items by
            // id.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            String header = (String)getGroup(groupPosition);

            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.cell_header_reponse, null);
            }

            TextView lab_libelle  = (TextView)convertView.findViewById(R.id.cell_header_reponse_libelle);
            lab_libelle.setText(header);

            // The first and last replies open each time their header is drawn; with a single reply
            // only the first branch runs, and middle replies stay as the user left them.
            if (groupPosition == 0){
                list_reponse.expandGroup(groupPosition);
            }
            else if (groupPosition == arr_reponse.size() - 1 ){
                list_reponse.expandGroup(groupPosition);
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final Reponse reponse = (Reponse)getChild(groupPosition,childPosition);

            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.cell_item_reponse, null);
            }

            RelativeLayout view  = (RelativeLayout)convertView.findViewById(R.id.cell_reponse_view_image_son);
            TextView lab_text = (TextView)convertView.findViewById(R.id.cell_reponse_lab_text);
            TextView lab_image  = (TextView)convertView.findViewById(R.id.cell_reponse_lab_image);
            TextView lab_son  = (TextView)convertView.findViewById(R.id.cell_reponse_lab_son);

            Button but_voir = (Button)convertView.findViewById(R.id.cell_reponse_but_voir_reponse);
            // Listeners are set again on every bind, so a recycled row always acts on its current
            // group position.
            but_voir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayImage(groupPosition);
                }
            });

            Button but_ecouter = (Button)convertView.findViewById(R.id.cell_reponse_but_ecouter_reponse);
            but_ecouter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(groupPosition);
                }
            });

            // A non-empty video URL replaces the description as the shown text.
            lab_text.setText(reponse.description);

            if (reponse.url_video.compareTo("") != 0) {
                lab_text.setText(reponse.url_video);
            }

            // The image label is always hidden; the sound label is left as the layout defines it.
            lab_image.setVisibility(View.GONE);

            // The media block shows when the reply has a photo or a sound path; both fields must
            // be non-null, since compareTo is called on them.
            if (reponse.path_photo.compareTo("") != 0 || reponse.path_mp3.compareTo("") != 0)
                view.setVisibility(View.VISIBLE);
            else
                view.setVisibility(View.GONE);

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group has exactly one child, the reply itself.
            return 1;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    public void playSound(int id){
        // id is a group position, so arr_reponse must already be filled and id in range, or get
        // throws.
        reponse_media = arr_reponse.get(id);
        onButtonPlay();
    }

    public void displayImage(int id){

        final Reponse reponse = arr_reponse.get(id);

        // With both a sound and a photo, only the index is kept here, and playback waits until the
        // photo has loaded or failed to. With a sound alone, playback starts at once and current_id
        // goes back to 0.
        if (reponse.path_mp3.compareTo("") != 0) {
            view_sound.setVisibility(View.VISIBLE);
            if (reponse.path_photo.compareTo("") == 0){
                current_id = 0;
                playSound(id);
            }
            else
                current_id = id;
        }
        else
            view_sound.setVisibility(View.GONE);

        if (reponse.path_photo.compareTo("") != 0) {

            view_image.setVisibility(View.VISIBLE);
            layout_progress.setVisibility(View.VISIBLE);

            // A max width and height of 0 ask Volley not to scale the photo down.
            ImageRequest request = new ImageRequest(reponse.path_photo,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {

                            // Same mutable copy as in the Picasso target before the photo goes to
                            // the viewer.
                            Bitmap image = bitmap.copy(bitmap.getConfig(), true);

                            image_view.setImage(ImageSource.bitmap(image));
                            image_view.setMaxScale(3.0f);
                            image_view.setVisibility(View.VISIBLE);
                            if (reponse.path_mp3.compareTo("") != 0){
                                // For a reply at index 2 with photo and sound, current_id was set
                                // to 2, so its own sound starts once the photo shows.
                                playSound(current_id);
                            }
                            layout_progress.setVisibility(View.GONE);
                        }
                    }, 0, 0, null,
                    new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            System.out.println(error);
                            // A failed photo still starts the reply's sound and hides the progress
                            // panel.
                            if (reponse.path_mp3.compareTo("") != 0){
                                playSound(current_id);
                            }
                            layout_progress.setVisibility(View.GONE);
                        }
                    });
            // One queue is created on first use and reused for every later photo.
            if (queue == null) queue = Volley.newRequestQueue(getActivity());
            queue.add(request);

        }
        else {
            // Without a photo the overlay still opens, but no request is made and the progress
            // panel is not shown.
            view_image.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A finished sound resets the controls and releases the player, as stop does.
        onButtonStop();
    }

}
