/*
 * Lists nearby dealers with name, governorate and an image, in a RecyclerView whose row layout
 * depends on the saved language. The list passed in is shared by reference as mList and mDataset,
 * so add, remove and filter all edit it. arraylist is a copy made at construction, and filter
 * rebuilds from it. Images go through Picasso with CircleTransform, and a bundled drawable is used
 * when an item has no image name. A row click reaches the ClickListener with the adapter position.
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
import com.fenvedex.bargain.parser.DealersNearByDetails;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class DealersNearByAdapter extends RecyclerView.Adapter<DealersNearByAdapter.ViewHolder> {
    Context mContext;
    ArrayList<DealersNearByDetails> mList;
    int row_index;
    String user_Id, language;
    private ArrayList<DealersNearByDetails> mDataset;
    private ArrayList<DealersNearByDetails> arraylist;
    /**
     * Each DealersNearByAdapter has its own listener, set by setOnClickListener.
     */
    private ClickListener clickListener;

    public DealersNearByAdapter(Activity context, ArrayList<DealersNearByDetails> list) {
        mContext = context;
        mList = list;
        mDataset = list;
        arraylist = new ArrayList<>();
        arraylist.addAll(list);
        // Preferences are read once, so the layout choice in onCreateViewHolder stays fixed for
        // the life of this adapter.
        SharedPreferences prefs = mContext.getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id = prefs.getString("UserId", "0");
        language = prefs.getString("Language", "English");
    }

    @Override
    public DealersNearByAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
        View v = null;
        // Only the exact value "English" selects dealer_item_layout. Any other stored value,
        // including a different spelling, selects dealer_item_layout_ar.
        if (language.equals("English")) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dealer_item_layout, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dealer_item_layout_ar, parent, false);
        }
        DealersNearByAdapter.ViewHolder vh = new DealersNearByAdapter.ViewHolder(v);
        return vh;
    }

    public void setOnClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public void add(int position, DealersNearByDetails item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(DealersNearByDetails item) {
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        // Removes the first element equal to item and animates only that row out.
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(final DealersNearByAdapter.ViewHolder holder, final int position) {

        holder.lblDealerName.setText(mList.get(position).getDealerName());
        // The area label is filled from the governorate field with a fixed "Area : " prefix.
        holder.lblArea.setText("Area : "+mList.get(position).getGovernorate());
        // An empty image name would leave only the IMAGE_URL prefix as the path, so the bundled
        // cars_1 drawable is loaded instead. Both branches apply CircleTransform.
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
     * Lower-cases the query and keeps dealers whose name contains it, so "mot" keeps "Gulf
     * Motors". An empty query refills from the constructor copy. mList is cleared and refilled in
     * place, and notifyDataSetChanged redraws every row because positions shift.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        mList.clear();
        if (charText.length() == 0) {
            mList.addAll(arraylist);
        } else {
            for (DealersNearByDetails wp : arraylist) {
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
            // The whole row view receives the click, which onClick forwards with the current
            // adapter position.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position may be RecyclerView.NO_POSITION (-1) if the row is mid-removal when
            // tapped.
            clickListener.OnItemClick(getAdapterPosition(), v);
        }
    }
}
