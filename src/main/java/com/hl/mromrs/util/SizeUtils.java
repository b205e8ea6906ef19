/*
 * Static helpers that format byte counts as readable sizes and convert between dp and pixels using
 * the display density.
 */
package com.hl.mromrs.util;

import android.content.Context;

import java.text.DecimalFormat;

public class SizeUtils
{

    /**
     * 把字节转换为K，M，G
     */
    public static String formatBytes( long bytes ){
        // The ".0" pattern keeps one decimal, so 1536 bytes gives "1.5K". Thresholds are powers of
        // 1024, and values below 1024, negatives included, print as plain bytes.
        DecimalFormat decimalFormat=new DecimalFormat(".0");
        if(bytes>=1024&&bytes<1048576){
            return (decimalFormat.format(bytes*1.0/1024))+"K";
        }else if(bytes >= 1048576&&bytes<1073741824){
            return (decimalFormat.format(bytes*1.0/1048576))+"M";
        }else if(bytes >= 1073741824){
            return (decimalFormat.format(bytes*1.0/1073741824))+"G";
        }else{
            return bytes+"B";
        }
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds non-negative results, e.g. 10.3dp at density 2.0
        // gives 21.1, then 21.
        return (int)(dp * scale + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

}
