/*
 * Pages a fixed list of prebuilt views through a ViewPager and makes each page act on the ad entry
 * at the same index. Views and ad entries are paired only by position, so both lists must be in
 * the same order and the ad list must hold at least as many entries as there are views. A tap
 * looks at the entry's picture type: type 2 opens its link with whatever app handles it, and type
 * 3 opens it as video. If no app can handle the link, a toast is shown instead of letting the
 * exception escape.
 */
package com.jalnovo.carassistant.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jalnovo.carassistant.model.ADEntity;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.ToastUtil;

import java.util.ArrayList;

public class MyAdapter extends PagerAdapter {

	private ArrayList<View> views;
	private Activity activity;
	private ArrayList<ADEntity> adEntityL;

	/**
	 * A null view list is replaced by an empty one, so getCount returns 0 instead of throwing; the
	 * activity and ad list are stored as given in both branches.
	 */
	public MyAdapter(ArrayList<View> views, Activity activity,
			ArrayList<ADEntity> adEntityL) {
		if (views != null) {
			this.views = views;
			this.activity = activity;
			this.adEntityL = adEntityL;
		} else {
			this.views = new ArrayList<View>();
			this.activity = activity;
			this.adEntityL = adEntityL;
		}
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = views.get(position);
		container.addView(view);
		// The listener is set again each time the page is instantiated, replacing any earlier one,
		// and captures position to find the matching ad entry.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.d("viewPager-onClick:getCurrentItem:" + position);
				ADEntity adEntity = adEntityL.get(position);
				if (adEntity.getPictype() == 2) { // 跳转去网页
					if (!TextUtils.isEmpty(adEntity.getLinkPath())) {
						Uri uri = Uri.parse(adEntity.getLinkPath());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						try {
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							ToastUtil.showToast(activity, "没有可用的应用");
						}
					}
				} else if (adEntity.getPictype() == 1) { // 功能跳转页面-暂不处理
					if (!TextUtils.isEmpty(adEntity.getUrl())) {
					}
				} else if (adEntity.getPictype() == 3) { // 跳转播放视频
					if (!TextUtils.isEmpty(adEntity.getLinkPath())) {
						// 跳转系统播放器
						Uri uri = Uri.parse(adEntity.getLinkPath());
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "video/*");
						try {
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							ToastUtil.showToast(activity, "没有可用的应用");
						}
					}
				}
			}
		});
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes by position from the same list, so the list must not be reordered between
		// instantiateItem and destroyItem.
		container.removeView(views.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
