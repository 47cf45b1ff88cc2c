// Stand-in for the YouTube Android Player API (see YouTubeStandalonePlayer): no embedded player.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    interface Provider {
    }
}
