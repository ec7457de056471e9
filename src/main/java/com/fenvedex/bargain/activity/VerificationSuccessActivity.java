/*
 * Shows a two-stage waiting screen, then sends the user onward based on stored profile values.
 * onCreate loads the user values from the "Bargain" preferences and shows the first layout with a
 * spinner. It then posts a runnable that swaps to the second layout after 3000 ms and posts
 * another that, 2000 ms later, starts the next activity and finishes this one. The shared Handler
 * carries both timed steps, and onDestroy clears its queue so neither step fires after the screen
 * is gone.
 */
package com.fenvedex.bargain.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvedex.bargain.R;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.SpriteFactory;
import com.github.ybq.android.spinkit.Style;
import com.github.ybq.android.spinkit.sprite.Sprite;

public class VerificationSuccessActivity extends AppCompatActivity implements View.OnClickListener {
    RelativeLayout layout1, layout2;
    /**
     * The no-argument constructor binds to the creating thread's looper, which is the main thread
     * here, so the posted runnables may touch views.
     */
    Handler handler = new Handler();
    /**
     * user_Name and governrate_Id decide where the screen leads, and an empty string means the
     * value was never stored.
     */
    String user_Id, language, governrate_Id = "", user_Name, country_Id, email_Id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.verification_loader);
        SharedPreferences sharedPreferences = getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id = sharedPreferences.getString("UserId", "0");
        language = sharedPreferences.getString("Language","English");
        user_Name = sharedPreferences.getString("Name", "");
        email_Id = sharedPreferences.getString("EmailId", "");
        country_Id = sharedPreferences.getString("CountryId", "1");
        // This defaults to "" when missing, which sends a user who has a stored name to area
        // selection.
        governrate_Id = sharedPreferences.getString("GovernrateId", "");

        idMappings();
        setOnClickListeners();

        SpinKitView spinKitView = (SpinKitView) findViewById(R.id.spin_kit);
        // The animation style is picked by its position in the library's Style enum, so a
        // different enum order changes what is drawn.
        Style style = Style.values()[7];
        Sprite drawable = SpriteFactory.create(style);
        spinKitView.setIndeterminateDrawable(drawable);

        // The total wait from onCreate to the next screen is 3000 + 2000 = 5000 ms.
        handler.postDelayed(
            new Runnable()
            {
                @Override
                public void run() {
                    layout1.setVisibility(View.GONE);
                    layout2.setVisibility(View.VISIBLE);

                    handler.postDelayed(
                            new Runnable()
                            {
                                @Override
                                public void run() {
                                    // The checks run in order: an empty name goes to login, a name
                                    // with an empty governrate_Id goes to area selection, and both
                                    // present go to the main screen. Each branch finishes this
                                    // activity, so Back does not return here.
                                    if (user_Name.equals("")){
                                        Intent intent = new Intent(VerificationSuccessActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else if (governrate_Id.equals("")) {
                                        Intent intent = new Intent(VerificationSuccessActivity.this, Area_Selection_Activity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Intent intent = new Intent(VerificationSuccessActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }

                                }
                            },
                            2000);
                }
            },
            3000);

    }

    /**
     * Sets the starting state explicitly (first layout visible, second gone), whatever the layout
     * file declares.
     */
    private void idMappings() {
        layout1 = findViewById(R.id.layout1);
        layout2 = findViewById(R.id.layout2);

        layout1.setVisibility(View.VISIBLE);
        layout2.setVisibility(View.GONE);
    }

    private void setOnClickListeners() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen during the wait drops the timed jump to the next screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

        }
    }

    /**
     * Shows the loader layout inside an untitled, non-cancelable dialog at full width. It then
     * schedules a jump to MainActivity after 3000 ms on the shared handler, so onDestroy cancels
     * that jump as well.
     */
    public void postFeaturedDialog() {
        Dialog dialog = new Dialog(VerificationSuccessActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.verification_loader);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setAttributes(layoutParams);
        // The transparent window background removes the default dialog frame, so only the layout's
        // own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Neither Back nor an outside tap closes the dialog, so the only way on is the timed
        // navigation.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        SpinKitView spinKitView = (SpinKitView) dialog.findViewById(R.id.spin_kit);
        Style style = Style.values()[7];
        Sprite drawable = SpriteFactory.create(style);
        spinKitView.setIndeterminateDrawable(drawable);

        handler.postDelayed(
                new Runnable()
                {
                    @Override
                    public void run() {
                        Intent intent = new Intent(VerificationSuccessActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                },
                3000);

        dialog.show();
    }

}
