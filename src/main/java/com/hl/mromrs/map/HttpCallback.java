/*
 * Receives the outcome of an OkHttp call: either the response or the IOException, each together
 * with a tag string.
 */
package com.hl.mromrs.map;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

public interface HttpCallback {
    void onSuccess(Call call, Response response, String tag);

    void onFailure(Call call, IOException e, String tag);
}
