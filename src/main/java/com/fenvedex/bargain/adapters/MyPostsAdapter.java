/*
 * Binds the user's posts to RecyclerView rows that show a name, a price and a Picasso-loaded
 * image, with a delete button that passes the row's id to the fragment's deletePost. mList and
 * mDataset are both the list given to the constructor, so every change here also changes the
 * caller's list. arraylist keeps a separate copy of the starting contents for filter to search.
 * Row layout depends on the stored language. Taps elsewhere on a row are forwarded to the
 * ClickListener set through setOnClickListener.
 */
package com.fenvedex.bargain.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.fragments.MyPostFragment;
import com.fenvedex.bargain.parser.ProductListDetails;
import com.fenvedex.bargain.utils.BargainUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class MyPostsAdapter extends RecyclerView.Adapter<MyPostsAdapter.ViewHolder> {
    Context mContext;
    int row_index;
    ArrayList<ProductListDetails> mList;
    private ClickListener clickListener;
    private ArrayList<ProductListDetails> mDataset;
    private ArrayList<ProductListDetails> arraylist;
    MyPostFragment fragment;
    String user_Id,language;

    /**
     * Sets the listener of this MyPostsAdapter alone.
     */
    public void setOnClickListener(final ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Inserts into the shared list. The position must be between 0 and the size, and
     * notifyItemInserted makes the RecyclerView show just that new row.
     */
    public void add(int position, ProductListDetails item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(ProductListDetails item) {
        // Requires the item to be present: a missing item gives -1 here, which ArrayList.remove
        // rejects with an exception.
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }


    public MyPostsAdapter(final Activity context, ArrayList<ProductListDetails> list, MyPostFragment fragments) {
        mContext = context;
        mList = list;
        mDataset = list;
        this.arraylist = new ArrayList<ProductListDetails>();
        this.arraylist.addAll(list);
        this.fragment=fragments;

        // The language is fixed for the life of this adapter.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id = sharedPreferences.getString("UserId", "0");
        language = sharedPreferences.getString("Language", "English");
    }

    @Override
    public MyPostsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // Only the exact string "English" selects my_post_item_layout; "English" is also the
        // default when nothing is stored. Any other value picks the _ar variant.
        if(language.equals("English")) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_post_item_layout, parent, false);
        }
        else
        {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_post_item_layout_ar, parent, false);
        }
        MyPostsAdapter.ViewHolder vh = new MyPostsAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.lblProductName.setText(mList.get(position).get_Post_name());
        holder.lblProductPrice.setText(mList.get(position).get_Price());
        Picasso.with(mContext)
                .load(BargainUtil.IMAGE_URL+mList.get(position).get_Image1())
                .into(holder.imgPic);
        // The listener is replaced on each bind, so a recycled row deletes the post it currently
        // shows, found by the position captured at bind time.
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.deletePost(mList.get(position).get_Id());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Rebuilds the shared list from the starting copy. An empty query restores it all; otherwise a
     * post stays if its lowercased name contains the lowercased query, e.g. "car" keeps "Old CAR
     * seat".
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
        // Rows change in bulk, so the whole list is re-announced rather than individual positions.
        notifyDataSetChanged();
    }

    public interface ClickListener {
        void OnItemClick(int position, View v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView imgPic;
        public Button deleteBtn;
        public TextView lblProductName,lblProductPrice;

        public ViewHolder(View v) {
            super(v);
            imgPic = (ImageView) v.findViewById(R.id.imgPic);
            deleteBtn = (Button) v.findViewById(R.id.deleteBtn);
            lblProductName=(TextView)v.findViewById(R.id.lblProductName);
            lblProductPrice=(TextView)v.findViewById(R.id.lblProductPrice);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row's position is
            // not known, such as while data changes are waiting for layout.
            clickListener.OnItemClick(getAdapterPosition(), v);
        }
    }
}
