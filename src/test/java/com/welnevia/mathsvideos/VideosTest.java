/*
 * Checks navigation through the side menu, the home buttons and openPlaylist: the order of menu
 * rows, paging and switching type in the playlist grid, the failure path for an unknown playlist,
 * and opening and leaving the video player. Playlists come from the server's playlistItems
 * endpoint, which AppRun's URL asks for 20 items per page.
 */
package com.welnevia.mathsvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.welnevia.mathsvideos.helper.Config;
import com.welnevia.mathsvideos.helper.Playlist;
import com.welnevia.mathsvideos.menu.ItemMenu;
import com.welnevia.mathsvideos.menu.SectionMenu;
import com.welnevia.mathsvideos.playlist.VideoEntry;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VideosTest extends AppRun {

    /**
     * Section headers are bracketed, so one string shows both the row order and where each section
     * starts.
     */
    private String label(ListView list, int position) {
        Object row = list.getItemAtPosition(position);
        return row instanceof SectionMenu ? "[" + ((SectionMenu) row).title + "]" : ((ItemMenu) row).title;
    }

    /**
     * -1 while the grid isn't shown, so a wait for a given count keeps going until the playlist
     * fragment exists.
     */
    private int count() {
        return grid() == null ? -1 : grid().getCount();
    }

    private String gridTitle(int position) {
        return ((VideoEntry) grid().getItemAtPosition(position)).libelle;
    }

    @Test
    public void videosCollegeOpensMenuAtCollegeSectionAndLevelOpensItsPlaylist() {
        start();
        click(R.id.accueil_button_video_college);
        DrawerLayout drawer = (DrawerLayout) view(R.id.drawer_layout);
        waitUntil(() -> {
            drawer.computeScroll(); // nothing draws here, so the drawer's animation is driven by hand
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        ListView menu = (ListView) view(R.id.menu_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < menu.getCount(); i++) rows.append(label(menu, i)).append('|');
        assertEquals("[Menu]|Accueil|FAQ collège|FAQ lycée|Aide en ligne|Boutique|"
                + "[Vidéos collège]|6ème|5ème|4ème|3ème|Algorithmie collège|"
                + "[Vidéos lycée]|2nde|1ère S|Terminale S|Algorithmie lycée|", rows.toString());
        // Position 6 is the "[Vidéos collège]" header, so the collège button scrolls the menu to
        // put that section at the top.
        assertEquals(6, menu.getFirstVisiblePosition());

        activity.actionVideoLycee();
        // The "[Vidéos lycée]" header sits at position 12, so the menu has scrolled past 6 and row
        // 12 is on screen.
        waitUntil(() -> menu.getFirstVisiblePosition() > 6 && menu.getLastVisiblePosition() >= 12); // the lycée section shows

        // Position 9 is "4ème"; its first page fills the grid with 20 entries.
        menu.performItemClick(null, 9, 0);
        waitUntil(() -> count() == 20);
        assertEquals("Cours : 4EME", title());
        assertEquals("4ème - Cours 1", gridTitle(0));

        // the entries: FAQ collège, FAQ lycée, online help, shop, home
        String[][] entries = {{"2", "Aide en ligne - Collège"}, {"3", "Aide en ligne - Lycée"}, {"4", "Aide en ligne"},
                {"5", "Boutique"}, {"1", "Maths Vidéos"}};
        // Each pair is a menu position and the action bar title it leads to; the lambda captures
        // the loop's own entry, so each wait checks its matching title.
        for (String[] entry : entries) {
            menu.performItemClick(null, Integer.parseInt(entry[0]), 0);
            waitUntil(() -> title().equals(entry[1]));
        }
        // Going home leaves an empty back stack after the menu screens have been opened in turn.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void playlistLoadsNextPageAtEndOfGridAndSwitchesType() {
        start();
        activity.openPlaylist(Config.NIVEAU_4, Config.TYPE_COURS);
        waitUntil(() -> count() == 20);
        assertEquals(View.VISIBLE, view(R.id.playlist_view_but_type).getVisibility());
        // Thread count before paging, compared below so later loads can't add download threads
        // unnoticed.
        long threads = volleyThreads();

        // Selecting 19, the last item of the first 20, reaches the end of the grid and triggers
        // the next page; the total of 25 means that page held 5.
        grid().setSelection(19);
        waitUntil(() -> count() == 25);
        assertEquals("4ème - Cours 25", gridTitle(24));

        click(R.id.fragment_playlist_but_exercice);
        waitUntil(() -> count() == 3);
        assertEquals("Exercices : 4EME", title());
        assertEquals("4ème - Exercice 1", gridTitle(0));
        // both loads came through the same download threads as the first
        assertTrue(volleyThreads() <= threads);
    }

    @Test
    public void playlistRules() {
        start();
        // algorithm levels hide the cours/exercice switch
        activity.openPlaylist(Config.NIVEAU_ALGO_LYCEE, Config.TYPE_COURS);
        waitUntil(() -> count() == 3);
        assertEquals(View.GONE, view(R.id.playlist_view_but_type).getVisibility());
        assertEquals("Cours : Algorithmie lycée", title());

        // a playlist the server doesn't know: the failure toast, and the spinner goes
        MainActivity.config.getNiveau(Config.NIVEAU_3).playlist_cours_avec_pub = new Playlist(activity, "PLunknown");
        activity.openPlaylist(Config.NIVEAU_3, Config.TYPE_COURS);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Une erreur est survenue durant le chargement des vidéos.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.fragment_playlist_loading).getVisibility());
    }

    @Test
    public void faqLyceeShowsHelpPlaylist() {
        start();
        click(R.id.accueil_button_faq_lycee);
        waitUntil(() -> count() == 20);
        assertEquals("Aide en ligne - Lycée", title());
        assertEquals("Aide lycée - question 1", gridTitle(0));
        assertEquals(View.GONE, view(R.id.playlist_view_but_type).getVisibility());
    }

    @Test
    public void tappingVideoStartsPlayerForItAndBackReturns() {
        start();
        activity.openPlaylist(Config.NIVEAU_6, Config.TYPE_EXERCICE);
        waitUntil(() -> count() == 3);
        VideoEntry entry = (VideoEntry) grid().getItemAtPosition(1);
        String playlistTitle = title();
        assertTrue(playlistTitle, playlistTitle.startsWith("Exercices : "));
        // Item 1 is the second video, which the title check below expects to be "Exercice 2".
        grid().performItemClick(null, 1, 0);
        waitUntil(() -> fragment(Config.FRAGMENT_PLAYER_CONTAINER) != null);

        // The player is started through an Intent that carries the video id both as an extra and
        // at the end of its data URI.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(entry.video_id, intent.getStringExtra("video_id"));
        assertTrue(intent.getData().toString().endsWith(entry.video_id));
        assertEquals("6ème - Exercice 2", title());
        assertEquals(Config.TYPE_EXERCICE, fragment(Config.FRAGMENT_PLAYER_CONTAINER).getArguments().getInt("TYPE"));

        // Leaving the player removes its container and shows the playlist fragment again with its
        // earlier title.
        activity.onPlayerContainerBackPressed();
        waitUntil(() -> fragment(Config.FRAGMENT_PLAYER_CONTAINER) == null);
        assertTrue(fragment(Config.FRAGMENT_PLAYLIST).isVisible());
        assertEquals(playlistTitle, title());
    }
}
