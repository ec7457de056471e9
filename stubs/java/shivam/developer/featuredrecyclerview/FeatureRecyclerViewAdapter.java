// Stand-in for FeaturedRecyclerView's FeatureRecyclerViewAdapter (library not served by the registry): hands the adapter calls on to the featured ones.
package shivam.developer.featuredrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class FeatureRecyclerViewAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    public abstract T onCreateFeaturedViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindFeaturedViewHolder(T holder, int position);

    public abstract int getFeaturedItemsCount();

    /** Called by FeaturedRecyclerView for each visible item after the first; value is the share of it on screen. */
    public abstract void onSmallItemResize(T holder, int position, float value);

    /** Called by FeaturedRecyclerView for the first visible item; value is the share of it on screen. */
    public abstract void onBigItemResize(T holder, int position, float value);

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateFeaturedViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        onBindFeaturedViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return getFeaturedItemsCount();
    }
}
