/*
 * A callback with one method that receives a single String value.
 */
package com.hl.mromrs.map;

public interface StringCallback {
    void onText(String value);
}
