// Stand-in for SpinKit's Sprite (library not served by the registry): a solid circle or square pulsing with the level an indeterminate ProgressBar sets.
package com.github.ybq.android.spinkit.sprite;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Paints a fixed-colour circle or square whose size follows the drawable level alone; SpinKit's
 * own sprites run animations of their own instead.
 */
public class Sprite extends Drawable {

    private final boolean round;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Sprite(boolean round) {
        this.round = round;
        paint.setColor(0xFFCC4951);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float r = Math.min(b.width(), b.height()) / 2f * (0.4f + 0.6f * getLevel() / 10000f);
        if (round) {
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), r, paint);
        } else {
            canvas.drawRect(b.exactCenterX() - r, b.exactCenterY() - r, b.exactCenterX() + r, b.exactCenterY() + r, paint);
        }
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
