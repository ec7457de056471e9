/*
 * Binds search entries to rows that show a name and a description. No image is loaded into imgPic;
 * it serves as a tap target that takes its row out of the displayed list. The constructor's list
 * serves as mList and mDataset, so removals here also shrink the caller's list, while arraylist
 * holds a copy of the starting entries that filter searches. A tap on the rest of a row is passed
 * to the ClickListener.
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
import com.fenvedex.bargain.parser.SearchDetails;

import java.util.ArrayList;
import java.util.Locale;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    Context mContext;
    int row_index;
    ArrayList<SearchDetails> mList;
    private ClickListener clickListener;
    private ArrayList<SearchDetails> mDataset;
    private ArrayList<SearchDetails> arraylist;

    /**
     * Sets the listener of this SearchAdapter alone.
     */
    public void setOnClickListener(final ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * position must be from 0 to the current size.
     */
    public void add(int position, SearchDetails item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(SearchDetails item) {
        // The item must be present; -1 from indexOf would make remove throw.
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }


    public SearchAdapter(final Activity context, ArrayList<SearchDetails> list) {
        mContext = context;
        mList = list;
        mDataset = list;
        this.arraylist = new ArrayList<SearchDetails>();
        this.arraylist.addAll(list);
    }

    @Override
    public SearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_list_layout, parent, false);

        SearchAdapter.ViewHolder vh = new SearchAdapter.ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.lblName.setText(mList.get(position).getSearch_name());
        holder.lblDesc.setText(mList.get(position).getDesc());
        // The row is dropped only from the displayed list, not from the starting copy, so the next
        // empty filter brings it back. The index used is the one captured at bind time.
        holder.imgPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mList.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        mList.clear();
        // An empty query restores every starting entry. Otherwise matching is a lowercased
        // substring test, so "pho" keeps "Phone".
        if (charText.length() == 0) {
            mList.addAll(arraylist);
        } else {
            for (SearchDetails wp : arraylist) {
                if (wp.getSearch_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                    mList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    public interface ClickListener {
        void OnItemClick(int position, View v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView imgPic;
        public TextView lblName, lblDesc;

        public ViewHolder(View v) {
            super(v);
            imgPic = (ImageView) v.findViewById(R.id.imgPic);
            lblName=(TextView)v.findViewById(R.id.lblName);
            lblDesc=(TextView)v.findViewById(R.id.lblDesc);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position passed on can be RecyclerView.NO_POSITION (-1) while the adapter's data
            // changes are not yet laid out.
            clickListener.OnItemClick(getAdapterPosition(), v);
        }
    }
}
