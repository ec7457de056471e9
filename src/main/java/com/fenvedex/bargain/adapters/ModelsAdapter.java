/*
 * Lists model names in a RecyclerView, one text row per ModelDetails inflated from
 * models_list_item_layout. The caller's list is held by reference in mList and mDataset, so add
 * and remove edit it directly and getItemCount follows its size. A row tap reaches the
 * ClickListener set through setOnClickListener, along with the row's adapter position.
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
import com.fenvedex.bargain.parser.ModelDetails;

import java.util.ArrayList;

public class ModelsAdapter extends RecyclerView.Adapter<ModelsAdapter.ViewHolder> {
    Context mContext;
    ArrayList<ModelDetails> mList;
    int row_index;
    String user_Id, language;
    private ArrayList<ModelDetails> mDataset;
    private ArrayList<ModelDetails> arraylist;
    /**
     * Each ModelsAdapter has its own listener, set by setOnClickListener.
     */
    private ClickListener clickListener;

    public ModelsAdapter(Activity context, ArrayList<ModelDetails> list) {
        mContext = context;
        // mList and mDataset point at the same list, so changes made through add and remove show
        // up at once in binding and in getItemCount.
        mList = list;
        mDataset = list;
        arraylist = new ArrayList<>();
        arraylist.addAll(list);
        SharedPreferences prefs = mContext.getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id = prefs.getString("UserId", "0");
        language = prefs.getString("Language", "English");
    }

    @Override
    public ModelsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.models_list_item_layout, parent, false);
        ModelsAdapter.ViewHolder vh = new ModelsAdapter.ViewHolder(v);
        return vh;
    }

    public void setOnClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * ArrayList.add needs position in 0..size, so inserting at size appends. Only that row is
     * animated in.
     */
    public void add(int position, ModelDetails item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(ModelDetails item) {
        // indexOf relies on ModelDetails equals and returns the first match. That index is
        // removed, and the row is animated out.
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(final ModelsAdapter.ViewHolder holder, final int position) {
        // Binds only the model name, since each row holds just one TextView.
        holder.modelName.setText(mList.get(position).getModel_name());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public interface ClickListener {
        public void OnItemClick(int position, View v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView modelName;

        public ViewHolder(View v) {
            super(v);
            modelName = (TextView) v.findViewById(R.id.modelName);

            // The whole row view is the click target, so a tap anywhere on the row counts.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the current adapter position, which is RecyclerView.NO_POSITION (-1) if the
            // row is being removed when tapped.
            clickListener.OnItemClick(getAdapterPosition(), v);
        }
    }
}
