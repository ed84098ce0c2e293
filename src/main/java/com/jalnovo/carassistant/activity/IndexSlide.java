/*
 * Pages come from a ViewPager whose slides are plain TextViews built in code from two parallel
 * arrays, one for text and one for background colour. A page-change listener shows the start
 * button only on the last page. Pressing the button writes the flag through SpBiz, then opens
 * LoginActivity and finishes, so Back does not return to the guide.
 */
package com.jalnovo.carassistant.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.biz.SpBiz;

/**
 * The guide of a first launch: three slides; the last one has the button that leaves the guide.
 * Leaving marks the first launch as done ("first_time" false), so WelcomeActivity skips the guide
 * from then on, and opens the login screen.
 */
public class IndexSlide extends BaseActivity {
	/**
	 * SLIDE_TEXTS and SLIDE_COLORS are read with the same index, so both arrays must have the same
	 * length; the page count comes from SLIDE_TEXTS alone.
	 */
	private static final String[] SLIDE_TEXTS = { "远程控车\n开锁、上锁、寻车、启动，一键完成",
			"车辆位置\n随时查看爱车位置、轨迹和行程", "安全提醒\n报警信息实时推送，出行更安心" };
	private static final String[] SLIDE_COLORS = { "#1E88E5", "#43A047", "#FB8C00" };
	private ViewPager vp_slide;
	private Button btn_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_slide);
		vp_slide = (ViewPager) findViewById(R.id.vp_index_slide);
		btn_start = (Button) findViewById(R.id.btn_index_slide_start);
		vp_slide.setAdapter(new SlideAdapter());
		vp_slide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three slides, position 2 shows the button and positions 0 and 1 hide it.
				// This listener is not called for the starting page, so the button's first
				// visibility comes from the layout.
				btn_start.setVisibility(position == SLIDE_TEXTS.length - 1 ? View.VISIBLE
						: View.GONE);
			}
		});
		btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SpBiz(IndexSlide.this).putBooleanInfo("first_time", false);
				startActivity(new Intent(IndexSlide.this, LoginActivity.class));
				finish();
			}
		});
	}

	private class SlideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return SLIDE_TEXTS.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key is the view itself, so pages match their keys by identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new TextView is made on every call and must be added to the container before it is
			// returned as the page's key.
			TextView slide = new TextView(IndexSlide.this);
			slide.setText(SLIDE_TEXTS[position]);
			slide.setGravity(Gravity.CENTER);
			slide.setTextSize(20);
			slide.setTextColor(Color.WHITE);
			// The line height is 1.5 times normal, with no extra pixels added.
			slide.setLineSpacing(0, 1.5f);
			slide.setBackgroundColor(Color.parseColor(SLIDE_COLORS[position]));
			container.addView(slide);
			return slide;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added, so pages the pager drops do not pile up
			// in the container.
			container.removeView((View) object);
		}
	}
}
