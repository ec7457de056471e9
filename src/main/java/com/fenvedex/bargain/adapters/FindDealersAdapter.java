/*
 * Shows a searchable grid or list of dealers, each row holding a dealer name and an image loaded
 * by Picasso through CircleTransform. The caller's list is shared as mList and mDataset, and add,
 * remove and filter edit it in place. arraylist is a snapshot taken in the constructor that filter
 * rebuilds from. The row layout follows the saved language, and row taps reach the ClickListener
 * with the adapter position.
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
import com.fenvedex.bargain.parser.FindDealersDetails;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class FindDealersAdapter extends RecyclerView.Adapter<FindDealersAdapter.ViewHolder> {
    Context mContext;
    ArrayList<FindDealersDetails> mList;
    int row_index;
    String user_Id, language;
    private ArrayList<FindDealersDetails> mDataset;
    private ArrayList<FindDealersDetails> arraylist;
    /**
     * Each FindDealersAdapter has its own listener, set by setOnClickListener.
     */
    private ClickListener clickListener;

    /**
     * The list is kept by reference in two fields and copied once into arraylist. Later add calls
     * do not reach that copy.
     */
    public FindDealersAdapter(Activity context, ArrayList<FindDealersDetails> list) {
        mContext = context;
        mList = list;
        mDataset = list;
        arraylist = new ArrayList<>();
        arraylist.addAll(list);
        SharedPreferences prefs = mContext.getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id = prefs.getString("UserId", "0");
        language = prefs.getString("Language", "English");
    }

    @Override
    public FindDealersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
        View v = null;
        // Only the exact value "English" inflates find_dealer_item_layout. Any other value
        // inflates the _ar variant.
        if (language.equals("English")) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.find_dealer_item_layout, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.find_dealer_item_layout_ar, parent, false);
        }
        FindDealersAdapter.ViewHolder vh = new FindDealersAdapter.ViewHolder(v);
        return vh;
    }

    public void setOnClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public void add(int position, FindDealersDetails item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Finds the item by equals in the shared list, removes that index and notifies only that row.
     */
    public void remove(FindDealersDetails item) {
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(final FindDealersAdapter.ViewHolder holder, final int position) {

        // In this layout lblCategory is the label that carries the dealer name.
        holder.lblCategory.setText(mList.get(position).getDealerName());
        // An empty image name falls back to the bundled cars_1 drawable rather than loading the
        // bare IMAGE_URL prefix. Both branches pass through CircleTransform.
        if(mList.get(position).getImage().equals("")){
            Picasso.with(mContext)
                    .load(R.drawable.cars_1).transform(new CircleTransform())
                    .into(holder.imgPic);

        }
        else {
            Picasso.with(mContext)
                    .load(BargainUtil.IMAGE_URL+mList.get(position).getImage()).transform(new CircleTransform()).into(holder.imgPic);

        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Case-insensitive substring match on the dealer name in the default locale. An empty query
     * restores every row. The caller's list is changed in place.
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
        // Filtering can move or drop any row, so the whole data set is invalidated instead of
        // single positions.
        notifyDataSetChanged();
    }

    public interface ClickListener {
        public void OnItemClick(int position, View v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imgPic;
        public TextView lblCategory;

        public ViewHolder(View v) {
            super(v);
            imgPic=(ImageView)v.findViewById(R.id.imgPic);
            lblCategory=(TextView)v.findViewById(R.id.lblCategory);
            // Registers this holder as the click handler for the entire row view.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes getAdapterPosition, which is RecyclerView.NO_POSITION (-1) for a row being
            // removed.
            clickListener.OnItemClick(getAdapterPosition(), v);
        }
    }
}
