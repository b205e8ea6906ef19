/*
 * Lets the user pan, pinch-zoom and tap on an image shown in an ImageView, and records each tap as
 * a marked point in bitmap coordinates, drawn with lines joining consecutive taps. Signal samples
 * are placed along the segment ending at the newest marked point, one position per sample. Each
 * sample gets an RSRP and a SINR colour from the legend tables, or an RxLev colour for both when
 * the network is not 4G. points, rsrpColors and sinrColors are parallel lists that redraw reads by
 * index. The constructor fits and centres the image; after that, every touch event and every add
 * call repaints everything.
 */
package com.hl.mromrs.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.hl.mromrs.model.AppState;
import com.hl.mromrs.model.TestParams;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.DebugLog;
import com.hl.mromrs.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class SignalPointOverlay implements View.OnTouchListener {

    /**
     * User taps in bitmap pixel coordinates, kept in tap order; redraw joins consecutive entries
     * with lines.
     */
    private List<PointF> markedPoints = new ArrayList<>();
    /**
     * Sample positions in bitmap coordinates. Entry i is painted with entry i of rsrpColors or
     * sinrColors, so those lists must be at least as long as this one.
     */
    public List<PointF> points = new ArrayList<>();
    private List<Integer> rsrpColors = new ArrayList<>();
    private List<Integer> sinrColors = new ArrayList<>();

    private ImageView imageView;

    private Bitmap sourceBitmap;
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;

    private float viewWidth, viewHeight, imageWidth, imageHeight, scale, maxScale, minScale;

    private Matrix imageMatrix = new Matrix();
    /**
     * Snapshot of imageMatrix taken when a gesture starts; each move rebuilds imageMatrix from it
     * instead of adding to the previous move.
     */
    private Matrix savedMatrix = new Matrix();

    private static int MODE_IDLE = 0;
    private static int MODE_DRAG = 1;
    private static int MODE_ZOOM = 2;
    private int touchMode = MODE_IDLE;

    private PointF lastTouch = new PointF();
    private PointF midPoint = new PointF();

    /**
     * Finger spacing when the second finger went down; the zoom factor is the current spacing
     * divided by this value.
     */
    private float startDistance = 1f;

    private boolean isTap = true;

    /**
     * When true, taps no longer mark points, but panning and zooming still work.
     */
    private boolean viewOnly;

    /**
     * Sizes in screen pixels. Drawing divides them by the current scale, so they look the same at
     * every zoom level.
     */
    private float markedPointSize = 10f;
    private float pointSize = 8f;
    private float strokeWidth = 5f;

    private PointAddedListener listener;

    public interface PointAddedListener {
        void onPointAdded();
    }

    /**
     * When false, each new marked point calls listener.onPointAdded; when true, no call is made.
     */
    private boolean autoPoint = true;
    /**
     * "RSRP" or "SINR" picks the colour list that redraw uses; any other value paints every sample
     * black.
     */
    private String colorMode = "RSRP";
    /**
     * Blocks only ACTION_MOVE, so panning and zooming stop but taps still mark points.
     */
    private boolean touchDisabled = false;

    public SignalPointOverlay(PointAddedListener listener, ImageView imageView, Bitmap sourceBitmap) {
        this.imageView = imageView;
        this.sourceBitmap = sourceBitmap;

        // initScale must run first, because initMatrix uses its scale and sizes and redraw divides
        // the sizes by the matrix scale.
        initScale();
        initMatrix();

        redraw();
        this.listener = listener;
    }

    public List<PointF> getPoints() {
        return points;
    }

    public List<PointF> getMarkedPoints() {
        return markedPoints;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setTouchDisabled(boolean touchDisabled) {
        this.touchDisabled = touchDisabled;
    }

    /**
     * Repaints everything over a bitmap made from sourceBitmap: marked lines and dots first, then
     * sample dots, so the samples sit on top.
     */
    public void redraw() {
        bitmap = null;
        bitmap = Bitmap.createBitmap(sourceBitmap);
        imageView.setImageBitmap(bitmap);
        canvas = new Canvas(bitmap);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(0x00FF0000);
        // Dividing by the matrix scale keeps the on-screen size fixed: at scale 0.5 the 5 px
        // stroke becomes 10 bitmap px, which shows as 5 px.
        paint.setStrokeWidth(strokeWidth/ currentScale());

        if (markedPoints.size() > 0) {
            drawMarkedLines();
        }

        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            int color = Color.BLACK;
            if (colorMode.equals("RSRP")) {
                color = rsrpColors.get(i);
            } else {
                if (colorMode.equals("SINR")) {
                    color = sinrColors.get(i);
                }
            }
            paint.setColor(color);
            canvas.drawCircle(point.x, point.y, pointSize/ currentScale(), paint);
            imageView.invalidate();
        }

    }

    public void setViewOnly(boolean viewOnly) {
        this.viewOnly = viewOnly;
    }

    public void setAutoPoint(boolean autoPoint) {
        this.autoPoint = autoPoint;
    }

    public void setColorMode(String mode) {
        this.colorMode = mode;
        // Repaints at once, so the change shows without waiting for a touch.
        redraw();
    }

    public int getMarkedCount() {
        if (markedPoints != null) {
            return markedPoints.size();
        }
        return 0;
    }

    private void initScale() {
        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();
        viewWidth = imageView.getWidth();
        viewHeight = imageView.getHeight();
        float scaleX = viewWidth * 1f / imageWidth;
        float scaleY = viewHeight * 1f / imageHeight;
        // Example: a 2000x1000 image in a 1000x1000 view is too wide only, so scale = scaleX =
        // 0.5. A 500x250 image fits both ways and gets min(2, 4) = 2, which enlarges it. An image
        // exactly as tall as the view and narrower falls through to 1.
        if (imageWidth > viewWidth && imageHeight <= viewHeight) {
            // 图片宽度大于控件宽度，图片高度小于等于控件高度
            scale = scaleX;
        } else if (imageHeight > viewHeight && imageWidth <= viewWidth) {
            // 图片宽度小于等于控件宽度，图片高度大于控件高度
            scale = scaleY;
        } else if (imageHeight > viewHeight && imageWidth >= viewWidth) {
            // 图片宽度大于等于控件宽度，图片高度大于控件高度
            scale = Math.min(scaleX, scaleY);
        } else if (imageHeight < viewHeight && imageWidth <= viewWidth) {
            // 图片宽度小于等于控件宽度，图片高度小于控件高度
            scale = Math.min(scaleX, scaleY);
        } else {
            // 其余情况不缩放
            scale = 1;
        }
        DebugLog.logError("缩放比例", "==" + scale);

        // Pinch zoom is limited to between half and five times the fit scale.
        maxScale = scale * 5f;
        minScale = scale * 0.5f;
    }

    /**
     * Centres the unscaled image, then scales it about the view centre so it stays centred. A
     * 2000x1000 image in a 1000x1000 view gives dx = -500 and dy = 0, and after scaling by 0.5 the
     * image spans x 0 to 1000 and y 250 to 750.
     */
    private void initMatrix() {
        float dx = (viewWidth / 2f) - (imageWidth / 2f);
        float dy = (viewHeight / 2f) - (imageHeight / 2f);

        imageMatrix = new Matrix();
        imageMatrix.postTranslate(dx, dy);
        imageMatrix.postScale(scale, scale, viewWidth / 2f, viewHeight / 2f);

        imageView.setImageMatrix(imageMatrix);
    }

    /**
     * Every event ends by resetting the matrix and redrawing. isTap stays true only for a
     * single-finger touch that never moved more than 10 px horizontally, and only such a touch
     * marks a point on release.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        ImageView imgView = (ImageView) view;

        // Read on every event, so zoom centring uses the view's current size.
        viewWidth = imgView.getWidth();
        viewHeight = imgView.getHeight();

        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isTap = true;
                // Moves are measured from this matrix and this point, so each ACTION_MOVE replaces
                // the offset instead of adding to it.
                savedMatrix.set(imageMatrix);
                lastTouch.set(motionEvent.getX(), motionEvent.getY());
                touchMode = MODE_DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends any tap. If the fingers are 10 px apart or closer, the mode
                // stays at drag.
                isTap = false;
                startDistance = fingerSpacing(motionEvent);
                if (startDistance > 10f) {

                    savedMatrix.set(imageMatrix);

                    fingerMidpoint(midPoint, motionEvent);
                    touchMode = MODE_ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchDisabled) {
                    break;
                }
                if (touchMode == MODE_DRAG) {
                    // Only horizontal displacement beyond 10 px starts panning. Smaller or purely
                    // vertical movement pans nothing; a touch that panned once is no longer a tap.
                    if (motionEvent.getX() - lastTouch.x > 10 || motionEvent.getX() - lastTouch.x < -10) {
                        isTap = false;
                        imageMatrix.set(savedMatrix);
                        // 计算偏移量
                        float dx = motionEvent.getX() - lastTouch.x;
                        // dy is applied as well, so once the horizontal threshold is passed the
                        // pan follows the finger in both directions.
                        float dy = motionEvent.getY() - lastTouch.y;
                        imageMatrix.postTranslate(dx, dy);
                    }
                } else if (touchMode == MODE_ZOOM) {
                    isTap = false;
                    imageMatrix.set(savedMatrix);

                    // 计算图片当前缩放倍数
                    float newDist = fingerSpacing(motionEvent);
                    // imageMatrix was just reset to savedMatrix, so currentScale() gives the scale
                    // at the start of the gesture. At 0.5 with maxScale 2.5, a spacing ratio of 6
                    // would give 3.0, so the factor is cut to 5.
                    float scale = newDist / startDistance;

                    // 最大放大倍数不超过 maxScale，最小缩小倍数不小于 minScale
                    if (currentScale() * scale > maxScale) {
                        scale = maxScale / currentScale();
                    } else if (currentScale() * scale < minScale) {
                        scale = minScale / currentScale();
                    }

                    // These are the image bounds before this step's scaling.
                    RectF rect = mapRect(imageMatrix);
                    // 如果当前图片尺寸小于控件尺寸，则做居中缩放，否则按双指中心点缩放
                    if (rect.right - rect.left < viewWidth && rect.bottom - rect.top < viewHeight) {
                        // Moves the image centre onto the view centre before scaling around that
                        // centre.
                        float dx = viewWidth / 2f - (rect.right + rect.left) / 2f;
                        float dy = viewHeight / 2f - (rect.bottom + rect.top) / 2f;
                        imageMatrix.postTranslate(dx, dy);
                        imageMatrix.postScale(scale, scale, viewWidth / 2f, viewHeight / 2f);
                    } else {
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a single-finger touch that stayed still, and whose release lands on the
                // image, can mark a point.
                if (isTap && isInside(motionEvent.getX(), motionEvent.getY())) {
                    if (!viewOnly) {
                        float[] v = new float[9];
                        // Only translations and equal x/y scaling are ever applied, so the scale
                        // and translation entries are enough to invert the mapping.
                        imageMatrix.getValues(v);
                        //获取当前图片缩放倍数
                        float scale = v[Matrix.MSCALE_X];
                        float mTransX = v[Matrix.MTRANS_X];
                        float mScaleY = v[Matrix.MSCALE_Y];
                        float mTransY = v[Matrix.MTRANS_Y];
                        //计算当前点击点的位置 （点击位置 - 偏移量）/ 缩放比例
                        float x = (motionEvent.getX() - mTransX) / scale;
                        float y = (motionEvent.getY() - mTransY) / mScaleY;
                        // With scale 0.5 and translation (0, 250), a release at (300, 500) is
                        // stored as (600, 500) in bitmap pixels.
                        PointF pos = new PointF(x, y);
                        DebugLog.logError("打点情况", pos.x + "," + pos.y);
                        markedPoints.add(pos);
                        if (!autoPoint) {
                            listener.onPointAdded();
                        }
                    }
                } else {
                    DebugLog.logError("打点情况", "不打点");
                }
                // Returning to idle means that later moves do nothing until a new ACTION_DOWN.
                touchMode = MODE_IDLE;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers stops the zoom. The remaining finger does not pan,
                // and its release marks nothing because isTap is already false.
                touchMode = MODE_IDLE;
                break;
        }

        imgView.setImageMatrix(imageMatrix);

        redraw();

        // 刷新
        imgView.invalidate();
        // Consumes every event, so the view keeps receiving the whole gesture.
        return true;
    }

    /**
     * Needs at least one marked point, which redraw checks first. For each point, the line to the
     * next point is drawn before that point's dot, and the next dot comes in the following pass,
     * so the dots cover the line ends.
     */
    private void drawMarkedLines() {
        if (markedPoints.size() > 1) {
            for (int i = 0; i < markedPoints.size(); i++) {
                if (i != markedPoints.size() - 1) {
                    paint.setColor(0xFF00FFE6);
                    canvas.drawLine(markedPoints.get(i).x, markedPoints.get(i).y, markedPoints.get(i + 1).x, markedPoints.get(i + 1).y, paint);
                    imageView.invalidate();
                    paint.setColor(Color.RED);
                    canvas.drawCircle(markedPoints.get(i).x, markedPoints.get(i).y, markedPointSize/ currentScale(), paint);
                    imageView.invalidate();
                } else {
                    paint.setColor(Color.RED);
                    canvas.drawCircle(markedPoints.get(i).x, markedPoints.get(i).y, markedPointSize/ currentScale(), paint);
                    imageView.invalidate();
                }
            }
        } else {
            paint.setColor(Color.RED);
            canvas.drawCircle(markedPoints.get(0).x, markedPoints.get(0).y, markedPointSize/ currentScale(), paint);
            imageView.invalidate();
        }
    }

    /**
     * markedIndex is the index in markedPoints of the newest marked point. Index 0 adds just that
     * point. For a higher index, samples are spread from the previous marked point to this one.
     */
    public void addPoints(List<TestParams> params, int markedIndex) {
        if (markedIndex == 0) {
            //只用添加第一个点
            PointF pos = markedPoints.get(0);
            points.add(pos);
        } else if (markedIndex > 0) {
            // Returns one position per parameter; the one exception is an empty list at index 1,
            // which still returns the start point.
            List<PointF> newPoints = computePoints(params.size(), markedIndex);
            for (int i = 0; i < newPoints.size(); i++) {
                PointF pos = newPoints.get(i);
                points.add(pos);
            }
        }
        // Adds one RSRP colour and one SINR colour per parameter, in the same order as the
        // positions.
        for (int i = 0; i < params.size(); i++) {
            addSignal(params.get(i));
        }
        redraw();
    }

    private void addSignal(TestParams param) {
        // Each call adds exactly one entry to both colour lists, so the two lists stay the same
        // length.
        if (NetworkUtils.getNetworkGeneration(param.getNetworkType()).equals("4G")) {
            // For 4G, the colours come from RSRP and SINR.
            double rsrp = param.getRsrp().equals("") ? -140 : Double.parseDouble(param.getRsrp());
            // Empty strings fall back to -140 for RSRP and -20 for SINR. Any other text that is
            // not a number makes parseDouble throw NumberFormatException.
            double sinr = param.getSinr().equals("") ? -20 : Double.parseDouble(param.getSinr());
            if (AppConstants.useTenthDbmScale) {
                // With AppConstants.useTenthDbmScale set, a SINR of "125" becomes 12.5; the empty
                // fallback stays -20.
                sinr = param.getSinr().equals("") ? -20 : Double.parseDouble(param.getSinr()) / 10.0f;
            }
            int rsrpColor = NetworkUtils.colorForValue(AppConstants.legendRsrp, rsrp);
            int sinrColor = NetworkUtils.colorForValue(AppConstants.legendSinr, sinr);
            rsrpColors.add(rsrpColor);
            sinrColors.add(sinrColor);
        } else {
            // Non-4G uses the RxLev value for both colour modes.
            double rxlev = param.getRxLev().equals("") ? -140 : Double.parseDouble(param.getRxLev());
            int rxlevColor = NetworkUtils.colorForValue(AppConstants.legendRxlev, rxlev);
            rsrpColors.add(rxlevColor);
            sinrColors.add(rxlevColor);
        }
    }

    /**
     * Takes the colour from the live readings in AppState, not from params, when there is one
     * marked point or the list is empty.
     */
    public void addSignals(List<TestParams> params) {
        // With exactly one marked point, that point gets one sample and params is ignored.
        if (markedPoints.size() == 1) {
            points.add(markedPoints.get(0));
            if (AppState.networkLabel.contains("4G")) {
                double rsrp = Double.parseDouble(AppState.rsrp.equals("") ? "-140" : AppState.rsrp);
                double sinr = -20;
                if (!AppState.sinr.equals("")) {
                    sinr = Double.parseDouble(AppState.sinr);
                    if (AppConstants.useTenthDbmScale) {
                        sinr /= 10.0;
                    }
                }
                int rsrpColor = NetworkUtils.colorForValue(AppConstants.legendRsrp, rsrp);
                int sinrColor = NetworkUtils.colorForValue(AppConstants.legendSinr, sinr);
                rsrpColors.add(rsrpColor);
                sinrColors.add(sinrColor);
            } else {
                double rxlev = Double.parseDouble(AppState.rxLev.equals("") ? "-140" : AppState.rxLev);
                int rxlevColor = NetworkUtils.colorForValue(AppConstants.legendRxlev, rxlev);
                rsrpColors.add(rxlevColor);
                sinrColors.add(rxlevColor);
            }
        } else {
            int size = params.size();
            if (size == 0) {
                // With no samples, the newest marked point gets one sample. This branch needs at
                // least one marked point, otherwise get(-1) throws.
                points.add(markedPoints.get(markedPoints.size() - 1));
                if (AppState.networkLabel.contains("4G")) {
                    double rsrp = Double.parseDouble(AppState.rsrp.equals("") ? "-140" : AppState.rsrp);
                    double sinr = -20;
                    if (!AppState.sinr.equals("")) {
                        sinr = Double.parseDouble(AppState.sinr);
                        if (AppConstants.useTenthDbmScale) {
                            sinr /= 10.0;
                        }
                    }
                    int rsrpColor = NetworkUtils.colorForValue(AppConstants.legendRsrp, rsrp);
                    int sinrColor = NetworkUtils.colorForValue(AppConstants.legendSinr, sinr);
                    rsrpColors.add(rsrpColor);
                    sinrColors.add(sinrColor);
                } else {
                    double rxlev = Double.parseDouble(AppState.rxLev.equals("") ? "-140" : AppState.rxLev);
                    int rxlevColor = NetworkUtils.colorForValue(AppConstants.legendRxlev, rxlev);
                    rsrpColors.add(rxlevColor);
                    sinrColors.add(rxlevColor);
                }
            } else {
                // Needs at least two marked points. Positions run from just past the previous
                // marked point up to the newest one: a size of 2 from (10,0) to (20,0) gives
                // (15,0) and (20,0).
                PointF lastPoint = markedPoints.get(markedPoints.size() - 2);
                PointF currentPoint = markedPoints.get(markedPoints.size() - 1);
                float xDiff = currentPoint.x - lastPoint.x;
                float yDiff = currentPoint.y - lastPoint.y;
                float gapX = xDiff / size;
                float gapY = yDiff / size;
                for (int i = 1; i <= size; i++) {
                    PointF point = new PointF(lastPoint.x + gapX * i, lastPoint.y + gapY * i);
                    DebugLog.logError("点", lastPoint.toString() + "," + point.toString() + "," + currentPoint.toString());
                    points.add(point);
                }
                for (int i = 0; i < size; i++) {
                    addSignal(params.get(i));
                }
            }
        }
        redraw();
    }

    /**
     * For segment 1 the start point is included, and the positions cover both ends: size 3 from
     * (0,0) to (10,0) gives (0,0), (5,0) and (10,0), and size 1 gives only the start. Later
     * segments skip their start: size 2 from (10,0) to (20,0) gives (15,0) and (20,0).
     */
    private List<PointF> computePoints(int size, int currentIndex) {
        List<PointF> tempPoints = new ArrayList<>();
        PointF lastPoint = markedPoints.get(currentIndex - 1);
        PointF currentPoint = markedPoints.get(currentIndex);
        if (currentIndex == 1) {
            tempPoints.add(lastPoint);
            if (size > 1) {
                float xDiff = currentPoint.x - lastPoint.x;
                float yDiff = currentPoint.y - lastPoint.y;
                float gapX = xDiff / (size - 1);
                float gapY = yDiff / (size - 1);
                for (int i = 1; i <= size - 1; i++) {
                    PointF pos = new PointF(lastPoint.x + gapX * i, lastPoint.y + gapY * i);
                    tempPoints.add(pos);
                }
            }
        } else {
            float xDiff = currentPoint.x - lastPoint.x;
            float yDiff = currentPoint.y - lastPoint.y;
            float gapX = xDiff / size;
            float gapY = yDiff / size;
            for (int i = 1; i <= size; i++) {
                PointF pos = new PointF(lastPoint.x + gapX * i, lastPoint.y + gapY * i);
                tempPoints.add(pos);
            }
        }
        return tempPoints;
    }

    /**
     * 计算双指间距
     */
    private float fingerSpacing(MotionEvent event) {
        // ...x^2 + ...y^2 的开根号
        float x = event.getX(0) - event.getX(1);
        // Pointers 0 and 1 must both be down. The callers are ACTION_POINTER_DOWN and zoom-mode
        // moves, and ACTION_POINTER_UP leaves zoom mode before one of the pointers disappears.
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 计算双指中心点
     */
    private void fingerMidpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        // Writes into the given point instead of allocating a new one, so midPoint holds the pinch
        // centre for the whole gesture.
        point.set(x / 2, y / 2);
    }

    /**
     * 当前图片缩放倍数
     */
    private float currentScale() {
        float[] v = new float[9];
        imageMatrix.getValues(v);
        // The X scale stands for both axes, because every postScale uses the same factor for x and
        // y.
        return v[Matrix.MSCALE_X];
    }

    /**
     * 获取当前图片的矩形范围
     */
    private RectF mapRect(Matrix matrix) {
        RectF rectF = new RectF();
        rectF.set(0, 0, imageWidth, imageHeight);
        // Maps the full bitmap bounds through the matrix, which gives where the image lies in view
        // coordinates.
        matrix.mapRect(rectF);
        return rectF;
    }

    /**
     * 判断触摸点是否在图片内
     */
    private boolean isInside(float touchX, float touchY) {
        RectF rect = mapRect(imageMatrix);
        // A touch exactly on an edge counts as inside.
        return touchX >= rect.left && touchX <= rect.right && touchY >= rect.top && touchY <= rect.bottom;
    }

    /**
     * 判断当前图片是否在x轴左边界或者右边界
     */
    private boolean isLeftEdge() {
        RectF rect = mapRect(imageMatrix);
        return !(rect.left > 0 || rect.right < viewWidth);
    }

    /**
     * 判断当前图片是否在在y轴上边界或者下边界
     */
    private boolean isTopEdge() {
        RectF rect = mapRect(imageMatrix);
        return !(rect.top > 0 || rect.bottom < viewHeight);
    }

    /**
     * 图片超出边界时撤销对应方向的平移
     */
    private void constrainMatrix(float xOff, float yOff) {
        if (!isLeftEdge()) {
            imageMatrix.postTranslate(-xOff, 0);
        }
        if (!isTopEdge()) {
            imageMatrix.postTranslate(0, -yOff);
        }
        imageView.setImageMatrix(imageMatrix);
    }

}
