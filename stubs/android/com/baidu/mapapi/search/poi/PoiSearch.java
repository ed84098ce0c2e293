// Stand-in for the Baidu search SDK's PoiSearch: a small place server. It searches the places in
// pois.tsv (next to this class on the classpath; columns uid, name, address, latitude, longitude,
// telephones joined by ",", tags joined by ";", shop hours) for those whose name or tags
// hold the keyword, ignoring case, within the radius of the point (haversine distance), nearest first
// when asked, 10 a page; a page with nothing on it is RESULT_NOT_FOUND. A detail search finds a place
// by uid. Answers go to the listener on the main thread, later, as from a real server.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PoiSearch {

	private static final int PAGE_CAPACITY = 10;

	private static List<String[]> places;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void searchNearby(PoiNearbySearchOption option) {
		final PoiResult result = new PoiResult();
		List<String[]> hits = new ArrayList<String[]>();
		final LatLng centre = option.location;
		String keyword = option.keyword == null ? null : option.keyword.toLowerCase(Locale.ROOT);
		for (String[] place : places()) {
			if (keyword != null && centre != null
					&& (place[1] + ";" + place[6]).toLowerCase(Locale.ROOT).contains(keyword)
					&& distance(centre, location(place)) <= option.radius) {
				hits.add(place);
			}
		}
		if (option.sortType == PoiSortType.distance_from_near_to_far) {
			Collections.sort(hits, new Comparator<String[]>() {
				@Override
				public int compare(String[] a, String[] b) {
					return Double.compare(distance(centre, location(a)), distance(centre, location(b)));
				}
			});
		}
		int from = Math.max(option.pageNum, 0) * PAGE_CAPACITY;
		if (from >= hits.size()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.allPoi = new ArrayList<PoiInfo>();
			for (String[] place : hits.subList(from, Math.min(from + PAGE_CAPACITY, hits.size()))) {
				PoiInfo info = new PoiInfo();
				info.uid = place[0];
				info.name = place[1];
				info.address = place[2];
				info.phoneNum = orNull(place[5]);
				info.location = location(place);
				result.allPoi.add(info);
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
	}

	public void searchPoiDetail(PoiDetailSearchOption option) {
		final PoiDetailResult result = new PoiDetailResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		for (String[] place : places()) {
			if (place[0].equals(option.uid)) {
				result.error = SearchResult.ERRORNO.NO_ERROR;
				result.name = place[1];
				result.address = place[2];
				result.location = location(place);
				result.telephone = orNull(place[5]);
				result.tag = orNull(place[6]);
				result.shopHours = orNull(place[7]);
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiDetailResult(result);
				}
			}
		});
	}

	/** Drops the listener and any answer not yet delivered. */
	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	private static synchronized List<String[]> places() {
		if (places == null) {
			List<String[]> read = new ArrayList<String[]>();
			InputStream in = PoiSearch.class.getResourceAsStream("pois.tsv");
			if (in == null) {
				throw new IllegalStateException("pois.tsv is not on the classpath next to PoiSearch");
			}
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.length() > 0 && !line.startsWith("#")) {
						read.add(line.split("\t", -1));
					}
				}
				reader.close();
			} catch (IOException e) {
				throw new IllegalStateException("pois.tsv cannot be read", e);
			}
			places = read;
		}
		return places;
	}

	private static LatLng location(String[] place) {
		return new LatLng(Double.parseDouble(place[3]), Double.parseDouble(place[4]));
	}

	private static String orNull(String s) {
		return s.length() == 0 ? null : s;
	}

	// Great-circle distance in metres.
	private static double distance(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
