// Stand-in for the Baidu search SDK's PoiIndoorResult. The code starts no indoor search, so PoiSearch
// never sends this.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
