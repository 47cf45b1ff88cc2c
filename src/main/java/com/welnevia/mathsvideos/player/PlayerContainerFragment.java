/*
 * Shows a video screen that sets the action bar title to the video label and, as soon as its view
 * is built, launches the YouTube standalone player for the video named in its arguments. The play
 * button holds the launch logic and playVideo just clicks it, so the first autoplay and later taps
 * take the same path. The hosting activity must implement OnPlayerContainerListener; the reference
 * is taken on attach and dropped on detach. While resumed, the fragment empties the options menu.
 * The layout method and the two API callbacks forward sizing and initialization results to
 * player_fragment.
 */
package com.welnevia.mathsvideos.player;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.welnevia.mathsvideos.MainActivity;
import com.welnevia.mathsvideos.R;

import java.util.Timer;

public class PlayerContainerFragment extends Fragment{

    private static final int RECOVERY_DIALOG_REQUEST = 1;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int ANIMATION_DURATION_MILLIS = 300;
    private static final int LANDSCAPE_VIDEO_PADDING_DP = 5;

    private String mParam1;
    private String mParam2;
    ImageButton but_play_video;
    ImageButton but_retour;
    ImageButton but_pub_partenaire;
    Button but_goto_video;
    String video_id;
    String video_libelle;
    String key_niveau;
    YouTubePlayer youTubePlayer;
    Timer timer_hide;
    Timer timer_label;
    int type_video;

    TextView label_titre;

    PlayerFragment player_fragment;
    private OnPlayerContainerListener listener;

    public PlayerContainerFragment() {

    }

    /**
     * Stores the two params in the arguments bundle for onCreate to read back; onCreateView reads
     * other keys from the same bundle.
     */
    public static PlayerContainerFragment newInstance(String param1, String param2) {
        PlayerContainerFragment fragment = new PlayerContainerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes this fragment take part in menu preparation, so onPrepareOptionsMenu runs for it.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_player_container, container, false);

        // Expects VIDEO_ID, VIDEO_LIBELLE, KEY and TYPE in the arguments, which must be non-null
        // here; a missing TYPE reads as 0.
        video_id = getArguments().getString("VIDEO_ID");
        video_libelle = getArguments().getString("VIDEO_LIBELLE");
        key_niveau = getArguments().getString("KEY");
        type_video = getArguments().getInt("TYPE");

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(video_libelle);

        // The listener must be set before playVideo runs below, because playVideo works by
        // clicking this button.
        but_play_video = (ImageButton) v.findViewById(R.id.fragment_player_but_play_video);
        but_play_video.setOnClickListener(new ImageButton.OnClickListener(){

            @Override
            public void onClick(View v){
                // Start time 0 ms, autoplay true and lightbox false, so the video starts at once
                // in the full standalone player.
                Intent i = YouTubeStandalonePlayer.createVideoIntent(getActivity(), getString(R.string.YOUTUBE_API_KEY),
                video_id, 0, true, false);
                getActivity().startActivity(i);
            }
        });

        // Cancels and discards any label timer left from an earlier view, so its pending tasks do
        // not run against the new one.
        if(timer_label != null){
            timer_label.cancel();
            timer_label.purge();
            timer_label = null;
        }

        // Start playback right away in the standalone player
        playVideo();

        return v;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Forces the menu to be prepared again, so onPrepareOptionsMenu clears it each time this
        // screen returns.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Removes every item, including those added by the activity, so the player screen shows no
        // menu actions.
        menu.clear();
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a readable message if the host activity does not implement
            // the listener.
            listener = (OnPlayerContainerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnPlayerContainerListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Callbacks the hosting activity supplies: going back, and onPlayerContainerGoToAchat with the
     * current niveau key and video type.
     */
    public interface OnPlayerContainerListener {
        void onPlayerContainerBackPressed();
        void onPlayerContainerGoToAchat(String key_niveau, int type_video);
    }

    public void playVideo(){
        // Valid only after onCreateView, since but_play_video is assigned there.
        but_play_video.callOnClick();
    }

    public void onButtonPubPartenaire(){
        startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("http://www.partner.example/?CM=W270P&utm_source=maths-videos&utm_medium=display&utm_campaign=standard&utm_term=partenaire&utm_content=-20pc")));
    }

    public void layout(boolean isFullscreen) {
        // Fullscreen gives both dimensions MATCH_PARENT, portrait gives full width with natural
        // height, and landscape gives a computed width.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isFullscreen) {
            setLayoutSize(player_fragment.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (isPortrait) {
            setLayoutSize(player_fragment.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            int screenWidth = dpToPx(getResources().getConfiguration().screenWidthDp);
            // Three quarters of the screen width minus the padding: 640 dp at density 2 gives 1280
            // px, minus 320, minus dpToPx(5) = 10, so 950 px.
            int videoWidth = screenWidth - screenWidth / 4 - dpToPx(LANDSCAPE_VIDEO_PADDING_DP);
            setLayoutSize(player_fragment.getView(), videoWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private int dpToPx(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 5 dp at density 1.5 gives
        // 7.5 + 0.5, cast to 8 rather than 7.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static void setLayoutSize(View view, int width, int height) {
        // Reuses the view's current LayoutParams, so its parent must already have given it some;
        // setLayoutParams applies the new size.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    private static void setLayoutSizeAndGravity(View view, int width, int height, int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        params.gravity = gravity;
        view.setLayoutParams(params);
    }

    public void initializeApiSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // player_fragment must be set before either API callback arrives.
        player_fragment.initializeApiSuccess(provider, player, wasRestored);

    }

    public void initializeApiFailed(YouTubePlayer.Provider provider,
                                 YouTubeInitializationResult errorReason) {
        player_fragment.initializeApiFailed(provider, errorReason);
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

}
