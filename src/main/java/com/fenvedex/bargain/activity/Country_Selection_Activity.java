/*
 * Applies GlobalFunctions.setLanguage and then shows the splash-screen layout. It attaches no
 * listeners and starts no other screen.
 */
package com.fenvedex.bargain.activity;

import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.utils.GlobalFunctions;

public class Country_Selection_Activity extends AppCompatActivity {

    VideoView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalFunctions.setLanguage(this);
        setContentView(R.layout.splash_screen_2_activity);
    }
}
