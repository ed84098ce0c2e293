// Stand-in for the Baidu search SDK's SuggestionSearch. The code creates and destroys one but never
// asks it anything.
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void destroy() {
	}
}
