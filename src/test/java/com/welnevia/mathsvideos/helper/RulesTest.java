package com.welnevia.mathsvideos.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void playlistPagingAndUrl() {
        Config.url_playlist = "http://server/youtube/v3/playlistItems?part=snippet&maxResults=20";
        Playlist playlist = new Playlist(context, "PLx");
        assertTrue(playlist.has_more());
        assertEquals("http://server/youtube/v3/playlistItems?part=snippet&maxResults=20&key=YOUTUBE_API_KEY_PLACEHOLDER&playlistId=PLx",
                playlist.getUrl());

        // a first page of 20 out of 45: more to come, asked with the page token
        playlist.max_video = 45;
        for (int i = 0; i < 20; i++) playlist.arr_video.add(null);
        playlist.next_page_token = "P20";
        assertTrue(playlist.has_more());
        assertTrue(playlist.getUrl().endsWith("&playlistId=PLx&pageToken=P20"));

        // all loaded: no more, and no token
        for (int i = 0; i < 25; i++) playlist.arr_video.add(null);
        assertFalse(playlist.has_more());
        assertTrue(playlist.getUrl().endsWith("&playlistId=PLx"));
    }

    @Test
    public void adFreePlaylistOnlyForValidSubscriptionListedByLevel() throws Exception {
        Niveau niveau = new Config(context).getNiveau(Config.NIVEAU_4);
        Config.abonnement_valide = false;
        Config.abonnement_id = "";
        assertSame(niveau.playlist_cours_avec_pub, niveau.getPlaylist(Config.TYPE_COURS));

        Config.abonnement_valide = true;
        Config.abonnement_id = "mathsvideos.abonnement.lycee";
        assertSame(niveau.playlist_exercice_avec_pub, niveau.getPlaylist(Config.TYPE_EXERCICE));

        Config.abonnement_id = "mathsvideos.abonnement.college";
        assertSame(niveau.playlist_cours_sans_pub, niveau.getPlaylist(Config.TYPE_COURS));
        assertSame(niveau.playlist_exercice_sans_pub, niveau.getPlaylist(Config.TYPE_EXERCICE));

        Config.abonnement_valide = false;
        assertSame(niveau.playlist_cours_avec_pub, niveau.getPlaylist(Config.TYPE_COURS));
    }

    @Test
    public void configSortsLevelsByOrderAndFindsByKey() throws Exception {
        Config config = new Config(context);
        for (int i = 0; i < Config.arr_config_niveau.length; i++) {
            assertEquals(Config.arr_config_niveau[i], config.getNiveau(i).key);
        }
        assertEquals("Terminale S", config.getNiveau(Config.NIVEAU_T).libelle);
        assertNull(config.getNiveau("CP"));
    }
}
