package com.hl.mromrs.map;

import c.ae;

import java.io.IOException;

/**
 * Both outcomes receive the call object and the same tag argument.
 */
public interface HttpCallback {
    void onSuccess(c.e call, ae response, String tag);

    void onFailure(c.e call, IOException e, String tag);
}
