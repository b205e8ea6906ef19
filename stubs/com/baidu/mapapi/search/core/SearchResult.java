// Stand-in for the Baidu search SDK class SearchResult (the real SDK is not available here).
package com.baidu.mapapi.search.core;

/**
 * Base of the search results: error tells how the search went.
 */
public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        AMBIGUOUS_KEYWORD
    }

    public ERRORNO error;

    public SearchResult(ERRORNO error) {
        this.error = error;
    }
}
