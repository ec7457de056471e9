/*
 * Binds favourite items to RecyclerView rows, each showing a name, a price and an image loaded by
 * Picasso, plus a favoriteImg whose tap passes the item's id to the owning fragment's
 * removeFromFavorite. The list given to the constructor is itself the displayed list and also
 * mDataset, so add, remove and filter all change the caller's list. filter searches a separate
 * copy taken at construction. The row layout is chosen from the stored language. A tap on the rest
 * of a row goes to the ClickListener, which must be set before the first tap.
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
import com.fenvedex.bargain.fragments.MyFavouritesFragment;
import com.fenvedex.bargain.parser.MyFavouritesDetails;
import com.fenvedex.bargain.utils.BargainUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class MyFavoritesAdapter extends RecyclerView.Adapter<MyFavoritesAdapter.ViewHolder> {
    Context mContext;
    int row_index;
    ArrayList<MyFavouritesDetails> mList;
    private ClickListener clickListener;
    private ArrayList<MyFavouritesDetails> mDataset;
    /**
     * Copy of the list's contents at construction. filter always rebuilds from it, so items later
     * added or removed through add or remove are not in it.
     */
    private ArrayList<MyFavouritesDetails> arraylist;
    MyFavouritesFragment fragment;
    String user_Id,language;

    /**
     * Sets the listener of this MyFavoritesAdapter alone.
     */
    public void setOnClickListener(final ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The position must lie from 0 to the current size; only the inserted row is announced to the
     * RecyclerView.
     */
    public void add(int position, MyFavouritesDetails item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(MyFavouritesDetails item) {
        // indexOf matches by equals. The item must be in the list, since a result of -1 makes
        // ArrayList.remove throw.
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }


    public MyFavoritesAdapter(final Activity context, ArrayList<MyFavouritesDetails> list,MyFavouritesFragment fragments) {
        mContext = context;
        mList = list;
        mDataset = list;
        this.arraylist = new ArrayList<MyFavouritesDetails>();
        this.arraylist.addAll(list);
        fragment=fragments;
        // The language is read only once, here, so a later change of language needs a new adapter.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id = sharedPreferences.getString("UserId", "0");
        language = sharedPreferences.getString("Language", "English");

    }

    @Override
    public MyFavoritesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // The match is exact and case-sensitive, so a stored value of "english" or "Arabic" gets
        // the _ar layout.
        if(language.equals("English")) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_favorite_item_layout, parent, false);

        }
        else
        {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_favorite_item_layout_ar, parent, false);
        }
        MyFavoritesAdapter.ViewHolder vh = new MyFavoritesAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.lblProductName.setText(mList.get(position).get_Post_name());
        holder.lblProductPrice.setText(mList.get(position).get_Price());
        // Picasso loads BargainUtil.IMAGE_URL followed by the item's image name in the background
        // and sets it into imgPic when ready.
        Picasso.with(mContext)
                .load(BargainUtil.IMAGE_URL+mList.get(position).get_Image1())
                .into(holder.imgPic);

        // A new listener is set on every bind so a recycled row acts on the item it now shows. It
        // uses the position captured when this bind ran.
        holder.favoriteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                fragment.removeFromFavorite(mList.get(position).get_Id());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void filter(String charText) {
        // The query and each name are both lowercased with the device locale, so "SH" keeps an
        // item named "Red Shoes" and drops "Bag". An empty query restores the whole copy.
        charText = charText.toLowerCase(Locale.getDefault());
        mList.clear();
        if (charText.length() == 0) {
            mList.addAll(arraylist);
        } else {
            for (MyFavouritesDetails wp : arraylist) {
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

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView imgPic,favoriteImg;
        public TextView lblProductName,lblProductPrice;

        public ViewHolder(View v) {
            super(v);
            imgPic = (ImageView) v.findViewById(R.id.imgPic);
            favoriteImg = (ImageView) v.findViewById(R.id.favoriteImg);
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
