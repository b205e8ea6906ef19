// Stand-in for the Baidu search SDK class CityInfo (the real SDK is not available here).
package com.baidu.mapapi.search.core;

/**
 * A city suggested where a keyword was found.
 */
public class CityInfo {
    public String city;
}
