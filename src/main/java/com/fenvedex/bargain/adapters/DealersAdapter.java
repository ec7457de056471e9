/*
 * Lists dealers in a RecyclerView with name, area and a Picasso-loaded image, using one layout
 * whatever the language. The caller's list is held by reference as both mList and mDataset, so
 * add, remove and filter change it directly. arraylist is a copy made at construction, and it is
 * what filter searches. A row tap reaches the registered ClickListener with the row's adapter
 * position.
 */
package com.fenvedex.bargain.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.parser.FindDealersDetails;
import com.fenvedex.bargain.utils.BargainUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class DealersAdapter extends RecyclerView.Adapter<DealersAdapter.ViewHolder> {
    Context mContext;
    ArrayList<FindDealersDetails> mList;
    int row_index;
    private ArrayList<FindDealersDetails> mDataset;
    /**
     * Made in the constructor and never updated afterwards. It is the only source filter draws
     * rows from.
     */
    private ArrayList<FindDealersDetails> arraylist;
    /**
     * Each DealersAdapter has its own listener, set by setOnClickListener.
     */
    private ClickListener clickListener;

    public DealersAdapter(Activity context, ArrayList<FindDealersDetails> list) {
        mContext = context;
        mList = list;
        mDataset = list;
        arraylist = new ArrayList<>();
        arraylist.addAll(list);
    }

    @Override
    public DealersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dealer_item_layout, parent, false);
        DealersAdapter.ViewHolder vh = new DealersAdapter.ViewHolder(v);
        return vh;
    }

    public void setOnClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Inserts into the shared list and notifies only that position, so the other rows keep their
     * bound views.
     */
    public void add(int position, FindDealersDetails item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(FindDealersDetails item) {
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(final DealersAdapter.ViewHolder holder, final int position) {

        holder.lblDealerName.setText(mList.get(position).getDealerName());
        // Fixed prefix plus the dealer area, so an area "North" shows "Area : North".
        holder.lblArea.setText("Area : "+mList.get(position).getDealerArea());
        Picasso.with(mContext)
                .load(BargainUtil.IMAGE_URL+mList.get(position).getImage()).into(holder.imgPic);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Case-insensitive substring match on the dealer name in the default locale, so "al" keeps
     * "Royal Motors". An empty query restores every row from the copy. Because mList is the
     * caller's list, the caller sees the filtered rows too.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        mList.clear();
        if (charText.length() == 0) {
            mList.addAll(arraylist);
        } else {
            for (FindDealersDetails wp : arraylist) {
                if (wp.getDealerName().toLowerCase(Locale.getDefault()).contains(charText)) {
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
        public TextView lblDealerName, lblArea;

        public ViewHolder(View v) {
            super(v);
            imgPic=(ImageView)v.findViewById(R.id.imgPic);
            lblDealerName=(TextView)v.findViewById(R.id.lblDealerName);
            lblArea=(TextView)v.findViewById(R.id.lblArea);
            // Makes the whole row clickable and routes the click to onClick below.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Forwards the tapped row's current position, which is RecyclerView.NO_POSITION (-1)
            // while a removal is pending.
            clickListener.OnItemClick(getAdapterPosition(), v);
        }
    }
}
