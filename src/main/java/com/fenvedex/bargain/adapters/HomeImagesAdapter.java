/*
 * Feeds a ViewPager with one page per image name. Each page is inflated from home_pager_layout,
 * and its image is loaded by Picasso. instantiateItem adds the page view to the container and
 * returns that same view as the page key. isViewFromObject matches the view against that key by
 * equality, and destroyItem removes it. No pager state is saved or restored.
 */
package com.fenvedex.bargain.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.utils.BargainUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeImagesAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> arrImages;
    private LayoutInflater inflater;

    public HomeImagesAdapter(Context context, ArrayList<String> arrImages) {
        this.context = context;
        this.arrImages = arrImages;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return arrImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view.equals(object));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = inflater.inflate(R.layout.home_pager_layout, container, false);
        final ImageView imgSlide = (ImageView) v.findViewById(R.id.img);
        // An empty name falls back to the bundled cars_1 drawable. Otherwise the name is appended
        // to the IMAGE_URL prefix.
        if (arrImages.get(position).toString().equals("")) {
            Picasso.with(context)
                    .load(R.drawable.cars_1).into(imgSlide);
        } else {
            Picasso.with(context)
                    .load(BargainUtil.IMAGE_URL + arrImages.get(position).toString()).into(imgSlide);
        }
        container.addView(v, 0);
        return v;
    }

    @Override
    public Parcelable saveState() {
        // Returning null leaves the pager with no adapter state to keep across recreation, and
        // restoreState below ignores whatever it is given.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
