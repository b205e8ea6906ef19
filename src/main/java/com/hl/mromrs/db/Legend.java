/*
 * LitePal entity holding one signal legend as six threshold strings and six colour ints in
 * numbered columns. Values come in through either constructor, as arrays or as lists. They go out
 * through the numbered getters or as fresh six-element arrays from getValues and getColors.
 * Callers can change those arrays without touching the entity. The no-argument constructor is what
 * LitePal uses to build rows from queries.
 */
package com.hl.mromrs.db;

import org.litepal.crud.LitePalSupport;

import java.util.List;

/**
 * Thresholds and colours of one signal legend ("rsrp", "sinr" or "rxlev"), one row per type.
 * Band i starts at value i and is drawn in colour i.
 */
public class Legend extends LitePalSupport {
    /**
     * Matched against AppConstants.indicatorNames when the application seeds default legends.
     */
    private String type;
    private String value1;
    private String value2;
    private String value3;
    private String value4;
    private String value5;
    private String value6;
    private int color1;
    private int color2;
    private int color3;
    private int color4;
    private int color5;
    private int color6;

    public Legend() {
    }

    /**
     * values and colors hold six entries each.
     */
    public Legend(String type, String[] values, int[] colors) {
        // Copies entries 0 to 5 by index: a shorter array throws ArrayIndexOutOfBoundsException,
        // and entries past the sixth are ignored.
        this.type = type;
        value1 = values[0];
        value2 = values[1];
        value3 = values[2];
        value4 = values[3];
        value5 = values[4];
        value6 = values[5];
        color1 = colors[0];
        color2 = colors[1];
        color3 = colors[2];
        color4 = colors[3];
        color5 = colors[4];
        color6 = colors[5];
    }

    public Legend(String type, List<String> values, List<Integer> colors) {
        // Goes through the array constructor. A values list shorter than six fails there. A colors
        // list shorter than six throws IndexOutOfBoundsException from get. Each Integer is
        // unboxed, so a null colour entry throws NullPointerException.
        this(type, values.toArray(new String[0]), new int[]{colors.get(0), colors.get(1),
                colors.get(2), colors.get(3), colors.get(4), colors.get(5)});
    }

    public String getValue1() {
        return value1;
    }

    public String getValue2() {
        return value2;
    }

    public String getValue3() {
        return value3;
    }

    public String getValue4() {
        return value4;
    }

    public String getValue5() {
        return value5;
    }

    public String getValue6() {
        return value6;
    }

    public int getColor1() {
        return color1;
    }

    public int getColor2() {
        return color2;
    }

    public int getColor3() {
        return color3;
    }

    public int getColor4() {
        return color4;
    }

    public int getColor5() {
        return color5;
    }

    public int getColor6() {
        return color6;
    }

    /**
     * Builds a new array on every call, in band order 1 to 6.
     */
    public String[] getValues() {
        return new String[]{value1, value2, value3, value4, value5, value6};
    }

    public int[] getColors() {
        return new int[]{color1, color2, color3, color4, color5, color6};
    }

    @Override
    public String toString() {
        // Values then colours in band order, the colours as hex ARGB.
        return type + ":" + value1 + "," + value2 + "," + value3 + "," + value4 + "," + value5 + ","
                + value6 + " 颜色:" + Integer.toHexString(color1) + "," + Integer.toHexString(color2) + ","
                + Integer.toHexString(color3) + "," + Integer.toHexString(color4) + ","
                + Integer.toHexString(color5) + "," + Integer.toHexString(color6);
    }
}
