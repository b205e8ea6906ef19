// Stand-in for the Baidu map SDK class Text (the real SDK is not available here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A text label placed on the map.
 */
public class Text extends Overlay {
    private final String text;
    private final LatLng position;

    Text(TextOptions options) {
        super(options);
        this.text = options.text;
        this.position = options.position;
    }
}
