/*
 * Shows countries as rows with the country name and the country code, and reports row taps to a
 * ClickListener by adapter position. The caller's list is shown directly and changed in place by
 * add and remove. The constructor also reads the user id and language from the "Bargain"
 * preferences, defaulting to "0" and "English". Neither value is used by the binding code here.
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
import com.fenvedex.bargain.parser.Country_Details;

import java.util.ArrayList;

public class CountriesAdapter extends RecyclerView.Adapter<CountriesAdapter.ViewHolder> {

    /**
     * Each CountriesAdapter has its own listener, set by setOnClickListener.
     */
    private ClickListener clickListener;
    int row_index;
    Context mContext;
    ArrayList<Country_Details> mList;
    String user_Id,language;

    public void setOnClickListener(CountriesAdapter.ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private ArrayList<Country_Details> mDataset;
    /**
     * Copy of the rows taken at construction. Nothing in this adapter updates it after that.
     */
    private ArrayList<Country_Details> arraylist;

    public void add(int position, Country_Details item) {
        mDataset.add(position,item);
        notifyItemInserted(position);
    }

    public void remove(Country_Details item) {
        // The country must be in the list. Otherwise indexOf returns -1 and ArrayList.remove(-1)
        // throws IndexOutOfBoundsException.
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    public CountriesAdapter(Activity mActivity, ArrayList<Country_Details> mList) {

        this.mContext = mActivity;
        this.mList = mList;
        this.mDataset = mList;
        this.arraylist = new ArrayList<Country_Details>();
        this.arraylist.addAll(mList);
        SharedPreferences preferences=mContext.getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id=preferences.getString("UserId","0");
        language=preferences.getString("Language","English");
    }

    @Override
    public CountriesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
        // A single layout is used whatever the stored language is.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.country_item_layout, parent, false);

        CountriesAdapter.ViewHolder vh = new CountriesAdapter.ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final CountriesAdapter.ViewHolder holder, final int position) {

        holder.lblName.setText(mList.get(position).getCountryName());
        // The code goes in the second label, and both labels are rewritten on each bind so a
        // reused row never keeps the old country.
        holder.lblName2.setText(mList.get(position).getCountryCode());
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public TextView lblName,lblName2;

        public ViewHolder(View v) {
            super(v);

            lblName = v.findViewById(R.id.lblName);
            lblName2 = v.findViewById(R.id.lblName2);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // setOnClickListener must be called before the first tap. The position can be
            // RecyclerView.NO_POSITION while the list is changing.
            clickListener.OnItemClick(getAdapterPosition(), v);
        }
    }

    public interface ClickListener {
        public void OnItemClick(int position, View v);
    }
}
