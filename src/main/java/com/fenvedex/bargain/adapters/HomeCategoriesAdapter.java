/*
 * Shows home-screen subcategories as rows with a name and an image passed through CircleTransform.
 * The language read from preferences decides whether the English or the AR name field is shown.
 * filter matches that same field, so a search agrees with what is on screen. The caller's list is
 * shared as mList and mDataset and is edited in place by add, remove and filter, while arraylist
 * is the constructor snapshot used to rebuild. Row taps reach the ClickListener with the adapter
 * position.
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
import com.fenvedex.bargain.parser.HomeCategoryDetails;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class HomeCategoriesAdapter extends RecyclerView.Adapter<HomeCategoriesAdapter.ViewHolder> {
    Context mContext;
    ArrayList<HomeCategoryDetails> mList;
    int row_index;
    String user_Id, language;
    private ArrayList<HomeCategoryDetails> mDataset;
    private ArrayList<HomeCategoryDetails> arraylist;
    /**
     * Each HomeCategoriesAdapter has its own listener, set by setOnClickListener.
     */
    private ClickListener clickListener;

    public HomeCategoriesAdapter(Activity context, ArrayList<HomeCategoryDetails> list) {
        mContext = context;
        mList = list;
        mDataset = list;
        arraylist = new ArrayList<>();
        // The snapshot is filled before any filtering, so it holds every row the adapter started
        // with.
        arraylist.addAll(list);
        SharedPreferences prefs = mContext.getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id = prefs.getString("UserId", "0");
        // Picks which name is shown and matched by filter(). The layout is the same for both
        // languages.
        language = prefs.getString("Language", "English");
    }

    @Override
    public HomeCategoriesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {

        // One layout serves both languages, and only the bound text differs.
        View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_category_layout, parent, false);
        HomeCategoriesAdapter.ViewHolder vh = new HomeCategoriesAdapter.ViewHolder(v);
        return vh;
    }

    public void setOnClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public void add(int position, HomeCategoryDetails item) {
        mDataset.add(position, item);
        // Inserts into the shared list at position, which must be in 0..size, and animates just
        // that row in.
        notifyItemInserted(position);
    }

    public void remove(HomeCategoryDetails item) {
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        // Removes the first element equal to item and notifies only that row.
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(final HomeCategoriesAdapter.ViewHolder holder, final int position) {
        // Only the exact value "English" shows getSubCategoryName. Any other stored value shows
        // getSubCategoryNameAR.
        if (language.equals("English")) {
            holder.lblCategory.setText(mList.get(position).getSubCategoryName());
        }
        else {
            holder.lblCategory.setText(mList.get(position).getSubCategoryNameAR());
        }

        // This adapter has no empty-name branch, so the load path is always IMAGE_URL followed by
        // the image name.
        Picasso.with(mContext)
        .load(BargainUtil.IMAGE_URL+mList.get(position).getImage()).transform(new CircleTransform()).into(holder.imgPic);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Matches the name shown in the row, in the same language. The match is a case-insensitive
     * substring test, and an empty query restores all rows from the constructor copy. The caller's
     * list is rewritten in place.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        mList.clear();
        if (charText.length() == 0) {
            mList.addAll(arraylist);
        } else {
            for (HomeCategoryDetails wp : arraylist) {
                // Repeats the field choice made in onBindViewHolder, so in English the query "suv"
                // keeps a row named "SUV Parts" but does not test its AR name.
                if ((language.equals("English") ? wp.getSubCategoryName() : wp.getSubCategoryNameAR()).toLowerCase(Locale.getDefault()).contains(charText)) {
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
        public TextView lblCategory;

        public ViewHolder(View v) {
            super(v);
            imgPic=(ImageView)v.findViewById(R.id.imgPic);
            // The name label has the id lblName in this layout and is stored in the field
            // lblCategory.
            lblCategory=(TextView)v.findViewById(R.id.lblName);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Forwards the current adapter position, which is RecyclerView.NO_POSITION (-1) if the
            // row is being removed.
            clickListener.OnItemClick(getAdapterPosition(), v);
        }
    }
}
