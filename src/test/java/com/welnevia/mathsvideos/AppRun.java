package com.welnevia.mathsvideos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.android.billingclient.api.BillingClient;
import com.android.volley.NetworkDispatcher;
import com.welnevia.mathsvideos.helper.Config;
import com.welnevia.mathsvideos.helper.RequeteApi;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Runs the app as its host does: the stand-in server on a free port of 127.0.0.1, the app's
 * settings pointed at it, MainActivity started under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    protected StandInServer server;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(Paths.get("stubs/server"));
        Config.url_playlist = server.url() + "/youtube/v3/playlistItems?part=snippet&maxResults=20";
        RequeteApi.url_api = server.url() + "/api";
        BillingClient.clearPurchases();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app and waits until the home screen is usable (purchases and settings known). */
    protected MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> activity.findViewById(R.id.accueil_button_abonnement).isEnabled() && Config.abonnement_id != null
                && MainActivity.config.param_loaded);
        return activity;
    }

    /** Lets the main looper deliver what Volley, Picasso and the billing stand-in post, for at most 10 s. */
    protected static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    protected void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The threads that Volley's request queues download with. */
    protected static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    protected String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /** The playlist screen's grid of videos. */
    protected GridView grid() {
        return (GridView) view(R.id.playlist_grid);
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T fragment(String tag) {
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }
}
