// Stand-in for ColorPickerPreference (net.margaritov.preference.colorpicker): a Preference holding a colour.
// showDialog opens a small picker dialog, a grid of colour swatches with the current colour first; a tapped
// swatch becomes the value and goes to the OnPreferenceChangeListener as an Integer. onColorChanged sets
// the colour (without telling the listener), convertToRGB gives "#RRGGBB".
package net.margaritov.preference.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.widget.GridLayout;

public class ColorPickerPreference extends Preference {

    private static final int[] SWATCHES = {
            Color.RED, 0xFFFF9800, Color.YELLOW, Color.GREEN, 0xFF008000, Color.CYAN,
            Color.BLUE, 0xFF800080, Color.MAGENTA, Color.WHITE, Color.GRAY, Color.BLACK
    };

    private int value = Color.BLACK;
    private Dialog dialog;

    public ColorPickerPreference(Context context) {
        super(context);
    }

    public int getValue() {
        return value;
    }

    /** Sets the current colour; the change listener is not called. */
    public void onColorChanged(int color) {
        this.value = color;
    }

    /** The colour as "#RRGGBB" (alpha dropped). */
    public static String convertToRGB(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /** Shows the picker dialog; state is not restored. */
    public void showDialog(Bundle state) {
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (48 * density);
        int margin = (int) (4 * density);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        int[] colors = new int[SWATCHES.length + 1];
        colors[0] = value;
        System.arraycopy(SWATCHES, 0, colors, 1, SWATCHES.length);
        for (final int color : colors) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(lp);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callChangeListener(Integer.valueOf(color))) {
                        value = color;
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            grid.addView(swatch);
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(getTitle())
                .setView(grid)
                .create();
        dialog.show();
    }
}
