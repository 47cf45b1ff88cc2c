/*
 * Runs the online help flow end to end under Robolectric. Each test seeds the help server with
 * requests and replies over HTTP, starts the app and drives its screens by clicks. Because loading
 * is asynchronous, waitUntil holds each step until the expected state appears. The tests then
 * check the screens, the dialogs, and the requests and replies the server stored. Subscriptions
 * come from BillingClient.addPurchase or from setting Config.abonnement_valide. Playback and
 * recording run through Robolectric's shadows, so player states and recorder settings can be
 * asserted directly.
 */
package com.welnevia.mathsvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.welnevia.mathsvideos.helper.Config;
import com.welnevia.mathsvideos.inappbilling.billing.BillingConstants;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class AideTest extends AppRun {

    @Before
    public void device() {
        // Fixes the device id at "device-1". The first test's list filter and the second test's
        // stored uuid expect the app to report this id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    /** Posts to the help server as another client would (the teacher, or this device earlier). */
    private void post(String... fields) throws Exception {
        // fields are name and value pairs, URL-encoded into a form body. Example: post("a", "1",
        // "b", "x y") sends a=1&b=x+y. An odd count throws when the last value is read.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/demande").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request; anything but 200 fails the test right where
        // the data is seeded.
        assertEquals(200, c.getResponseCode());
    }

    private AlertDialog dialog() {
        // Always the most recent dialog, so message() reads only the text of the dialog opened
        // last.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private ListView list() {
        return (ListView) view(R.id.fragment_aide_liste_list);
    }

    private void openList() {
        click(R.id.accueil_button_aide_en_ligne);
        waitUntil(() -> list() != null);
    }

    private String listRow(int position) {
        // Builds the row through the adapter so its text can be read without the list laying it
        // out; the two lines are joined with " | ".
        View row = list().getAdapter().getView(position, null, list());
        return ((TextView) row.findViewById(android.R.id.text1)).getText() + " | " + ((TextView) row.findViewById(android.R.id.text2)).getText();
    }

    /** The new request screen with a title and a level chosen. */
    private void newRequest(String titre) {
        openList();
        click(R.id.fragment_aide_liste_but_nouvelle);
        // The add screen is committed asynchronously, so its fields are looked up only once they
        // exist.
        waitUntil(() -> view(R.id.fragment_ajout_demande_edit_titre) != null);
        ((EditText) view(R.id.fragment_ajout_demande_edit_titre)).setText(titre);
        ((Spinner) view(R.id.fragment_ajout_demande_spinner_niveau)).setSelection(3);
        // The spinner's choice reaches the config through a listener that runs later, so the test
        // waits until position 3 has set the level to "4ème".
        waitUntil(() -> MainActivity.config.getNiveauAide().equals("4ème"));
    }

    private void takePhoto() {
        click(R.id.fragment_ajout_demande_but_photo);
        // The camera is never run: its result goes straight back with a 40 by 30 bitmap, which
        // reaches onActivityResult as a camera's thumbnail would.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertEquals("Photo enregistrée", ((TextView) view(R.id.fragment_ajout_demande_lab_status_photo)).getText().toString());
    }

    /** The device's back key: the platform's onBackPressed pops the fragment back stack, Robolectric's only finishes. */
    private void back() {
        activity.getFragmentManager().popBackStackImmediate();
    }

    /** Each media player the app creates from now on, failing on a call that its state doesn't allow. */
    private List<ShadowMediaPlayer> players() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // The list fills in creation order, so index 0 is the first player made after this
            // call.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(shadow);
        });
        return players;
    }

    /** Opens the list's first request and waits until its replies are shown. */
    private ExpandableListView openReplies(int count) {
        // Replies load asynchronously, so the wait is on the group count.
        list().performItemClick(null, 0, 0);
        waitUntil(() -> view(R.id.fragment_reponse_list) != null
                && ((ExpandableListView) view(R.id.fragment_reponse_list)).getExpandableListAdapter().getGroupCount() == count);
        return (ExpandableListView) view(R.id.fragment_reponse_list);
    }

    private View replyCell(ExpandableListView replies, int group) {
        // Child 0 of a group is the reply's cell, with its view and listen buttons.
        return replies.getExpandableListAdapter().getChildView(group, 0, true, null, replies);
    }

    private void send() {
        click(R.id.fragment_ajout_demande_but_envoyer);
        // Waits for the confirmation dialog, then accepts it; sendPhotoRequest then expects the
        // list to be shown.
        waitUntil(() -> message().startsWith("Votre demande a bien été enregistrée."));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A new request with a photo, sent; back on the list, which shows it. */
    private void sendPhotoRequest(String titre) {
        newRequest(titre);
        takePhoto();
        send();
        // The list was empty before, so one row means the new request was fetched after sending.
        waitUntil(() -> list() != null && list().getCount() == 1);
    }

    @Test
    public void listShowsThisDevicesRequestsAndOpensThem() throws Exception {
        // Seeds two requests from different devices and a closing reply to request 1, the id the
        // server gives the first request. Only device-1's request should be listed.
        post("creation", "1", "demande_id", "0", "titre", "Fractions", "description", "?", "auteur", "Eleve", "device_uuid", "device-1");
        post("creation", "1", "demande_id", "0", "titre", "Autre appareil", "description", "?", "auteur", "Eleve", "device_uuid", "device-2");
        post("creation", "0", "demande_id", "1", "auteur", "Professeur", "description", "Voici", "cloture", "1");
        start();
        openList();
        waitUntil(() -> list().getCount() == 1);
        assertEquals("Aide en ligne", title());
        // Only the date's format is matched, since its value depends on when the post ran.
        assertTrue(listRow(0), listRow(0).matches("Fractions \\| \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d - Clôturée"));

        list().performItemClick(null, 0, 0);
        waitUntil(() -> fragment(Config.FRAGMENT_REPONSE) != null);
        assertEquals(1, fragment(Config.FRAGMENT_REPONSE).getArguments().getInt("demande_id"));
        assertEquals(1, fragment(Config.FRAGMENT_REPONSE).getArguments().getInt("cloture"));
        assertEquals("Fractions", ((TextView) view(R.id.fragment_reponse_lab_titre)).getText().toString());

        // back() pops the reply screen; the title check shows the list's title was restored.
        back();
        assertEquals("Aide en ligne", title());
        click(R.id.fragment_aide_liste_but_nouvelle);
        waitUntil(() -> fragment(Config.FRAGMENT_AIDE_AJOUT) != null);
        // An enabled title field marks a fresh request; a follow-up locks its title.
        assertTrue(view(R.id.fragment_ajout_demande_edit_titre).isEnabled());
    }

    @Test
    public void newRequestWithCameraPhotoIsSentAndListed() {
        // A collège subscription is owned before start, so sending is allowed.
        BillingClient.addPurchase(BillingConstants.SKU_COLLEGE_MONTHLY);
        start();
        sendPhotoRequest("Théorème de Pythagore");
        assertTrue(listRow(0).startsWith("Théorème de Pythagore | "));
        Map<String, Object> demande = server.demandes().get(0);
        assertEquals("device-1", demande.get("uuid"));
        assertEquals("4ème", demande.get("niveau"));
        Map<String, Object> reponse = server.reponses().get(0);
        assertEquals("Eleve", reponse.get("auteur"));
        // The photo is stored as a URL on the help server. With no recording, the sound path is
        // empty.
        assertTrue(reponse.get("path_photo").toString().startsWith(server.url()));
        assertEquals("", reponse.get("path_mp3"));
    }

    @Test
    public void repliesShowAuthorsPhotoAndSoundAndFollowUpAddsToSameRequest() throws Exception {
        BillingClient.addPurchase(BillingConstants.SKU_LYCEE_MONTHLY);
        start();
        sendPhotoRequest("Dérivées");
        // The teacher's reply carries a sound, which the server stores and then serves as an mp3
        // URL.
        post("creation", "0", "demande_id", "1", "auteur", "Professeur", "description", "Regarde la vidéo", "son", "AAAA");

        ExpandableListView replies = openReplies(2);
        // Groups follow posting order, and this device's own posts are labelled "Vous".
        assertEquals("Posté par Vous", replies.getExpandableListAdapter().getGroup(0));
        assertEquals("Posté par Professeur", replies.getExpandableListAdapter().getGroup(1));

        // the student's photo in the viewer; seen again, it comes through the same download threads
        View voir = replyCell(replies, 0).findViewById(R.id.cell_reponse_but_voir_reponse);
        long threads = 0;
        for (int i = 0; i < 2; i++) {
            voir.performClick();
            assertEquals(View.VISIBLE, view(R.id.fragment_reponse_view_image).getVisibility());
            waitUntil(() -> view(R.id.fragment_reponse_progress).getVisibility() == View.GONE);
            assertTrue(view(R.id.fragment_reponse_image_view).isShown());
            click(R.id.fragment_reponse_but_fermer_image);
            if (i == 1) assertTrue(volleyThreads() <= threads);
            threads = volleyThreads();
        }

        // the teacher's sound, served back by the help server: loaded without holding the screen,
        // in place of any sound playing, released when stopped and when the screen is left
        String mp3 = server.reponses().get(1).get("path_mp3").toString();
        // The file at the reply's sound URL must be downloadable and 3 bytes long.
        assertEquals(3, new URL(mp3).openStream().readAllBytes().length);
        List<ShadowMediaPlayer> players = players();
        // Every source lasts 600000 ms and takes 300 ms to prepare. The player is therefore seen
        // PREPARING right after the tap, and reaches STARTED only when the wait lets time run.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 300));
        View ecouter = replyCell(replies, 1).findViewById(R.id.cell_reponse_but_ecouter_reponse);
        ecouter.performClick();
        assertEquals(ShadowMediaPlayer.State.PREPARING, players.get(0).getState());
        assertFalse(view(R.id.fragment_reponse_but_pause).isEnabled());
        assertFalse(view(R.id.fragment_reponse_but_play).isEnabled());
        waitUntil(() -> players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertTrue(view(R.id.fragment_reponse_but_pause).isEnabled());
        ecouter.performClick();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        waitUntil(() -> players.get(1).getState() == ShadowMediaPlayer.State.STARTED);
        click(R.id.fragment_reponse_but_stop);
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        assertTrue(view(R.id.fragment_reponse_but_play).isEnabled());
        ecouter.performClick();
        waitUntil(() -> players.get(2).getState() == ShadowMediaPlayer.State.STARTED);

        // a follow-up, title fixed, to the same request
        click(R.id.fragment_reponse_but_repondre);
        waitUntil(() -> fragment(Config.FRAGMENT_AIDE_AJOUT) != null);
        EditText titre = (EditText) view(R.id.fragment_ajout_demande_edit_titre);
        assertEquals("Dérivées", titre.getText().toString());
        assertFalse(titre.isEnabled());
        takePhoto();
        send();
        // Sending adds a reply, not a request, as the two counts below check.
        waitUntil(() -> server.reponses().size() == 3);
        assertEquals(1, server.reponses().get(2).get("demande_id"));
        assertEquals(1, server.demandes().size());
        waitUntil(() -> list() != null && fragment(Config.FRAGMENT_REPONSE) == null);
        assertEquals(ShadowMediaPlayer.State.END, players.get(2).getState());
    }

    @Test
    public void soundThatCannotBeLoadedLeavesPlayReady() throws Exception {
        post("creation", "1", "demande_id", "0", "titre", "Limites", "auteur", "Eleve", "device_uuid", "device-1");
        post("creation", "0", "demande_id", "1", "auteur", "Professeur", "description", "Écoute", "son", "AAAA");
        start();
        openList();
        waitUntil(() -> list().getCount() == 1);
        ExpandableListView replies = openReplies(2);
        List<ShadowMediaPlayer> players = players();
        String mp3 = server.reponses().get(1).get("path_mp3").toString();
        // Registering this exception for the source makes setDataSource throw the IOException, so
        // loading fails before preparation.
        ShadowMediaPlayer.addException(DataSource.toDataSource(mp3), new IOException("unreachable"));

        replyCell(replies, 1).findViewById(R.id.cell_reponse_but_ecouter_reponse).performClick();
        assertTrue(view(R.id.fragment_reponse_but_play).isEnabled());
        assertFalse(view(R.id.fragment_reponse_but_stop).isEnabled());
        // The failed player is released, and the controls return to idle: play enabled, stop
        // disabled.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    /** A microphone that another app holds: the recorder can't be prepared. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone {
        /**
         * Replaces MediaRecorder.prepare in the test whose Config annotation names this shadow.
         */
        @Implementation
        protected void prepare() throws IOException {
            throw new IOException("microphone busy");
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = BusyMicrophone.class)
    public void recorderThatCannotStartLeavesScreenUsable() {
        start();
        newRequest("Proportions");
        click(R.id.fragment_ajout_demande_but_record);
        // After the failure no recording status is shown, and the controls are as before
        // recording: record and send enabled, stop and play disabled.
        assertEquals("", ((TextView) view(R.id.fragment_ajout_demande_label_status_record)).getText().toString());
        assertTrue(view(R.id.fragment_ajout_demande_but_record).isEnabled());
        assertFalse(view(R.id.fragment_ajout_demande_but_stop).isEnabled());
        assertFalse(view(R.id.fragment_ajout_demande_but_play).isEnabled());
        assertTrue(view(R.id.fragment_ajout_demande_but_envoyer).isEnabled());
    }

    @Test
    public void recorderTakesVoiceAtKilobitRateAndMicrophoneIsFreedWhenScreenIsLeft() throws Exception {
        start();
        newRequest("Statistiques");
        click(R.id.fragment_ajout_demande_but_record);
        // The recorder is a private field, read by reflection to check its encoder settings.
        Field field = fragment(Config.FRAGMENT_AIDE_AJOUT).getClass().getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) field.get(fragment(Config.FRAGMENT_AIDE_AJOUT));
        // 16000 bits per second is the encoding rate the app must set for voice.
        assertEquals(16000, shadowOf(recorder).getAudioEncodingBitRate());

        back();
        // Popping the add screen must release the recorder.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void voiceRecordingIsPlayedAndSent() throws Exception {
        BillingClient.addPurchase(BillingConstants.SKU_INTEGRALE_MONTHLY);
        start();
        newRequest("Équations");
        click(R.id.fragment_ajout_demande_but_record);
        TextView status = (TextView) view(R.id.fragment_ajout_demande_label_status_record);
        assertEquals("Enregistrement en cours", status.getText().toString());
        // Sending is disabled while recording.
        assertFalse(view(R.id.fragment_ajout_demande_but_envoyer).isEnabled());
        // what the microphone wrote (Robolectric's recorder writes nothing)
        Files.write(activity.getFilesDir().toPath().resolve("audioRecording.m4a"), new byte[]{1, 2, 3, 4});
        // Stopping finds the 4 bytes written under the file name the app records to, so there is a
        // recording to play and send.
        click(R.id.fragment_ajout_demande_but_stop);
        assertEquals("Enregistrement réalisé", status.getText().toString());

        // A 1000 ms sound with no preparation delay, so playback and its status start on the same
        // tap.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(R.id.fragment_ajout_demande_but_play);
        assertEquals("Lecture en cours", status.getText().toString());
        click(R.id.fragment_ajout_demande_but_stop);
        assertTrue(view(R.id.fragment_ajout_demande_but_envoyer).isEnabled());

        send();
        String mp3 = server.reponses().get(0).get("path_mp3").toString();
        // The server serves back exactly the 4 bytes written as the recording.
        assertEquals(4, new URL(mp3).openStream().readAllBytes().length);
    }

    @Test
    public void sendingChecksSubscriptionLevelAndCompleteness() {
        start();
        openList();
        click(R.id.fragment_aide_liste_but_nouvelle);
        waitUntil(() -> view(R.id.fragment_ajout_demande_but_envoyer) != null);
        // unpaid: the dialog leads to the shop
        click(R.id.fragment_ajout_demande_but_envoyer);
        // Without a subscription, the send button only shows this dialog.
        assertEquals("Vous devez vous abonner afin de pouvoir utiliser l'aide en direct.", message());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> fragment(Config.FRAGMENT_ACHAT) != null);

        // Set directly, bypassing the billing client, so the later checks can be reached.
        Config.abonnement_valide = true;
        openList();
        click(R.id.fragment_aide_liste_but_nouvelle);
        waitUntil(() -> view(R.id.fragment_ajout_demande_but_envoyer) != null);
        // no level chosen
        ((EditText) view(R.id.fragment_ajout_demande_edit_titre)).setText("Aires");
        click(R.id.fragment_ajout_demande_but_envoyer);
        assertEquals("Vous devez choisir votre niveau.", message());

        // a title but no photo nor recording; then a photo but no title
        back();
        // The restored list title shows that back popped only the add screen.
        assertEquals("Aide en ligne", title());
        newRequest("Aires");
        click(R.id.fragment_ajout_demande_but_envoyer);
        assertTrue(message().startsWith("Votre demande n'est pas complète."));
        takePhoto();
        ((EditText) view(R.id.fragment_ajout_demande_edit_titre)).setText("");
        click(R.id.fragment_ajout_demande_but_envoyer);
        assertTrue(message().startsWith("Votre demande n'est pas complète."));
        // None of the refused attempts reached the server.
        assertTrue(server.demandes().isEmpty());
    }

    @Test
    public void unreachableHelpServerIsToldToUser() {
        start();
        // Stopped after start, so the fetch for the list is the call that fails.
        server.stop();
        openList();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Le serveur de l'aide en ligne ne répond pas.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list().getCount());
    }

    @Test
    public void replyIsRefusedWhileServiceIsUnavailable() throws Exception {
        post("creation", "1", "demande_id", "0", "titre", "Vecteurs", "auteur", "Eleve", "device_uuid", "device-1");
        start();
        // Set after start, so the reply button finds the service marked unavailable.
        MainActivity.parametres.service_disponible = 0;
        openList();
        waitUntil(() -> list().getCount() == 1);
        list().performItemClick(null, 0, 0);
        waitUntil(() -> view(R.id.fragment_reponse_but_repondre) != null);
        click(R.id.fragment_reponse_but_repondre);
        assertEquals("Le service est indisponible jusqu'au 05/01/2027", message());
        // The refusal leaves the reply screen open.
        assertNotNull(fragment(Config.FRAGMENT_REPONSE));
    }
}
