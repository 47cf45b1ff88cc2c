/*
 * Receives the outcome of starting the YouTube player. Success is only logged, along with whether
 * the player was restored. Failure is shown to the user in a long toast that includes the reason.
 */
package com.welnevia.mathsvideos.player;

import android.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * The embedded player's fragment: it hears whether the YouTube player API started.
 */
public class PlayerFragment extends Fragment {

    public void initializeApiSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        Log.d("PlayerFragment", "YouTube player ready, restored: " + wasRestored);
    }

    public void initializeApiFailed(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        Toast.makeText(getActivity(), "Le lecteur YouTube n'a pas pu démarrer : " + errorReason, Toast.LENGTH_LONG).show();
    }
}
