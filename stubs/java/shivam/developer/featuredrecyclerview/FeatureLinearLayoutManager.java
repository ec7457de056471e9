// Stand-in for FeaturedRecyclerView's FeatureLinearLayoutManager (library not served by the registry): a vertical LinearLayoutManager.
package shivam.developer.featuredrecyclerview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class FeatureLinearLayoutManager extends LinearLayoutManager {

    public FeatureLinearLayoutManager(Context context) {
        super(context);
    }
}
