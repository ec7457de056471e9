// Stand-in for FeaturedRecyclerView (library not served by the registry): a RecyclerView whose first visible item is shown big, the rest small.
package shivam.developer.featuredrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FeaturedRecyclerView extends RecyclerView {

    public FeaturedRecyclerView(Context context) {
        super(context);
    }

    public FeaturedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeaturedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        resizeItems();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        resizeItems();
    }

    /** The first visible item is resized big, the others small, each with the share of it on screen. */
    @SuppressWarnings("unchecked")
    private void resizeItems() {
        if (!(getAdapter() instanceof FeatureRecyclerViewAdapter)) {
            return;
        }
        FeatureRecyclerViewAdapter<ViewHolder> adapter = (FeatureRecyclerViewAdapter<ViewHolder>) getAdapter();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewHolder holder = getChildViewHolder(child);
            int pos = holder.getAdapterPosition();
            if (pos == NO_POSITION || child.getHeight() == 0) {
                continue;
            }
            float shown = Math.max(0f, (float) (Math.min(child.getBottom(), getHeight()) - Math.max(child.getTop(), 0)) / child.getHeight());
            if (i == 0) {
                adapter.onBigItemResize(holder, pos, shown);
            } else {
                adapter.onSmallItemResize(holder, pos, shown);
            }
        }
    }
}
