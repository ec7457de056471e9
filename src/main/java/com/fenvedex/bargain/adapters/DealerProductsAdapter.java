/*
 * Shows dealer products in a RecyclerView, one row per DealerProductsDetails with post name,
 * price, posting text and an image loaded by Picasso. The caller's list is kept by reference as
 * both mList and mDataset, so add, remove and filter all change that list directly. arraylist is a
 * copy taken in the constructor, and filter rebuilds from it. The row layout is picked from the
 * saved language preference, and a row tap passes through ViewHolder to the listener given to
 * setOnClickListener.
 */
package com.fenvedex.bargain.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.parser.DealerProductsDetails;
import com.fenvedex.bargain.utils.BargainUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class DealerProductsAdapter extends RecyclerView.Adapter<DealerProductsAdapter.ViewHolder> {
    /**
     * Each DealerProductsAdapter has its own listener, set by setOnClickListener.
     */
    private ClickListener clickListener;
    Context mContext;
    ArrayList<DealerProductsDetails> mList;
    int row_index;
    private ArrayList<DealerProductsDetails> mDataset;
    /**
     * Copy of the rows made at construction. filter reads only from this copy, so rows added later
     * through add never appear in its results.
     */
    private ArrayList<DealerProductsDetails> arraylist;
    String user_Id, language;

    public DealerProductsAdapter(Activity context, ArrayList<DealerProductsDetails> list) {
        mContext = context;
        mList = list;
        mDataset = list;
        arraylist = new ArrayList<>();
        arraylist.addAll(list);
        // Both values are read once here. A language saved later takes effect only in a newly
        // built adapter.
        SharedPreferences prefs = mContext.getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id = prefs.getString("UserId", "0");
        language = prefs.getString("Language", "English");
    }

    @Override
    public DealerProductsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
        View v = null;
        // Only the exact value "English" picks dealer_product_item_layout. Any other stored value
        // picks the _ar layout.
        if (language.equals("English")) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dealer_product_item_layout, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dealer_product_item_layout_ar, parent, false);
        }
        DealerProductsAdapter.ViewHolder vh = new DealerProductsAdapter.ViewHolder(v);
        return vh;
    }

    public void setOnClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public void add(int position, DealerProductsDetails item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(DealerProductsDetails item) {
        // indexOf uses the item's equals and finds the first matching row. That index is removed,
        // and only that row is animated away.
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(final DealerProductsAdapter.ViewHolder holder, final int position) {

        holder.lblProductName.setText(mList.get(position).get_Post_name());
        holder.lblProductPrice.setText(mList.get(position).get_Price());
        holder.lblPostedOn.setText(mList.get(position).get_Posted_on());
        // Picasso loads the image asynchronously. The path is the BargainUtil.IMAGE_URL prefix
        // followed by the first image name, so a name "a.jpg" loads IMAGE_URL + "a.jpg".
        Picasso.with(mContext)
                .load(BargainUtil.IMAGE_URL+mList.get(position).get_Image1()).into(holder.imgPic);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Lower-cases the query in the default locale and keeps rows whose post name contains it, so
     * "cam" keeps "Camry". An empty query restores the whole snapshot. mList is cleared first, so
     * the caller's list is rewritten in place before notifyDataSetChanged redraws every row.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        mList.clear();
        if (charText.length() == 0) {
            mList.addAll(arraylist);
        } else {
            for (DealerProductsDetails wp : arraylist) {
                if (wp.get_Post_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                    mList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    public interface ClickListener {
        public void OnItemClick(int position, View v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imgPic;
        public TextView lblProductName, lblProductPrice, lblPostedOn;

        public ViewHolder(View v) {
            super(v);
            imgPic=(ImageView)v.findViewById(R.id.imgPic);
            lblProductName=(TextView)v.findViewById(R.id.lblProductName);
            lblPostedOn=(TextView)v.findViewById(R.id.lblPostedOn);
            lblProductPrice=(TextView)v.findViewById(R.id.lblProductPrice);
            // The whole row view is clickable, not a single child view.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's position at tap time. It is
            // RecyclerView.NO_POSITION (-1) while the row is being removed or has not yet been
            // laid out.
            clickListener.OnItemClick(getAdapterPosition(), v);
        }
    }
}
