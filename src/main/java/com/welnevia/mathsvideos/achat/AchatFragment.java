/*
 * Shop screen that lists MainActivity.config.arr_achat through AchatAdapter. A tap either starts a
 * plain subscription purchase or, when another subscription is active, starts a flow that passes
 * the current SKU as the one being replaced. A loading overlay disables the list while a plain
 * purchase is under way, and updateData clears it. Any non-empty argument bundle sets do_achat
 * along with a level and a type.
 */
package com.welnevia.mathsvideos.achat;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.welnevia.mathsvideos.MainActivity;
import com.welnevia.mathsvideos.R;
import com.welnevia.mathsvideos.helper.Config;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Use the {@link AchatFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class AchatFragment extends Fragment {

    ListView list_achat;
    AchatAdapter adapter;

    RelativeLayout layout_loading=null;
    Button but_application=null;

    String  niveau="";
    int     type=0;
    boolean do_achat=false;


    HashMap<String,Achat> map_achat =null;
    ArrayList<Achat> arr_achat =null;

    public String titre="Boutique";
    public boolean achat_en_cours=false;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AchatFragment.
     */
    public static AchatFragment newInstance() {
        return new AchatFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // Any non-empty bundle counts; a missing NIVEAU gives null and a missing TYPE gives 0.
        Bundle b = getArguments();
        if (b!=null && !b.isEmpty()) {
            do_achat=true;
            niveau = b.getString("NIVEAU");
            type = b.getInt("TYPE");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=  inflater.inflate(R.layout.fragment_achat, container, false);
        layout_loading = (RelativeLayout) v.findViewById(R.id.fragment_achat_loading);
        layout_loading.setVisibility(View.GONE);

        list_achat = (ListView) v.findViewById(R.id.fragment_achat_list);

        // Must follow the lookup of list_achat, since updateData attaches the adapter to it.
        updateData();

        list_achat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {

                final Achat achat = arr_achat.get(position);
                // Example: with subscription "a" active, tapping "a" goes to buyProduct, which
                // shows the already-done toast because "a" has debloque 1. Tapping "b" starts a
                // flow with oldSkus ["a"].
                if (Config.abonnement_valide==true) {
                    if (achat.id_in_app.compareTo(Config.abonnement_id)==0) {
                        buyProduct(achat);
                        return;
                    }
                }

                if (Config.abonnement_valide==true) {
                    ArrayList<String> oldSkus = new ArrayList<>();
                    oldSkus.add(Config.abonnement_id);

                    ((MainActivity) getActivity()).getBillingManager().initiatePurchaseFlow(achat.id_in_app,oldSkus,BillingClient.SkuType.SUBS);
                } else {
                    buyProduct(achat);
                }


            }
        });
        setTitle();
        return v;
    }

    public void setTitle() {
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(titre);
    }

    /**
     * Shows the overlay only when no purchase started by buyProduct is under way.
     */
    public void reload() {
        if (achat_en_cours==true) {

        } else {
            layout_loading.setVisibility(View.VISIBLE);
            list_achat.setEnabled(false);
        }

    }

    public void updateData() {
        // Shares the config list by reference rather than copying it.
        arr_achat=MainActivity.config.arr_achat;
        if (adapter==null) {
            adapter = new AchatAdapter(getActivity(),arr_achat);
            list_achat.setAdapter(adapter);
        } else {
            adapter.setData(arr_achat);
            adapter.notifyDataSetChanged();
        }
        // Every refresh ends the loading state, whatever state it was in before.
        setLoading(false);
    }


    public void setLoading(boolean loading) {
        if (loading==true) {
            layout_loading.setVisibility(View.VISIBLE);
            list_achat.setEnabled(false);
        } else {
            layout_loading.setVisibility(View.GONE);
            list_achat.setEnabled(true);
        }
    }

    public void buyProduct(Achat achat) {
        // debloque 1 gives a toast and 0 starts a subscription purchase with the list disabled;
        // any other value does nothing.
        if (achat.debloque==1) {
            Toast.makeText(getActivity(),getString(R.string.fragment_achat_deja_realise),Toast.LENGTH_LONG).show();
        } else if (achat.debloque ==0) {
            setLoading(true);
            achat_en_cours=true;
            ((MainActivity) getActivity()).getBillingManager().initiatePurchaseFlow(achat.id_in_app,BillingClient.SkuType.SUBS);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void initInApp() {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Hides the home screen's info item while this screen shows; this assumes the menu
        // contains that item.
        MenuItem item = menu.findItem(R.id.action_accueil_info);
        item.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Forces onPrepareOptionsMenu to run again so the info item is hidden for this screen.
        getActivity().invalidateOptionsMenu();
    }
}
