// Stand-in for ColorPickerPreference's AlphaPatternDrawable (net.margaritov.preference.colorpicker): a
// grey and white checkerboard, as shown behind transparent colours.
package net.margaritov.preference.colorpicker;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Tiles the bounds from top-left in squares of at least one pixel, white where row plus column is
 * even, clipping edge squares.
 */
public class AlphaPatternDrawable extends Drawable {

    private final int squareSize;
    private final Paint white = new Paint();
    private final Paint gray = new Paint();

    public AlphaPatternDrawable(int squareSize) {
        this.squareSize = Math.max(1, squareSize);
        white.setColor(0xFFFFFFFF);
        gray.setColor(0xFFCBCBCB);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        for (int y = b.top, row = 0; y < b.bottom; y += squareSize, row++) {
            for (int x = b.left, col = 0; x < b.right; x += squareSize, col++) {
                canvas.drawRect(x, y, Math.min(x + squareSize, b.right), Math.min(y + squareSize, b.bottom),
                        (row + col) % 2 == 0 ? white : gray);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        white.setAlpha(alpha);
        gray.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        white.setColorFilter(colorFilter);
        gray.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
