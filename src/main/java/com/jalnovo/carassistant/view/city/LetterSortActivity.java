package com.jalnovo.carassistant.view.city;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The region picker. The regions come from res/raw/regions.txt, one "letter,province,city" a
 * line, and are listed by the city's initial letter, with a letter bar on the right to jump to a
 * letter. A tap returns the region ("province city", or the city alone where both are the same)
 * as "basic_info_str" with result code 1010010.
 */
public class LetterSortActivity extends BaseActivity {
	private ListView lv_region;
	private LinearLayout ll_index;
	/**
	 * Each entry is {letter, province, city} as read from the file, sorted by letter.
	 */
	private ArrayList<String[]> regions = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.letter_sort);
		String title = getIntent().getStringExtra("pref_str_city");
		((TextView) findViewById(R.id.tv_title)).setText(title != null ? title : "地区");
		((Button) findViewById(R.id.btn_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_region = (ListView) findViewById(R.id.lv_letter_sort);
		ll_index = (LinearLayout) findViewById(R.id.ll_letter_sort_index);
		loadRegions();
		lv_region.setAdapter(new RegionAdapter());
		lv_region.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header rows, so the position indexes regions directly.
				String[] region = regions.get(position);
				String text = region[1].equals(region[2]) ? region[2] : region[1] + " " + region[2];
				Bundle bundle = new Bundle();
				bundle.putString("basic_info_str", text);
				// The result rides on the launching intent, with this extra added.
				setResult(1010010, getIntent().putExtras(bundle));
				finish();
			}
		});
		setupIndex();
	}

	private void loadRegions() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					getResources().openRawResource(R.raw.regions), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines without exactly three fields, such as blank lines or lines with extra
				// commas, are skipped.
				String[] parts = line.trim().split(",");
				if (parts.length == 3) {
					regions.add(parts);
				}
			}
		} catch (IOException e) {
			// A read error keeps the regions read so far; the list shows those.
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The sort is stable, so regions of one letter keep the file's order.
		Collections.sort(regions, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				// Only the letters are compared, by char code, so upper and lower case sort apart.
				return a[0].compareTo(b[0]);
			}
		});
	}

	/**
	 * One entry per letter in use; a tap moves the list to that letter's first region.
	 */
	private void setupIndex() {
		for (int i = 0; i < regions.size(); i++) {
			// After the sort each letter forms one run, so only the first region of a run gets an
			// index entry.
			if (i > 0 && regions.get(i)[0].equals(regions.get(i - 1)[0])) {
				continue;
			}
			final int position = i;
			TextView tv = new TextView(this);
			tv.setText(regions.get(i)[0]);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(0xFF1E88E5);
			tv.setTextSize(12);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lv_region.setSelection(position);
				}
			});
			// Height 0 with weight 1 makes the letters share the bar's height equally.
			ll_index.addView(tv, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	private class RegionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return regions.size();
		}

		@Override
		public Object getItem(int position) {
			return regions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reused rows are set again in full below, including the letter's visibility both
			// ways, so no old state shows.
			if (view == null) {
				view = LayoutInflater.from(LetterSortActivity.this).inflate(
						R.layout.letter_sort_item, parent, false);
			}
			String[] region = regions.get(position);
			TextView tv_letter = (TextView) view.findViewById(R.id.tv_letter_sort_letter);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_letter_sort_name);
			TextView tv_province = (TextView) view.findViewById(R.id.tv_letter_sort_province);
			// The letter heads the first region of each letter.
			if (position == 0 || !region[0].equals(regions.get(position - 1)[0])) {
				tv_letter.setText(region[0]);
				tv_letter.setVisibility(View.VISIBLE);
			} else {
				tv_letter.setVisibility(View.GONE);
			}
			tv_name.setText(region[2]);
			// The province is left blank where it equals the city, as in the returned text.
			tv_province.setText(region[1].equals(region[2]) ? "" : region[1]);
			return view;
		}
	}
}
