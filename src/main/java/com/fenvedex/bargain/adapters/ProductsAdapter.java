/*
 * Binds product entries to RecyclerView rows showing a name, a price and an image fetched by
 * Picasso, using one layout for every language. The list given to the constructor is used as both
 * mList and mDataset, so add, remove and filter change the caller's list in place. A copy of its
 * first contents is the source for filter. A tap anywhere on a row reaches the ClickListener with
 * the row's adapter position.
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ViewHolder> {
    Context mContext;
    int row_index;
    ArrayList<ProductListDetails> mList;
    private ClickListener clickListener;
    private ArrayList<ProductListDetails> mDataset;
    private ArrayList<ProductListDetails> arraylist;

    /**
     * Sets the listener of this ProductsAdapter alone.
     */
    public void setOnClickListener(final ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * position must be in 0..size; only the new row is announced for insertion.
     */
    public void add(int position, ProductListDetails item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(ProductListDetails item) {
        // indexOf compares by equals, and the item has to be there, since ArrayList.remove(-1)
        // throws.
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }


    public ProductsAdapter(final Activity context, ArrayList<ProductListDetails> list) {
        mContext = context;
        mList = list;
        mDataset = list;
        this.arraylist = new ArrayList<ProductListDetails>();
        this.arraylist.addAll(list);
    }

    @Override
    public ProductsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.products_item_layout, parent, false);

        ProductsAdapter.ViewHolder vh = new ProductsAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Text and image come from the item at this position in the displayed list. Picasso
        // resolves the image as BargainUtil.IMAGE_URL plus the item's image name.
        holder.lblProductName.setText(mList.get(position).get_Post_name());
        holder.lblProductPrice.setText(mList.get(position).get_Price());
        Picasso.with(mContext)
                .load(BargainUtil.IMAGE_URL+mList.get(position).get_Image1())
                .into(holder.imgPic);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Works from the copy taken in the constructor, so items added later are not restored. An
     * empty query restores that copy; otherwise "tv" keeps "Smart TV", because both sides are
     * lowercased with the device locale.
     */
    public void filter(String charText) {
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
     * Views are looked up once when the holder is made, and the whole row is made clickable.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView imgPic;
        public TextView lblProductName,lblProductPrice;

        public ViewHolder(View v) {
            super(v);
            imgPic = (ImageView) v.findViewById(R.id.imgPic);
            lblProductName=(TextView)v.findViewById(R.id.lblProductName);
            lblProductPrice=(TextView)v.findViewById(R.id.lblProductPrice);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            clickListener.OnItemClick(getAdapterPosition(), v);
        }
    }
}
