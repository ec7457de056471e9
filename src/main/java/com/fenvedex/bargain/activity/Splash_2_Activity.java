/*
 * Plays a bundled video as a splash screen. When the video ends, it opens Starting_1_Activity and
 * closes itself.
 */
package com.fenvedex.bargain.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.utils.GlobalFunctions;

public class Splash_2_Activity extends AppCompatActivity {

    VideoView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalFunctions.setLanguage(this);
        setContentView(R.layout.splash_screen_2_activity);

        view = (VideoView) findViewById(R.id.video_view);
        String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.shorts_example;
        Uri uri = Uri.parse(uriPath);
        view.setVideoURI(uri);
        view.start();
        // The listener fires only after the video finishes. Calling finish() keeps back navigation
        // from returning to this splash screen.
        view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Intent intent = new Intent(Splash_2_Activity.this, Starting_1_Activity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
