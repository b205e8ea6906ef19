package com.hl.mromrs.map;

/**
 * Callback delivering two string values together in one result call.
 */
public interface StringPairListener {
    void onResult(String value1, String value2);
}
