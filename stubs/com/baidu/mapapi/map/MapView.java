// Stand-in for the Baidu map SDK class MapView (the real SDK is not available here).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows a plain surface (no map tiles are drawn here) in the colour of the map type, holds the
 * info window's view, and turns taps into clicks on its BaiduMap.
 */
public class MapView extends FrameLayout {
    private static final int NORMAL_COLOR = 0xFFF5F1E8;
    private static final int SATELLITE_COLOR = 0xFFB8C4A8;

    private final BaiduMap map;
    private boolean loaded;
    private float downX;
    private float downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(NORMAL_COLOR);
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** No zoom buttons are drawn here. */
    public void showZoomControls(boolean show) {
    }

    /** No scale bar is drawn here. */
    public void showScaleControl(boolean show) {
    }

    public void setScaleControlPosition(Point position) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    void showMapType(int mapType) {
        setBackgroundColor(mapType == BaiduMap.MAP_TYPE_SATELLITE ? SATELLITE_COLOR : NORMAL_COLOR);
    }

    /** Places the view with its bottom centre at (x, y). */
    void showInfoView(View view, int x, int y) {
        if (view.getParent() != this) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.setTranslationX(x - view.getMeasuredWidth() / 2f);
        view.setTranslationY(y - view.getMeasuredHeight());
    }

    void removeInfoView(View view) {
        removeView(view);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!loaded && w > 0 && h > 0) {
            loaded = true;
            map.onViewLoaded();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.onTouch(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    map.performClick(new Point((int) event.getX(), (int) event.getY()));
                }
                break;
            default:
                break;
        }
        return true;
    }
}
