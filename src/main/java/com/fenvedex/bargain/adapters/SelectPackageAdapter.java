/*
 * Lists packages with a name and a cost, with a Yes button on each row. The button stores the
 * chosen package's id under "PackageId" in the "Bargain" preferences and then clears the
 * activity's fragment back stack. The constructor's list is both mList and mDataset, so add,
 * remove and filter change the caller's list. A copy of its starting contents is kept for filter
 * to search by package name. The Activity passed in must be a MainActivity, since the button casts
 * the context to it.
 */
package com.fenvedex.bargain.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.activity.MainActivity;
import com.fenvedex.bargain.parser.Package_Details;

import java.util.ArrayList;
import java.util.Locale;

public class SelectPackageAdapter extends RecyclerView.Adapter<SelectPackageAdapter.ViewHolder> {
    Context mContext;
    int row_index;
    ArrayList<Package_Details> mList;
    private ClickListener clickListener;
    private ArrayList<Package_Details> mDataset;
    private ArrayList<Package_Details> arraylist;

    /**
     * Sets the listener of this SelectPackageAdapter alone.
     */
    public void setOnClickListener(final ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void add(int position, Package_Details item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(Package_Details item) {
        // The package must be in the list; indexOf returning -1 makes remove throw.
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }


    public SelectPackageAdapter(final Activity context, ArrayList<Package_Details> list) {
        mContext = context;
        mList = list;
        mDataset = list;
        this.arraylist = new ArrayList<Package_Details>();
        this.arraylist.addAll(list);
    }

    @Override
    public SelectPackageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_package_item_layout, parent, false);

        SelectPackageAdapter.ViewHolder vh = new SelectPackageAdapter.ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.lblPostName.setText(mList.get(position).getPackageName());
        holder.lblPostDesc.setText(mList.get(position).getCost());
        // The listener is set again on every bind and reads the package at the position captured
        // by this bind.
        holder.btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // "Bargain" is the file the other adapters read UserId and Language from.
                SharedPreferences sp = mContext.getSharedPreferences("Bargain", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("PackageId", mList.get(position).getId().toString());
                // commit writes to storage synchronously, so PackageId is saved before the next
                // line pops the back stack. Passing null with POP_BACK_STACK_INCLUSIVE then pops
                // every entry.
                editor.commit();
                ((MainActivity) mContext).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void filter(String charText) {
        // An empty query restores all starting packages. Otherwise a lowercased substring match on
        // the name decides, e.g. "gold" keeps "Gold Plan".
        charText = charText.toLowerCase(Locale.getDefault());
        mList.clear();
        if (charText.length() == 0) {
            mList.addAll(arraylist);
        } else {
            for (Package_Details wp : arraylist) {
                if (wp.getPackageName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    mList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    public interface ClickListener {
        void OnItemClick(int position, View v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView lblPostName,lblPostDesc;
        public Button btnYes;

        public ViewHolder(View v) {
            super(v);
            lblPostName = (TextView) v.findViewById(R.id.lblPostName);
            lblPostDesc = (TextView) v.findViewById(R.id.lblPostDesc);
            btnYes = (Button) v.findViewById(R.id.btnYes);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Forwards whole-row taps. The listener must be set first, and the position may be
            // RecyclerView.NO_POSITION (-1) during pending data changes.
            clickListener.OnItemClick(getAdapterPosition(), v);
        }
    }
}
