/*
 * Builds the screen where a student asks a question: a title and description, a level chosen in a
 * spinner, a photo supplied by the host activity through setPhoto, and a voice note recorded and
 * replayed here. Recording and playback share one set of buttons. startRecording and startPlaying
 * disable every control except stop, and stopRecording and stopPlaying re-enable them. Once a
 * recording ends, the file is Base64-encoded into base64_son. Sending runs the subscription, level
 * and completeness checks in onButtonEnvoyer, then postDemande hands every field to RequeteApi and
 * shows a wait dialog that afterPostDemande dismisses before the success message.
 */
package com.welnevia.mathsvideos.aide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welnevia.mathsvideos.MainActivity;
import com.welnevia.mathsvideos.R;
import com.welnevia.mathsvideos.helper.Config;
import com.welnevia.mathsvideos.helper.RequeteApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements OnCompletionListener so that playback reaching its end resets the buttons exactly as
 * the stop button does.
 */
public class AideAjoutDemandeFragment extends Fragment implements MediaPlayer.OnCompletionListener {
    // the fragment initialization parameters
    private static final String ARG_MODE_CREATION = "mode_creation";
    private static final String ARG_DEMANDE_ID = "demande_id";
    private static final String ARG_TITRE = "titre";

    /**
     * Set in onAttach and cleared in onDetach; the button handlers call it without a null check,
     * so they rely on the fragment being attached.
     */
    private OnAideAjoutDemandeListener listener;
    /**
     * Both are sent with the request; mode_creation 1 means a new question with an editable title,
     * and any other value locks the title to the passed titre and returns through
     * onBackToAideListeDemandeFromReponse.
     */
    int demande_id = 0;
    int mode_creation = 1;
    String titre = "";
    /**
     * An empty string means nothing attached; canPostDemande needs at least one of these two to be
     * non-empty.
     */
    String base64_image = "";
    String base64_son = "";

    ImageButton but_photo;
    ImageButton but_record;
    ImageButton but_stop;
    ImageButton but_play;
    ImageButton but_aide;
    TextView lab_status_photo;
    TextView lab_status_record;
    Button but_annuler;
    Button but_envoyer;
    EditText edit_titre;
    EditText edit_description;
    Spinner spinner_niveau;
    MediaRecorder mediaRecorder = null;
    MediaPlayer mediaPlayer = null;
    /**
     * Set by startRecording and reused by startPlaying; every recording writes to the same path in
     * the app files directory, so a new one overwrites the previous file.
     */
    String audioFileName = "";
    /**
     * These two flags decide what the shared stop button does in onButtonStop.
     */
    boolean recording = false;
    boolean playing = false;

    Context context;

    /**
     * Holds the chosen level text; the "votre niveau" entry acts as a placeholder that blocks
     * sending.
     */
    String niveau = "votre niveau";
    String[]array_niveau;

    /**
     * Makes the spinner listener skip its first selection callback after the view is built, so the
     * preselection does not trigger the level warning.
     */
    boolean first_spinner = true;

    /**
     * Created in postDemande as a non-cancelable dialog and dismissed in afterPostDemande, so it
     * stays up until the request answers.
     */
    AlertDialog alertEnvoi;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AideAjoutDemandeFragment.
     */
    public static AideAjoutDemandeFragment newInstance(int mode_creation, int demande_id, String titre) {
        // The values go into the arguments Bundle rather than fields, so onCreate can read them
        // back when the framework recreates the fragment.
        AideAjoutDemandeFragment fragment = new AideAjoutDemandeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE_CREATION, mode_creation);
        args.putInt(ARG_DEMANDE_ID, demande_id);
        args.putString(ARG_TITRE, titre);
        fragment.setArguments(args);
        return fragment;
    }

    public AideAjoutDemandeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Kept for the level warning dialogs, which are built from inside listeners.
        context = getActivity();
        if (getArguments() != null) {
            titre = getArguments().getString(ARG_TITRE);
            demande_id = getArguments().getInt(ARG_DEMANDE_ID);
            mode_creation = getArguments().getInt(ARG_MODE_CREATION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_aide_ajout_demande, container, false);

        edit_titre = (EditText) view.findViewById(R.id.fragment_ajout_demande_edit_titre);
        edit_description = (EditText) view.findViewById(R.id.fragment_ajout_demande_edit_description);

        spinner_niveau = (Spinner) view.findViewById(R.id.fragment_ajout_demande_spinner_niveau);
        // Each real user choice updates niveau; choosing the placeholder shows a warning instead
        // of saving it.
        spinner_niveau.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (first_spinner) {
                    first_spinner = false;
                } else {
                    // array_niveau is filled just after this listener is set, and selection
                    // callbacks arrive only once the spinner is laid out, so the array is ready
                    // here.
                    niveau = array_niveau[position];
                    if (niveau.compareTo("votre niveau")==0) {
                        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                        alertDialog.setTitle("Attention!");
                        alertDialog.setMessage("Vous devez choisir votre niveau.");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {}});
                        alertDialog.show();
                    } else {
                        // Persisting the level lets the next visit preselect it through
                        // getNiveauAide below.
                        MainActivity.config.saveNiveauAide(niveau);
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        array_niveau = getResources().getStringArray(R.array.niveau_array);
        niveau = MainActivity.config.getNiveauAide();
        // If the saved level is not in the array, getIndexNiveau returns 0 and the first entry is
        // shown.
        spinner_niveau.setSelection(getIndexNiveau(niveau));


        // Init Button Photo
        but_photo = (ImageButton) view.findViewById(R.id.fragment_ajout_demande_but_photo);
        but_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { onButtonPhotoClick(); }
        });
        lab_status_photo = (TextView) view.findViewById(R.id.fragment_ajout_demande_lab_status_photo);
        lab_status_photo.setText("");

        // Init Button Record
        but_record = (ImageButton) view.findViewById(R.id.fragment_ajout_demande_but_record);
        but_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { onButtonRecordClick(); }
        });
        but_stop = (ImageButton) view.findViewById(R.id.fragment_ajout_demande_but_stop);
        but_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { onButtonStopClick(); }
        });
        // Stop and play start disabled because nothing is being recorded or played and no file
        // exists yet.
        but_stop.setEnabled(false);
        but_stop.setAlpha(0.5f);
        but_play = (ImageButton) view.findViewById(R.id.fragment_ajout_demande_but_play);
        but_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { onButtonPlayClick(); }
        });
        but_play.setEnabled(false);
        but_play.setAlpha(0.5f);

        lab_status_record = (TextView) view.findViewById(R.id.fragment_ajout_demande_label_status_record);
        lab_status_record.setText("");

        but_annuler = (Button) view.findViewById(R.id.fragment_ajout_demande_but_annuler);
        but_annuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { onButtonAnnulerClick(); }
        });

        but_envoyer = (Button) view.findViewById(R.id.fragment_ajout_demande_but_envoyer);
        but_envoyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { onButtonEnvoyerClick(); }
        });

        // In creation mode the title is typed by the student; otherwise it is fixed to the title
        // of the existing request.
        if (mode_creation==1) {
            edit_titre.setEnabled(true);
        } else {
            edit_titre.setText(titre);
            edit_titre.setEnabled(false);
        }

        // This default is applied after the title field has been filled, so in creation mode the
        // field stays empty while the action bar shows the prompt.
        if (titre.compareTo("")==0) {
            titre = "Poser votre question";
        }

        setTitle();

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the info action on this screen; onResume invalidates the menu so that this runs
        // again each time the fragment comes back.
        MenuItem item = menu.findItem(R.id.action_accueil_info);
        item.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().invalidateOptionsMenu();
    }


    /**
     * Linear exact-text search that stops at the first match; a level absent from the array gives
     * 0, the same as a match on the first entry.
     */
    public int getIndexNiveau(String niveau) {
        int index = 0;
        for (int i=0;i<array_niveau.length;i++) {
            if (array_niveau[i].compareTo(niveau)==0) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void setTitle() {
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(titre);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.fragment_aide_ajout_demande, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The help action opens a video through MainActivity.onVideoClick with a title and a video
        // id; other items go to the default handling.
        if(id == R.id.action_aide_ajout_help) {
            ((MainActivity)getActivity()).onVideoClick("Comment ça marche?", "vk8N0GNRbOQ");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The bitmap is ignored and only the encoded string is kept, so a later photo replaces the
     * earlier one.
     */
    public void setPhoto(Bitmap bitmap, String base64_image) {
        this.base64_image = base64_image;
        lab_status_photo.setText("Photo enregistrée");
    }

    public void onButtonAideClick() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Information");
        alertDialog.setMessage("Cet écran vous permet de poser une question " +
                "à Mr Dupont qui y répondra au plus vite.\n" +
                "Pour cela, vous devez, au choix : \n" +
                " - écrire votre question\n " +
                "- prendre en photo votre feuille d'exercice\n" +
                " - Enregistrer vocalement votre question.\n" +
                "\n" +
                "Chaque question coute un jeton qui sera retiré de votre nombre total de jetons.");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }


    /**
     * Photo capture is delegated to the activity, which is expected to deliver the result through
     * setPhoto.
     */
    public void onButtonPhotoClick() {
        listener.onAjoutDemandeButtonPhoto();
    }

    public void onButtonRecordClick() {
        onButtonRecord();
    }

    public void onButtonStopClick() {
        onButtonStop();
    }

    public void onButtonPlayClick() {
        onButtonPlay();
    }

    public void onButtonAnnulerClick() {
        listener.onBackToAideListeDemande();
    }

    public void onButtonEnvoyerClick() {
        onButtonEnvoyer();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, with a message naming the
            // activity.
            listener = (OnAideAjoutDemandeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnAideAjoutDemandeListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Leaving the screen while recording or playing frees the microphone and the player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaRecorder != null) mediaRecorder.release();
        if (mediaPlayer != null) mediaPlayer.release();
    }


    public interface OnAideAjoutDemandeListener {
        public void onAjoutDemandeButtonPhoto();
        public void onBackToAideListeDemande();
        public void onBackToAideListeDemandeFromReponse();
    }

    /**
     * Reached when playback finishes by itself; it releases the player and restores the buttons.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlaying();
    }

    /**
     * Disables every control except stop before the recorder is built, so the user cannot send,
     * leave or start playback mid-recording.
     */
    private void startRecording() {
        recording = true;

        // Disable les autres boutons
        but_photo.setEnabled(false);
        but_photo.setAlpha(0.5f);
        but_record.setEnabled(false);
        but_record.setAlpha(0.5f);
        but_play.setEnabled(false);
        but_play.setAlpha(0.5f);
        but_stop.setEnabled(true);
        but_stop.setAlpha(1.0f);
        but_envoyer.setEnabled(false);
        but_envoyer.setAlpha(0.5f);
        but_annuler.setEnabled(false);
        but_annuler.setAlpha(0.5f);

        lab_status_record.setText("Enregistrement en cours");

        audioFileName = getActivity().getFilesDir().getAbsolutePath();
        audioFileName += "/audioRecording.m4a";

        mediaRecorder = new MediaRecorder();
        // MediaRecorder requires this order: audio source, then output format, then encoder and
        // its settings, then output file, all before prepare. Here that gives mono AAC at 16000
        // bits per second and 16000 Hz.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setAudioChannels(1);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioEncodingBitRate(16000);
        mediaRecorder.setAudioSamplingRate(16000);
        mediaRecorder.setOutputFile(audioFileName);

        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            Log.e("MEDIA", "prepare() failed");
            // With false, the buttons are reset without stopping the unstarted recorder, enabling
            // play or encoding a file.
            stopRecording(false);
            return;
        }
        mediaRecorder.start();
    }

    /**
     * playable is true only from the stop button; stop() throws when nothing was captured, and
     * that case is then handled like a failed prepare, with no file encoded.
     */
    private void stopRecording(boolean playable) {
        recording = false;

        // Réactive les autres boutons
        but_photo.setEnabled(true);
        but_photo.setAlpha(1.0f);
        but_record.setEnabled(true);
        but_record.setAlpha(1.0f);
        but_stop.setEnabled(false);
        but_stop.setAlpha(0.5f);
        but_envoyer.setEnabled(true);
        but_envoyer.setAlpha(1.0f);
        but_annuler.setEnabled(true);
        but_annuler.setAlpha(1.0f);

        lab_status_record.setText("");

        if (playable) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // Stopped right after it started: no sound was received, so there is no file to keep.
                playable = false;
            }
        }
        // The recorder is released and nulled in every case, so onDestroy does not release it a
        // second time.
        mediaRecorder.release();
        mediaRecorder = null;

        // Only a completed recording enables play and replaces base64_son with the encoding of the
        // whole file.
        if (playable) {
            but_play.setEnabled(true);
            but_play.setAlpha(1.0f);

            lab_status_record.setText("Enregistrement réalisé");

            File audioFile = new File(audioFileName);
            base64_son = encodeFileToBase64Binary(audioFile);
            Log.d("Debug", base64_son);
        }
    }

    /**
     * Sets playing before the player is prepared, so if prepare fails the enabled stop button
     * still routes to stopPlaying and restores the buttons.
     */
    private void startPlaying() {
        playing = true;

        // Disable les autres boutons
        but_photo.setEnabled(false);
        but_photo.setAlpha(0.5f);
        but_record.setEnabled(false);
        but_record.setAlpha(0.5f);
        but_stop.setEnabled(true);
        but_stop.setAlpha(1.0f);
        but_play.setEnabled(false);
        but_play.setAlpha(0.5f);
        but_envoyer.setEnabled(false);
        but_envoyer.setAlpha(0.5f);
        but_annuler.setEnabled(false);
        but_annuler.setAlpha(0.5f);

        lab_status_record.setText("Lecture en cours");

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audioFileName);
            // The listener is set before start so that the end of the file triggers onCompletion
            // and the reset.
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            Log.e("MEDIA", "prepare() failed");
        }
    }

    /**
     * Playback is only reachable after a finished recording, so the label returns to the recorded
     * state.
     */
    private void stopPlaying() {
        playing = false;

        but_photo.setEnabled(true);
        but_photo.setAlpha(1.0f);
        but_record.setEnabled(true);
        but_record.setAlpha(1.0f);
        but_stop.setEnabled(false);
        but_stop.setAlpha(0.5f);
        but_play.setEnabled(true);
        but_play.setAlpha(1.0f);
        but_envoyer.setEnabled(true);
        but_envoyer.setAlpha(1.0f);
        but_annuler.setEnabled(true);
        but_annuler.setAlpha(1.0f);

        lab_status_record.setText("Enregistrement réalisé");

        if (mediaPlayer!=null) mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * Recording is checked first; with neither flag set, pressing stop does nothing.
     */
    private void onButtonStop() {
        if (recording) stopRecording(true);
        else if (playing) stopPlaying();
    }

    private void onButtonRecord() {
        if (!recording) startRecording();
    }

    /**
     * Toggles between start and stop, although startPlaying disables the play button, so from the
     * button only the start branch is reached.
     */
    private void onButtonPlay() {
        if (!playing) startPlaying();
        else stopPlaying();
    }

    /**
     * Reads the whole file into an array sized by file.length() and encodes it with
     * Base64.DEFAULT, which inserts line breaks. Returns null if the file cannot be opened or
     * read.
     */
    private String encodeFileToBase64Binary(File file) {
        String encodedfile = null;

        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            fileInputStream.read(bytes);

            encodedfile = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return encodedfile;
    }

    /**
     * The description is optional. For example, a title with only a photo returns true, while a
     * title with neither photo nor sound returns false, as does an empty title.
     */
    public boolean canPostDemande() {
        if (niveau.compareTo("")==0) return false;
        if (edit_titre.getText().toString().compareTo("")==0) return false;
        if (base64_image.compareTo("")==0 && base64_son.compareTo("")==0) return false;
        return true;
    }

    /**
     * Every value is sent as a string; creation is "1" for a new question or the other mode value,
     * and the device id and push token come from static Config fields.
     */
    public void postDemande() {
        HashMap<String, String> arguments = new HashMap<String, String>();
        RequeteApi requete_api = new RequeteApi(getActivity());

        arguments.put("son", base64_son);
        arguments.put("image", base64_image);
        arguments.put("description", edit_description.getText().toString());
        arguments.put("titre", edit_titre.getText().toString());

        arguments.put("device_uuid", Config.device_uuid);
        arguments.put("push_token", Config.push_token);

        arguments.put("creation", String.valueOf(mode_creation));
        arguments.put("demande_id", String.valueOf(demande_id));
        arguments.put("auteur", "Eleve");
        arguments.put("plateforme", "ANDROID");
        arguments.put("niveau", niveau);

        // Passing this lets the request report back to afterPostDemande; the wait dialog is shown
        // right after the call is issued.
        requete_api.postDemande(arguments, this);

        alertEnvoi = new AlertDialog.Builder(getActivity()).create();
        alertEnvoi.setTitle("Information");
        alertEnvoi.setCancelable(false);
        alertEnvoi.setMessage("Votre demande est en cours de traitement.");
        alertEnvoi.show();
    }

    /**
     * The checks run in order: subscription first, where OK leads to the activity's subscription
     * action, then the placeholder level, then completeness.
     */
    public void onButtonEnvoyer() {
        if (!Config.abonnement_valide) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Information");
            alertDialog.setMessage("Vous devez vous abonner afin de pouvoir utiliser l'aide en direct.");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) { ((MainActivity)getActivity()).actionAbonnement(); }});
            alertDialog.show();
            return;
        }

        if (niveau.compareTo("votre niveau")==0) {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle("Attention!");
            alertDialog.setMessage("Vous devez choisir votre niveau.");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {}
            });
            alertDialog.show();
            return;
        }

        if (canPostDemande()) {
            if (mode_creation==1) postDemande();
            else postDemande();
        } else {
            // On an incomplete form, both a toast and a dialog are shown, and nothing is sent.
            Toast.makeText(getActivity(), "Alert ecran mal rempli", Toast.LENGTH_LONG).show();
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Information");
            alertDialog.setMessage("Votre demande n'est pas complète.\n" +
                    "Elle ne sera pas envoyée.");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        }
    }

    /**
     * The response content is not read; reaching this method alone closes the wait dialog opened
     * in postDemande and shows success.
     */
    public void afterPostDemande(JSONObject response) {
        Log.d("DEBUG", "aferpostdemande");
        alertEnvoi.dismiss();
        displayAlertSucces();
    }

    /**
     * On OK, a new question returns to the list, and an answer to an existing request returns
     * through the response path.
     */
    public void displayAlertSucces() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Information");
        alertDialog.setMessage("Votre demande a bien été enregistrée.\n" +
                "Elle va être traitée rapidement.");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mode_creation == 1) listener.onBackToAideListeDemande();
                else listener.onBackToAideListeDemandeFromReponse();
            }});
        alertDialog.show();
    }
}
