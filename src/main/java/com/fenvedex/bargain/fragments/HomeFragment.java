/*
 * Builds a home screen with a horizontal carousel of five category cards, plus a chat icon and six
 * flag images wired to the fragment's click handler. On first creation only, onCreateView finds
 * the views, fills two parallel string lists and hands them to CustomRecyclerViewAdapter. The
 * adapter pairs index i of the titles, the subtitles and its own image table into one featured
 * card, and appends one dummy item after them. The featured library calls the resize hooks to
 * switch a card between its small and big look, and tapping any card opens Category_1_Fragment.
 */
package com.fenvedex.bargain.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.activity.MainActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import shivam.developer.featuredrecyclerview.FeatureLinearLayoutManager;
import shivam.developer.featuredrecyclerview.FeatureRecyclerViewAdapter;
import shivam.developer.featuredrecyclerview.FeaturedRecyclerView;

public class HomeFragment extends Fragment implements View.OnClickListener {

    Context context;
    View rootView;
    Bundle savedInstanceState;

    ImageView chatImg,flag1,flag2,flag3,flag4,flag5,flag6;

    /**
     * Card titles; index i lines up with dummyData2 and with the adapter's images.
     */
    List<String> dummyData = new ArrayList<String>();
    /**
     * Card subtitles, visible only while a card is big.
     */
    List<String> dummyData2 = new ArrayList<String>();

    FeaturedRecyclerView featuredRecyclerView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Everything below runs once per fragment instance, which also keeps createDummyDataList
        // from appending a second copy of the lists when the view is requested again.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.home_new_fragment, container, false);

            idMappings();
            setOnClickListeners();

            // Add dummy data
            createDummyDataList();

            FeatureLinearLayoutManager layoutManager = new FeatureLinearLayoutManager(getActivity());

            featuredRecyclerView.setLayoutManager(layoutManager);

            CustomRecyclerViewAdapter adapter = new CustomRecyclerViewAdapter();
            // The data must be swapped in before setAdapter, because the count and view-type
            // methods call data.size() and would fail on null lists.
            adapter.swapData(dummyData,dummyData2);

            featuredRecyclerView.setAdapter(adapter);
        }

        return rootView;
    }

    private void createDummyDataList() {

        dummyData.add("Cars");
        dummyData.add("Property");
        dummyData.add("Electronics and Home Appliances");
        dummyData.add("Home and Garden");
        dummyData.add("Mobiles");

        dummyData2.add("Find your next dream");
        dummyData2.add("The colorful slab serif");
        dummyData2.add("Articulate meets assertive");
        dummyData2.add("What letters look like");
        dummyData2.add("The functional family");

    }

    private void idMappings() {

        featuredRecyclerView = (FeaturedRecyclerView) rootView.findViewById(R.id.featured_recycler_view);

        chatImg     = (ImageView) rootView.findViewById(R.id.chatImg);

        flag1       = (ImageView) rootView.findViewById(R.id.flag1);
        flag2       = (ImageView) rootView.findViewById(R.id.flag2);
        flag3       = (ImageView) rootView.findViewById(R.id.flag3);
        flag4       = (ImageView) rootView.findViewById(R.id.flag4);
        flag5       = (ImageView) rootView.findViewById(R.id.flag5);
        flag6       = (ImageView) rootView.findViewById(R.id.flag6);
    }

    private void setOnClickListeners() {

        chatImg.setOnClickListener(this);

        flag1.setOnClickListener(this);
        flag2.setOnClickListener(this);
        flag3.setOnClickListener(this);
        flag4.setOnClickListener(this);
        flag5.setOnClickListener(this);
        flag6.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }
    }
    /**
     * Adapter for FeaturedRecyclerView: positions below data.size() are featured cards, and one
     * extra trailing position is a blank dummy item.
     */
    public class CustomRecyclerViewAdapter extends FeatureRecyclerViewAdapter<RecyclerView.ViewHolder> {

        private static final int ITEM_TYPE_FEATURED = 0;
        private static final int ITEM_TYPE_DUMMY = 1;

        /**
         * Background drawables in the same order as the category titles.
         */
        private int[] images = new int[5];

        private List<String> data,data2;

        Context mContext;

        CustomRecyclerViewAdapter() {

            images[0] = R.drawable.home_cars;
            images[1] = R.drawable.home_properties;
            images[2] = R.drawable.home_electronics;
            images[3] = R.drawable.home_garden;
            images[4] = R.drawable.home_mobile;
        }

        public void swapData(List<String> data,List<String> data2) {
            this.data = data;
            this.data2 = data2;

            // Tells the view to rebind after both lists are replaced. data2 needs an entry at
            // every title position, since binding reads both lists at the same index.
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateFeaturedViewHolder(ViewGroup parent, int itemType) {

            // Any type other than featured gets the dummy layout, which has no bound content.
            if (itemType != ITEM_TYPE_FEATURED) {
                return new DummyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dummy_item, parent, false));
            }

            return new FeaturedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_featured_item, parent, false));
        }

        @Override
        public void onBindFeaturedViewHolder(RecyclerView.ViewHolder holder, int pos) {

            if (holder instanceof FeaturedViewHolder) {

                FeaturedViewHolder featuredViewHolder = (FeaturedViewHolder) holder;

                // pos % 5 keeps the index within the five drawables and repeats them in order if
                // more titles are supplied; with the five titles shown here it equals pos.
                Picasso.with(holder.itemView.getContext())
                        .load(images[(pos % 5)])
                        .into(featuredViewHolder.ivBackground);

                featuredViewHolder.tvHeading.setText(data.get(pos));
                featuredViewHolder.tv_2.setText(data2.get(pos));
            }
            else if (holder instanceof DummyViewHolder) {

                DummyViewHolder dummyViewHolder = (DummyViewHolder) holder;
            }
        }

        @Override
        public int getFeaturedItemsCount() {

            // With five titles this returns 6: positions 0 to 4 are cards and position 5 is the
            // dummy.
            return data.size() + 1; // return static number of 1 dummy item for padding to show small card on last page
        }

        @Override
        public int getItemViewType(int position) {

            // Position 5 of 6 falls outside the range and gives ITEM_TYPE_DUMMY.
            return (position >= 0 && position < data.size()) ? ITEM_TYPE_FEATURED : ITEM_TYPE_DUMMY;
        }

        @Override
        public void onSmallItemResize(RecyclerView.ViewHolder holder, int pos, float value) {

            if (holder instanceof FeaturedViewHolder) {

                FeaturedViewHolder viewHolder = (FeaturedViewHolder) holder;
                // The one-argument setTextSize uses sp, so small cards show a 16 sp heading with
                // the subtitle hidden; onBigItemResize restores 22 sp and the subtitle.
                viewHolder.tvHeading.setTextSize(16);
                viewHolder.tv_2.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBigItemResize(RecyclerView.ViewHolder holder, int pos, float value) {

            if (holder instanceof FeaturedViewHolder) {

                FeaturedViewHolder viewHolder = (FeaturedViewHolder) holder;
                viewHolder.tvHeading.setTextSize(22);
                viewHolder.tv_2.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Holds the blank padding item; nothing is looked up or bound in it.
         */
        public class DummyViewHolder extends RecyclerView.ViewHolder {

            DummyViewHolder(View itemView) {
                super(itemView);

            }
        }

        public class FeaturedViewHolder extends RecyclerView.ViewHolder {

            ImageView ivBackground;
            TextView tvHeading,tv_2;
            RelativeLayout mainLayout;

            FeaturedViewHolder(View itemView) {
                super(itemView);

                ivBackground = (ImageView) itemView.findViewById(R.id.iv_background);
                tvHeading = (TextView) itemView.findViewById(R.id.tv_heading);
                tv_2 =      (TextView) itemView.findViewById(R.id.tv_2);
                mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);

                // Every card opens the same Category_1_Fragment whatever its position. It replaces
                // content_frame with a back-stack entry, so back returns to this screen.
                mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Fragment fragment = new Category_1_Fragment();
                        ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction()
                                .replace(R.id.content_frame, fragment).addToBackStack(null).commit();

                    }
                });
            }
        }
    }
}
