/*
 * Hosts all of the app's screens as fragments in one container. Each push through addFragment
 * saves the current action bar title, and a back stack listener sets the saved titles again as
 * entries are popped. Fragments reach the activity through the listener interfaces it implements.
 * The current level and video type pass between screens through static fields of Config. The side
 * menu is one flat list of section headers and their items, built once in onCreate, and billing
 * starts last, reporting back asynchronously.
 */
package com.welnevia.mathsvideos;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnevia.mathsvideos.accueil.AccueilFragment;
import com.welnevia.mathsvideos.achat.AchatFragment;
import com.welnevia.mathsvideos.aide.AideAjoutDemandeFragment;
import com.welnevia.mathsvideos.aide.AideListeDemandeFragment;
import com.welnevia.mathsvideos.aide.ReponseFragment;
import com.welnevia.mathsvideos.helper.Config;
import com.welnevia.mathsvideos.helper.Demande;
import com.welnevia.mathsvideos.helper.Parametres;
import com.welnevia.mathsvideos.inappbilling.billing.BillingManager;
import com.welnevia.mathsvideos.information.InformationFragment;
import com.welnevia.mathsvideos.menu.ItemMenu;
import com.welnevia.mathsvideos.menu.SectionMenu;
import com.welnevia.mathsvideos.player.PlayerContainerFragment;
import com.welnevia.mathsvideos.playlist.PlaylistFragment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * The one activity: the home screen stays at the bottom of the fragment stack and every other
 * screen is added over it. The side menu lists the levels by section and the main screens.
 */
public class MainActivity extends AppCompatActivity implements AccueilFragment.OnAccueilListener,
        PlaylistFragment.OnPlaylistListener, PlayerContainerFragment.OnPlayerContainerListener,
        AideAjoutDemandeFragment.OnAideAjoutDemandeListener, ReponseFragment.OnReponseListener,
        AideListeDemandeFragment.OnAideListeListener {

    public static Config config;
    public static Parametres parametres;

    static final int MENU_ACCUEIL = 1;
    static final int MENU_FAQ_COLLEGE = 2;
    static final int MENU_FAQ_LYCEE = 3;
    static final int MENU_AIDE_EN_LIGNE = 4;
    static final int MENU_BOUTIQUE = 5;

    private BillingManager billingManager;

    DrawerLayout drawer;
    ActionBarDrawerToggle drawerToggle;
    ListView menu_list;
    /**
     * Each header (SectionMenu) is directly followed by its items (ItemMenu). The adapter and the
     * click listener both index into this same list.
     */
    ArrayList<Object> menu_rows = new ArrayList<Object>();
    SectionMenu section_college;
    SectionMenu section_lycee;
    /** The title shown under each screen of the back stack, put back when back closes it. */
    ArrayList<CharSequence> titles = new ArrayList<CharSequence>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A configuration that cannot be parsed stops the app at startup, so no screen ever runs
        // with config left null.
        try {
            config = new Config(this);
        } catch (JSONException e) {
            throw new IllegalStateException("playlists.json is not valid", e);
        }
        parametres = new Parametres(this);

        initMenu();

        // The loop removes one saved title for each missing entry and sets it. When several
        // entries go at once, the last title set is the oldest. Example: titles ["A", "B"] and the
        // stack drops from 2 to 0, so "B" and then "A" is set, and "A" remains.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                while (titles.size() > getFragmentManager().getBackStackEntryCount()) {
                    getSupportActionBar().setTitle(titles.remove(titles.size() - 1));
                }
            }
        });
        // On recreation the fragment manager restores the home fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, AccueilFragment.newInstance("", ""), Config.FRAGMENT_ACCUEIL).commit();
        }

        // The billing connection answers later, asynchronously, through the view controller's
        // listener.
        MainViewController viewController = new MainViewController(this);
        billingManager = new BillingManager(this, viewController.getUpdateListener());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public BillingManager getBillingManager() {
        return billingManager;
    }

    public void onBillingManagerSetupFinished() {
        AchatFragment achat = (AchatFragment) getFragmentManager().findFragmentByTag(Config.FRAGMENT_ACHAT);
        if (achat != null && achat.getView() != null) achat.reload();
    }

    /**
     * Purchases are known: the home screen's buttons are enabled and the shop shows what is owned.
     */
    public void showRefreshedUi() {
        AccueilFragment accueil = (AccueilFragment) getFragmentManager().findFragmentByTag(Config.FRAGMENT_ACCUEIL);
        if (accueil != null && accueil.getView() != null) accueil.setLoading(false);

        AchatFragment achat = (AchatFragment) getFragmentManager().findFragmentByTag(Config.FRAGMENT_ACHAT);
        if (achat != null && achat.getView() != null) {
            achat.achat_en_cours = false;
            achat.updateData();
        }
    }

    //////// Side menu

    private void initMenu() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.menu_ouvrir, R.string.menu_fermer);
        drawer.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SectionMenu section_menu = new SectionMenu("Menu");
        section_menu.addItem(new ItemMenu("Accueil", MENU_ACCUEIL, "", false));
        section_menu.addItem(new ItemMenu("FAQ collège", MENU_FAQ_COLLEGE, "", false));
        section_menu.addItem(new ItemMenu("FAQ lycée", MENU_FAQ_LYCEE, "", false));
        section_menu.addItem(new ItemMenu("Aide en ligne", MENU_AIDE_EN_LIGNE, "", false));
        section_menu.addItem(new ItemMenu("Boutique", MENU_BOUTIQUE, "", false));

        // Collège levels come first in arr_config_niveau, up to the collège algorithm level.
        section_college = new SectionMenu("Vidéos collège");
        section_lycee = new SectionMenu("Vidéos lycée");
        // The NIVEAU_ALGO_COLLEGE key itself still lands under collège; the switch happens after
        // it is added. Example: keys a, b, NIVEAU_ALGO_COLLEGE, c give three collège rows and one
        // lycée row. If that key is absent, every level stays under collège.
        SectionMenu section = section_college;
        for (String key : Config.arr_config_niveau) {
            section.addItem(new ItemMenu(config.getNiveau(key).libelle, 0, key, true));
            if (key.equals(Config.NIVEAU_ALGO_COLLEGE)) section = section_lycee;
        }

        // Each section becomes one header row followed by its items, the layout that the adapter
        // and openMenu's indexOf rely on.
        for (SectionMenu s : new SectionMenu[]{section_menu, section_college, section_lycee}) {
            menu_rows.add(s);
            menu_rows.addAll(s.get_items());
        }

        menu_list = (ListView) findViewById(R.id.menu_list);
        menu_list.setAdapter(new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, menu_rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so every style property is set for both kinds of row.
                // Otherwise a reused header view would keep its bold text and colored background
                // on an item.
                TextView row = (TextView) super.getView(position, convertView, parent);
                Object item = getItem(position);
                boolean header = item instanceof SectionMenu;
                row.setText(header ? ((SectionMenu) item).title : ((ItemMenu) item).title);
                row.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
                row.setTextColor(header ? Color.WHITE : Color.BLACK);
                row.setBackgroundColor(header ? ContextCompat.getColor(getContext(), R.color.colorPrimary) : Color.TRANSPARENT);
                return row;
            }

            @Override
            public boolean isEnabled(int position) {
                // Headers are disabled, so the ListView delivers no clicks for them and the cast
                // in onItemClick only meets ItemMenu rows.
                return getItem(position) instanceof ItemMenu;
            }
        });
        menu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMenuItemClick((ItemMenu) menu_rows.get(position));
            }
        });
    }

    void onMenuItemClick(ItemMenu item) {
        drawer.closeDrawer(GravityCompat.START);
        if (item.playlist) {
            openPlaylist(item.niveau, Config.TYPE_COURS);
            return;
        }
        switch (item.menu_id) {
            case MENU_ACCUEIL:
                // Pops every entry, including the first one added, which leaves only the home
                // fragment; it was never put on the back stack.
                getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case MENU_FAQ_COLLEGE:
                actionFaqCollege();
                break;
            case MENU_FAQ_LYCEE:
                actionFaqLycee();
                break;
            case MENU_AIDE_EN_LIGNE:
                actionAideEnLigne();
                break;
            case MENU_BOUTIQUE:
                actionAbonnement();
                break;
        }
    }

    /**
     * Opens the side menu, scrolled to the section that menu_scroll_video_college or
     * menu_scroll_video_lycee asks for.
     */
    public void openMenu() {
        // indexOf finds the header row, so the list scrolls to the start of that section. If both
        // flags are set, lycée wins because its selection is applied last.
        if (Config.menu_scroll_video_college) menu_list.setSelection(menu_rows.indexOf(section_college));
        if (Config.menu_scroll_video_lycee) menu_list.setSelection(menu_rows.indexOf(section_lycee));
        // Both flags are cleared so a later call made without setting a flag does not scroll
        // again.
        Config.menu_scroll_video_college = false;
        Config.menu_scroll_video_lycee = false;
        drawer.openDrawer(GravityCompat.START);
    }

    //////// Screens

    /**
     * Shows a screen over the home screen, in place of any other.
     */
    void openFragment(Fragment fragment, String tag) {
        // The pop runs immediately, before addFragment saves the current title. The saved title is
        // therefore the one the listener just restored for home, not the title of the screen being
        // closed.
        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        addFragment(fragment, tag);
    }

    /**
     * Shows a screen over the current one; back returns to it.
     */
    void addFragment(Fragment fragment, String tag) {
        // The title is saved before the commit. The new screen sets its own title later, when it
        // builds its view, and the listener restores this saved title when the entry is popped.
        titles.add(getSupportActionBar().getTitle());
        // add, not replace, keeps the screen underneath alive with its view, so it is not rebuilt
        // when it comes back. The tag also serves as the name of the back stack entry.
        getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, tag).addToBackStack(tag).commit();
    }

    public void openPlaylist(String key, int type) {
        // Stored in Config because onVideoClick receives only a title and an id, and still has to
        // tell the player which level and type the video came from.
        Config.current_niveau_video_menu = key;
        Config.current_type_video_menu = type;
        PlaylistFragment fragment = PlaylistFragment.newInstance();
        Bundle args = new Bundle();
        args.putString("KEY_NIVEAU", key);
        args.putInt("TYPE_VIDEO", type);
        fragment.setArguments(args);
        openFragment(fragment, Config.FRAGMENT_PLAYLIST);
    }

    public void openFragmentAPropos() {
        openFragment(new InformationFragment(), Config.FRAGMENT_INFORMATION);
    }

    void openAjoutDemande(int mode_creation, int demande_id, String titre) {
        // The permission request is answered asynchronously under request code 0. The add screen
        // opens at once, whatever the user answers.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 0);
        }
        addFragment(AideAjoutDemandeFragment.newInstance(mode_creation, demande_id, titre), Config.FRAGMENT_AIDE_AJOUT);
    }

    //////// AccueilFragment

    @Override
    public void actionAideEnLigne() {
        openFragment(new AideListeDemandeFragment(), Config.FRAGMENT_AIDE_LISTE);
    }

    @Override
    public void actionVideoLycee() {
        Config.menu_scroll_video_lycee = true;
        openMenu();
    }

    @Override
    public void actionVideoCollege() {
        Config.menu_scroll_video_college = true;
        openMenu();
    }

    @Override
    public void actionFaqCollege() {
        openPlaylist("aide_ligne_college", Config.TYPE_COURS);
    }

    @Override
    public void actionFaqLycee() {
        openPlaylist("aide_ligne_lycee", Config.TYPE_COURS);
    }

    @Override
    public void actionAbonnement() {
        openFragment(AchatFragment.newInstance(), Config.FRAGMENT_ACHAT);
    }

    //////// PlaylistFragment

    @Override
    public void onVideoClick(String title, String id) {
        // Stacked over the playlist, so back from the player returns to the list it came from. The
        // level and type are the ones the last openPlaylist call stored.
        PlayerContainerFragment fragment = new PlayerContainerFragment();
        Bundle args = new Bundle();
        args.putString("VIDEO_ID", id);
        args.putString("VIDEO_LIBELLE", title);
        args.putString("KEY", Config.current_niveau_video_menu);
        args.putInt("TYPE", Config.current_type_video_menu);
        fragment.setArguments(args);
        addFragment(fragment, Config.FRAGMENT_PLAYER_CONTAINER);
    }

    @Override
    public void onPlaylistTypeChange(String key, int type) {
        openPlaylist(key, type);
    }

    //////// PlayerContainerFragment

    @Override
    public void onPlayerContainerBackPressed() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onPlayerContainerGoToAchat(String key_niveau, int type_video) {
        // The level and type are not used. The shop opens over home, closing the player and the
        // playlist beneath it.
        actionAbonnement();
    }

    //////// Online help

    @Override
    public void onAjoutDemandeButtonPhoto() {
        // With no output URI given, the camera returns only a small thumbnail bitmap in the
        // result's "data" extra, which onActivityResult reads.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Config.REQUEST_CODE_CAMERA);
    }

    /**
     * The camera's thumbnail goes to the new request as a base64 JPEG.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Config.REQUEST_CODE_CAMERA && resultCode == RESULT_OK && data != null) {
            // Compressed as JPEG at quality 90, then encoded with Base64.DEFAULT, which wraps
            // lines. The fragment receives both the bitmap and the encoded text.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            AideAjoutDemandeFragment fragment = (AideAjoutDemandeFragment) getFragmentManager().findFragmentByTag(Config.FRAGMENT_AIDE_AJOUT);
            fragment.setPhoto(bitmap, Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT));
        }
    }

    @Override
    public void onBackToAideListeDemande() {
        // Each way back to the list goes through actionAideEnLigne. That call clears the stack
        // above home and builds a new list fragment, so the requests are fetched from the server
        // again.
        actionAideEnLigne();
    }

    @Override
    public void onBackToAideListeDemandeFromReponse() {
        actionAideEnLigne();
    }

    @Override
    public void onBackToAideListeDemande_Reponse() {
        actionAideEnLigne();
    }

    @Override
    public void onReponseAddReponse(int type, int demande_id, String titre) {
        openAjoutDemande(type, demande_id, titre);
    }

    @Override
    public void onAideListeDemandeClick(Demande demande) {
        // Added over the list, so back returns to the list without reloading it. The request's id,
        // closed flag and title go to the reply screen.
        addFragment(ReponseFragment.newInstance(demande.id, demande.cloture, demande.titre), Config.FRAGMENT_REPONSE);
    }

    @Override
    public void onAideListeNouvelleDemande() {
        // Mode 1 with id 0 and an empty title starts a fresh request. A follow-up from the reply
        // screen passes its own mode plus the request's id and title instead.
        openAjoutDemande(1, 0, "");
    }
}
