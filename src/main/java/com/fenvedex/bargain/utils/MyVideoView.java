/*
 * A video view that, once given the video's pixel size, measures itself to the largest box with
 * that aspect ratio fitting the space its parent allows.
 */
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

    public MyVideoView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    // Sets the video size used to keep the aspect ratio when measuring
    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an unspecified spec this falls back to the video size, which stays zero until it is
        // set.
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);

        // Shrink one side so the view matches the video's aspect ratio
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Cross-multiplying compares the two ratios without division. Video 1920x1080 in a
            // 1000x1000 space: 1920000 > 1080000, so height becomes 1000*1080/1920 = 562 after
            // integer truncation.
            if ( mVideoWidth * height > width * mVideoHeight ) {
                height = width * mVideoHeight / mVideoWidth;
            } else if ( mVideoWidth * height < width * mVideoHeight ) {
                // A 1080x1920 video in 1000x1000 gives width 562. Equal ratios change neither
                // side.
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
