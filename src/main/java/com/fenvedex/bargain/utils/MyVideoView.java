package com.fenvedex.bargain.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
    private int mVideoWidth;
    private int mVideoHeight;

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MyVideoView(Context context, AttributeSet attributeSet, int index) {
        super(context, attributeSet, index);
    }

    // Sets the video size used to keep the aspect ratio when measuring
    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    @Override
    protected void onMeasure(int width, int height) {
        int videoHeight = getDefaultSize(mVideoHeight, height);
        int videoWidth = getDefaultSize(mVideoWidth, width);

        // Shrink one side so the view matches the video's aspect ratio
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            if ( mVideoWidth * videoHeight > videoWidth * mVideoHeight ) {
                videoHeight = videoWidth * mVideoHeight / mVideoWidth;
            } else if ( mVideoWidth * videoHeight < videoWidth * mVideoHeight ) {
                videoWidth = videoHeight * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(videoWidth, videoHeight);
    }
}
