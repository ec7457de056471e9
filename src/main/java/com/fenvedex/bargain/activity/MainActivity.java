/*
 * Hosts a bottom tab bar and swaps the fragment in the content frame for each tab and for the
 * floating post button. onCreate picks the English or Arabic layout and maps the tab views. On a
 * fresh start it shows the home fragment. On a restore it highlights the icon that matches the
 * fragment tagged "fragment". Each click sets the icons and then calls changeFragment, which
 * empties the back stack and replaces the frame's content under that single tag. The restore path
 * depends on that tag.
 */
package com.fenvedex.bargain.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.fragments.DealersFragment;
import com.fenvedex.bargain.fragments.HomeFragmentNew;
import com.fenvedex.bargain.fragments.MoreFragment;
import com.fenvedex.bargain.fragments.PostAddFragment;
import com.fenvedex.bargain.fragments.Search_Fragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout homeLayout, dealersLayout, profileLayout, moreLayout;
    /**
     * The tapped tab's image gets its _2 drawable and the other images get their _1 drawable.
     */
    ImageView homeImage, dealersImage, profileImage, moreImage;
    FloatingActionButton postAddBtn;
    String language, user_Id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("Bargain", MODE_PRIVATE);
        user_Id = prefs.getString("UserId", "0");
        language = prefs.getString("Language", "English");
        // Any language value other than exactly "English" loads the Arabic layout, which must
        // define the same view ids.
        if (language.equals("English")) {
            setContentView(R.layout.activity_main);
        } else {
            setContentView(R.layout.activity_main_ar);
        }

        // This must run after setContentView, since findViewById searches the inflated layout.
        idMappings();
        setOnClickListeners();
        // On a restore (e.g. rotation) the tab shown before stays, with its icon.
        if (savedInstanceState == null) {
            changeFragment(new HomeFragmentNew());
        } else {
            // Example: if the post fragment was showing, it matches none of the four checks, so
            // all four icons show their _1 drawable, just as after a post-button click.
            Fragment tab = getSupportFragmentManager().findFragmentByTag("fragment");
            homeImage.setImageResource(tab instanceof HomeFragmentNew ? R.drawable.tab_home_2 : R.drawable.tab_home_1);
            dealersImage.setImageResource(tab instanceof DealersFragment ? R.drawable.tab_dealer_2 : R.drawable.tab_dealer_1);
            profileImage.setImageResource(tab instanceof Search_Fragment ? R.drawable.tab_profile_2 : R.drawable.tab_profile_1);
            moreImage.setImageResource(tab instanceof MoreFragment ? R.drawable.tab_more_2 : R.drawable.tab_more_1);
        }
    }

    private void idMappings() {
        homeLayout = (LinearLayout) findViewById(R.id.homeLayout);
        dealersLayout = (LinearLayout) findViewById(R.id.dealersLayout);
        profileLayout = (LinearLayout) findViewById(R.id.profileLayout);
        moreLayout = (LinearLayout) findViewById(R.id.moreLayout);
        homeImage = (ImageView) findViewById(R.id.homeImage);
        dealersImage = (ImageView) findViewById(R.id.dealersImage);
        profileImage = (ImageView) findViewById(R.id.profileImage);
        moreImage = (ImageView) findViewById(R.id.moreImage);
        // These are the fresh-start icons with home selected. On a restore, the block in onCreate
        // overwrites them.
        homeImage.setImageResource(R.drawable.tab_home_2);
        dealersImage.setImageResource(R.drawable.tab_dealer_1);
        profileImage.setImageResource(R.drawable.tab_profile_1);
        moreImage.setImageResource(R.drawable.tab_more_1);
        postAddBtn = (FloatingActionButton) findViewById(R.id.postAddBtn);
    }

    private void setOnClickListeners() {
        homeLayout.setOnClickListener(this);
        dealersLayout.setOnClickListener(this);
        profileLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        postAddBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case sets all four icons before swapping the fragment, so no earlier selection is
        // left highlighted.
        switch (v.getId()) {
            case R.id.homeLayout:
                homeImage.setImageResource(R.drawable.tab_home_2);
                dealersImage.setImageResource(R.drawable.tab_dealer_1);
                profileImage.setImageResource(R.drawable.tab_profile_1);
                moreImage.setImageResource(R.drawable.tab_more_1);
                changeFragment(new HomeFragmentNew());
                break;
            case R.id.dealersLayout:
                homeImage.setImageResource(R.drawable.tab_home_1);
                dealersImage.setImageResource(R.drawable.tab_dealer_2);
                profileImage.setImageResource(R.drawable.tab_profile_1);
                moreImage.setImageResource(R.drawable.tab_more_1);
                changeFragment(new DealersFragment());
                break;
            case R.id.profileLayout:
                homeImage.setImageResource(R.drawable.tab_home_1);
                dealersImage.setImageResource(R.drawable.tab_dealer_1);
                profileImage.setImageResource(R.drawable.tab_profile_2);
                moreImage.setImageResource(R.drawable.tab_more_1);
                // The profile tab shows Search_Fragment, which the restore path also maps to the
                // profile icon.
                changeFragment(new Search_Fragment());
                break;
            case R.id.moreLayout:
                homeImage.setImageResource(R.drawable.tab_home_1);
                dealersImage.setImageResource(R.drawable.tab_dealer_1);
                profileImage.setImageResource(R.drawable.tab_profile_1);
                moreImage.setImageResource(R.drawable.tab_more_2);
                changeFragment(new MoreFragment());
                break;
            // The post button has no tab icon of its own, so all four icons are set to _1.
            case R.id.postAddBtn:
                homeImage.setImageResource(R.drawable.tab_home_1);
                dealersImage.setImageResource(R.drawable.tab_dealer_1);
                profileImage.setImageResource(R.drawable.tab_profile_1);
                moreImage.setImageResource(R.drawable.tab_more_1);
                changeFragment(new PostAddFragment());
                break;
        }
    }

    /**
     * This is a public shortcut that does the same as tapping the home tab: home icon selected,
     * the others cleared, and a new HomeFragmentNew shown.
     */
    public void homeScreen() {
        homeImage.setImageResource(R.drawable.tab_home_2);
        dealersImage.setImageResource(R.drawable.tab_dealer_1);
        profileImage.setImageResource(R.drawable.tab_profile_1);
        moreImage.setImageResource(R.drawable.tab_more_1);
        changeFragment(new HomeFragmentNew());
    }

    /**
     * Both branches run the same steps. A new fragment instance replaces the current one on every
     * call.
     */
    private void changeFragment(Fragment targetFragment) {
        if (targetFragment instanceof HomeFragmentNew) {
            // Popping with a null name and INCLUSIVE clears every back-stack entry. Since the
            // replace is never added to the back stack, pressing back leaves the activity instead
            // of returning to an earlier tab.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // commitAllowingStateLoss lets the swap go through even after state has been saved, at
            // the cost that the swap may be lost if the activity is restored.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, targetFragment, "fragment")
                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, targetFragment, "fragment")
                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commitAllowingStateLoss();
        }
    }
}
