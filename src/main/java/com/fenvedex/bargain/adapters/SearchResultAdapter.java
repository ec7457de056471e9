/*
 * Shows product search results as rows with a name, a description and an image that Picasso loads
 * and runs through a CircleTransform. The constructor's list is the displayed list and also
 * mDataset, so changes through add, remove and filter reach the caller's list. A copy of the
 * starting contents is the pool that filter chooses from. Taps on a row go to the ClickListener,
 * which has to be set before the first tap.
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
import com.fenvedex.bargain.parser.ProductListDetails;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {
    Context mContext;
    int row_index;
    ArrayList<ProductListDetails> mList;
    private ClickListener clickListener;
    private ArrayList<ProductListDetails> mDataset;
    private ArrayList<ProductListDetails> arraylist;

    /**
     * Sets the listener of this SearchResultAdapter alone.
     */
    public void setOnClickListener(final ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * position must lie in 0..size; the RecyclerView is told about this one insertion only.
     */
    public void add(int position, ProductListDetails item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(ProductListDetails item) {
        // Finds the item by equals. It has to be in the list, as remove(-1) throws.
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }


    public SearchResultAdapter(final Activity context, ArrayList<ProductListDetails> list) {
        mContext = context;
        mList = list;
        mDataset = list;
        this.arraylist = new ArrayList<ProductListDetails>();
        this.arraylist.addAll(list);
    }

    @Override
    public SearchResultAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item_layout, parent, false);

        SearchResultAdapter.ViewHolder vh = new SearchResultAdapter.ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.lblProductName.setText(mList.get(position).get_Post_name());
        holder.lblDesc.setText(mList.get(position).get_Description());
        // The URL is BargainUtil.IMAGE_URL joined to the item's image name. Picasso loads it off
        // the main thread and applies the transform before setting imgPic.
        Picasso.with(mContext).load(BargainUtil.IMAGE_URL+mList.get(position).get_Image1())
                .transform(new CircleTransform())
                .into(holder.imgPic);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void filter(String charText) {
        // Filters by post name only, not by description. An empty query shows the whole starting
        // copy, and "lamp" keeps "Desk Lamp" after both are lowercased in the device locale.
        charText = charText.toLowerCase(Locale.getDefault());
        mList.clear();
        if (charText.length() == 0) {
            mList.addAll(arraylist);
        } else {
            for (ProductListDetails wp : arraylist) {
                if (wp.get_Post_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                    mList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    public interface ClickListener {
        void OnItemClick(int position, View v);
    }

    /**
     * Holds the row's views, found once, and sends whole-row taps to the adapter's listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView imgPic;
        public TextView lblProductName, lblDesc;

        public ViewHolder(View v) {
            super(v);
            imgPic = (ImageView) v.findViewById(R.id.imgPic);
            lblProductName=(TextView)v.findViewById(R.id.lblProductName);
            lblDesc=(TextView)v.findViewById(R.id.lblDesc);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            clickListener.OnItemClick(getAdapterPosition(), v);
        }
    }
}
