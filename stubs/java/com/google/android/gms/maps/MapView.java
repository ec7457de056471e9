// Stand-in for Play services' MapView (real maps need the Play services app): draws the markers around the camera target; a long press long-clicks the map or drags a draggable marker.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Draws each marker as a red dot with its title on a plain background. A long press within 24 dp
 * of a draggable marker starts a drag, and the marker then follows the finger until up or cancel;
 * a long press elsewhere reports a map long click. Unlike Play services' MapView, it shows no
 * tiles and never pans or zooms by gesture.
 */
public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp = getResources().getDisplayMetrics().density;
    private Marker dragged;
    private float downX, downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setLongClickable(true);
        setBackgroundColor(0xFFE8ECE4);
        paint.setTextSize(12 * dp);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        invalidate();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : map.markers) {
            PointF p = map.toScreen(marker.getPosition());
            paint.setColor(0xFFE53935);
            canvas.drawCircle(p.x, p.y, 8 * dp, paint);
            if (marker.getTitle() != null) {
                paint.setColor(0xFF212121);
                canvas.drawText(marker.getTitle(), p.x + 12 * dp, p.y + 4 * dp, paint);
            }
        }
    }

    @Override
    public boolean performLongClick(float x, float y) {
        downX = x;
        downY = y;
        return performLongClick();
    }

    // Before API 24 the view's long press calls only this, so it takes the point from the last touch.
    @Override
    public boolean performLongClick() {
        for (Marker marker : map.markers) {
            PointF p = map.toScreen(marker.getPosition());
            if (marker.isDraggable() && Math.hypot(p.x - downX, p.y - downY) < 24 * dp) {
                dragged = marker;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (map.markerDragListener != null) {
                    map.markerDragListener.onMarkerDragStart(marker);
                }
                return true;
            }
        }
        if (map.longClickListener != null) {
            map.longClickListener.onMapLongClick(map.fromScreen(downX, downY));
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        Marker marker = dragged;
        if (marker != null && action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_CANCEL) {
                marker.setPosition(map.fromScreen(event.getX(), event.getY()));
                invalidate();
            }
            boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
            if (end) {
                dragged = null;
            }
            if (map.markerDragListener != null && end) {
                map.markerDragListener.onMarkerDragEnd(marker);
            } else if (map.markerDragListener != null && action == MotionEvent.ACTION_MOVE) {
                map.markerDragListener.onMarkerDrag(marker);
            }
        }
        return handled;
    }
}
