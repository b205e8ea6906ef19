// Stand-in for the Baidu search SDK class PoiDetailResult (the real SDK is not available here).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Details of one POI. The stand-in never finds a POI, so it never sends one.
 */
public class PoiDetailResult extends SearchResult {
    private final String name;
    private final String address;

    PoiDetailResult(ERRORNO error, String name, String address) {
        super(error);
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
