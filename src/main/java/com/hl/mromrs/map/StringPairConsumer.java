package com.hl.mromrs.map;

/**
 * Callback receiving two related strings as a single pair at once.
 */
public interface StringPairConsumer {
    void onPair(String first, String second);
}
