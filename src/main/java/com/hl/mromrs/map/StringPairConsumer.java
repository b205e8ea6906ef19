package com.hl.mromrs.map;

/**
 * Reports a new serving cell from a cell-location change: its cell id and its area code.
 */
public interface StringPairConsumer {
    void onPair(String cellId, String areaCode);
}
