/*
 * Adapts a list of Achat to rows of cell_item_achat, reusing rows through a ViewHolder kept in the
 * view tag. Each row shows the store title and description, plus either the price or "En cours"
 * for an unlocked entry.
 */
package com.welnevia.mathsvideos.achat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnevia.mathsvideos.R;

import java.util.ArrayList;

public class AchatAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private ArrayList<Achat> arr_achat;
    Context context;

    public AchatAdapter(Context context,ArrayList<Achat> arr) {
        arr_achat = arr;
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged afterwards, as
     * AchatFragment.updateData does.
     */
    public void setData(ArrayList<Achat> arr) {
        arr_achat = arr;
    }

    @Override
    public int getCount() {
        return arr_achat.size();
    }

    @Override
    public Achat getItem(int i) {
        return arr_achat.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View v, ViewGroup vg) {
        ViewHolder holder;
        final Achat achat = arr_achat.get(i);

        // A new row is inflated and its three text views are looked up only once; recycled rows
        // reuse the holder.
        if (v == null ) {
            v = LayoutInflater.from(context).inflate(R.layout.cell_item_achat, vg, false);
            holder=new ViewHolder();

            holder.txt_titre = (TextView) v.findViewById(R.id.cell_item_achat_libelle);
            holder.txt_tarif = (TextView) v.findViewById(R.id.cell_item_achat_tarif);
            holder.txt_description = (TextView) v.findViewById(R.id.cell_item_achat_description);
            v.setTag(holder);
        }else {
            holder = (ViewHolder) v.getTag();
        }

        // Without store details, only the price text is cleared, and the title and description
        // keep whatever the recycled row last showed.
        if (achat.debloque == 0) {
            if (achat.sku_detail != null) {
                holder.txt_titre.setText(achat.sku_detail.getTitle());
                holder.txt_description.setText(achat.sku_detail.getDescription());
                holder.txt_tarif.setText(achat.sku_detail.getPrice());
            } else {
                holder.txt_tarif.setText("");
            }
        } else if (achat.debloque == 1) {
            holder.txt_titre.setText(achat.sku_detail.getTitle());
            holder.txt_tarif.setText("En cours");
            holder.txt_description.setText(achat.sku_detail.getDescription());
        }


        return v;
    }

    static class ViewHolder {
        TextView txt_titre;
        TextView txt_tarif;
        TextView txt_description;
    }
}
