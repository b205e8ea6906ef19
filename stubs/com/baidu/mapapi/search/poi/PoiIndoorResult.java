// Stand-in for the Baidu search SDK class PoiIndoorResult (the real SDK is not available here).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Result of an indoor POI search. The stand-in never sends one.
 */
public class PoiIndoorResult extends SearchResult {

    PoiIndoorResult(ERRORNO error) {
        super(error);
    }
}
