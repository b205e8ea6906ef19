package com.hl.mromrs.map;

/**
 * Reports a new serving cell from the cell-info list: its cell id and area code (null for LTE).
 */
public interface StringPairListener {
    void onResult(String cellId, String areaCode);
}
