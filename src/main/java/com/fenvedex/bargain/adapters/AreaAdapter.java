/*
 * Shows a list of area records in a RecyclerView, one row per entry holding the full area name,
 * and reports row taps to a ClickListener by adapter position. The constructor reads the language
 * setting from the "Bargain" shared preferences once, and onCreateViewHolder uses it to choose
 * between area_item_layout and area_item_layout_ar. The caller's list is kept by reference and
 * shown directly, so add and remove change the caller's list as well.
 */
package com.fenvedex.bargain.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.parser.AreaDetails;

import java.util.ArrayList;

/**
 * Lists areas as one text row each. Taps are passed to the adapter's click listener.
 */
public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.ViewHolder> {

    /**
     * Each AreaAdapter has its own listener, set by setOnClickListener.
     */
    private ClickListener clickListener;
    int row_index;
    Context mContext;
    ArrayList<AreaDetails> mList;
    String user_Id,language;

    public void setOnClickListener(AreaAdapter.ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private ArrayList<AreaDetails> mDataset;
    /**
     * Copy of the rows taken in the constructor. add and remove change only the shown list and
     * never touch this copy.
     */
    private ArrayList<AreaDetails> arraylist;

    public void add(int position, AreaDetails item) {
        mDataset.add(position,item);
        notifyItemInserted(position);
    }

    /**
     * The item must be in the list. Otherwise indexOf returns -1 and ArrayList.remove(-1) throws
     * IndexOutOfBoundsException.
     */
    public void remove(AreaDetails item) {
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    public AreaAdapter(Activity mActivity, ArrayList<AreaDetails> mList) {

        this.mContext = mActivity;
        this.mList = mList;
        this.mDataset = mList;
        this.arraylist = new ArrayList<AreaDetails>();
        this.arraylist.addAll(mList);
        // Read only once here, so a language saved later shows only in a new adapter. A missing
        // key counts as "English", and any stored value other than exactly "English" selects
        // area_item_layout_ar.
        SharedPreferences preferences=mContext.getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id=preferences.getString("UserId","0");
        language=preferences.getString("Language","English");
    }

    @Override
    public AreaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        View v;
        if (language.equals("English")) {
            v  = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.area_item_layout, parent, false);
        } else{
            v  = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.area_item_layout_ar, parent, false);
        }


        AreaAdapter.ViewHolder vh = new AreaAdapter.ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final AreaAdapter.ViewHolder holder, final int position) {

        holder.lblName.setText(mList.get(position).getAreaFullName());


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public TextView lblName;

        public ViewHolder(View v) {
            super(v);

            lblName = v.findViewById(R.id.lblName);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // setOnClickListener must be called before the first tap, because the field is used
            // without a check. The position can be RecyclerView.NO_POSITION while the row is being
            // removed or just after the data changed.
            clickListener.OnItemClick(getAdapterPosition(), v);
        }
    }

    public interface ClickListener {
        public void OnItemClick(int position, View v);
    }
}
