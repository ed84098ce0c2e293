// Stand-in for the Baidu search SDK's PoiDetailSearchResult. PoiSearch answers a detail search with a
// PoiDetailResult, the one the code reads, so it never sends this.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailSearchResult extends SearchResult {
}
