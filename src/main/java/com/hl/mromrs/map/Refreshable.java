/*
 * A callback with one method that takes no arguments and returns nothing.
 */
package com.hl.mromrs.map;

public interface Refreshable {
    void onRefresh();
}
