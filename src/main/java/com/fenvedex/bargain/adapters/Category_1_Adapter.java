/*
 * Shows subcategory records as rows with a name and a picture loaded by Picasso, and reports taps
 * to a ClickListener by adapter position. The language read from the "Bargain" preferences at
 * construction decides, at bind time, whether the English or the AR name is shown. filter uses the
 * same choice when it matches text. The caller's list is shown and edited in place. A copy made in
 * the constructor is the full set that filter narrows down from and restores.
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
import com.fenvedex.bargain.parser.Category_1_Details;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class Category_1_Adapter extends RecyclerView.Adapter<Category_1_Adapter.ViewHolder> {

    /**
     * Each Category_1_Adapter has its own listener, set by setOnClickListener.
     */
    private ClickListener clickListener;
    int row_index;
    Context mContext;
    ArrayList<Category_1_Details> mList;
    String user_Id,language;

    public void setOnClickListener(Category_1_Adapter.ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private ArrayList<Category_1_Details> mDataset;
    /**
     * Full set for filter, copied once in the constructor. add and remove change only the shown
     * list, so a later filter call works from the rows present at construction.
     */
    private ArrayList<Category_1_Details> arraylist;

    public void add(int position, Category_1_Details item) {
        mDataset.add(position,item);
        notifyItemInserted(position);
    }

    public void remove(Category_1_Details item) {
        int position = mDataset.indexOf(item);
        // The item must be present. If it is not, indexOf gives -1 and ArrayList.remove(-1) throws
        // IndexOutOfBoundsException.
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    public Category_1_Adapter(Activity mActivity, ArrayList<Category_1_Details> mList) {

        this.mContext = mActivity;
        this.mList = mList;
        this.mDataset = mList;
        this.arraylist = new ArrayList<Category_1_Details>();
        this.arraylist.addAll(mList);
        SharedPreferences preferences=mContext.getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id=preferences.getString("UserId","0");
        // A missing key counts as "English". Any other stored value makes both binding and filter
        // use getSubCategoryNameAR.
        language=preferences.getString("Language","English");
    }

    @Override
    public Category_1_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_1_item_layout_new, parent, false);

        Category_1_Adapter.ViewHolder vh = new Category_1_Adapter.ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final Category_1_Adapter.ViewHolder holder, final int position) {

        if (language.equals("English")) {
            holder.lblCategory.setText(mList.get(position).getSubCategoryName());
        } else {
            holder.lblCategory.setText(mList.get(position).getSubCategoryNameAR());
        }






        // The URL is IMAGE_URL with the record's image name appended, so a name "shoes.png" loads
        // IMAGE_URL + "shoes.png". Picasso cancels any earlier request for the same recycled
        // ImageView before it loads into it, so a reused row does not receive an old picture.
        Picasso.with(mContext)
                .load(BargainUtil.IMAGE_URL + mList.get(position).getImage())
                .transform(new CircleTransform())
                .into(holder.imgPic);


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public ImageView imgPic;
        public TextView lblCategory;

        public ViewHolder(View v) {
            super(v);

            imgPic = (ImageView) v.findViewById(R.id.imgPic);
            lblCategory = v.findViewById(R.id.lblCategory);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener must already be set by setOnClickListener. The position may be
            // RecyclerView.NO_POSITION during a pending data change.
            clickListener.OnItemClick(getAdapterPosition(), v);
        }
    }

    public interface ClickListener {
        public void OnItemClick(int position, View v);
    }

    /**
     * Keeps rows whose shown name (English or Arabic, as bound) contains the text, ignoring case in
     * the default locale, e.g. "sh" keeps "Shoes" and "T-Shirts". Empty text restores every row.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());

        // mList is the caller's list object, so clearing it empties that list too. The rows come
        // back only from arraylist.
        mList.clear();

        if (charText.length() == 0) {
            mList.addAll(arraylist);
        } else {
            for (Category_1_Details wp : arraylist) {
                if ((language.equals("English") ? wp.getSubCategoryName() : wp.getSubCategoryNameAR()).toLowerCase(Locale.getDefault()).contains(charText)) {
                    mList.add(wp);
                }
            }
        }
        // A whole-list notify is used because rows are dropped and re-added at positions that are
        // not tracked.
        notifyDataSetChanged();
    }
}
