/*
 * Lists the user's cars in a popup, drawing each row from a layout and view ids given at
 * construction and reusing rows through a MenuItem stored as the view tag. The last row is treated
 * as an add entry: it shows the add icon, hides the normal icon and is never selected, so the
 * caller's list is expected to end with that extra item. Other rows are marked selected when their
 * car id matches the current car from CarInfoBiz. Each row's background selector is picked by
 * position, giving separate top, middle and bottom backgrounds.
 */
package com.jalnovo.carassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.biz.CarInfoBiz;
import com.jalnovo.carassistant.model.CarInfo;
import com.jalnovo.carassistant.utils.ImageOptionsUtils;
import com.jalnovo.carassistant.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PopupAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<CarInfo> mData;
	private int mLayout;
	private int mImageId;
	private int mTextId;
	private Context context;

	public PopupAdapter(Context context, ArrayList<CarInfo> data, int layout,
			int imageId, int textId) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		mLayout = layout;
		mImageId = imageId;
		mTextId = textId;
		this.context = context;
	}

	/**
	 * Swaps in the caller's list itself, not a copy, and asks the list view to redraw.
	 */
	public void changeData(ArrayList<CarInfo> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItem vi = null;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayout, null);
			vi = new MenuItem();
			convertView.setTag(vi);
		} else {
			vi = (MenuItem) convertView.getTag();
		}
		CarInfo carInfo = mData.get(position);

		// Views are looked up again on every call, even for reused rows, so the holder only saves
		// creating a new MenuItem.
		vi.image = (ImageView) convertView.findViewById(mImageId);
		vi.item_add = (ImageView) convertView.findViewById(R.id.item_add);
		vi.text = (TextView) convertView.findViewById(mTextId);
		vi.ll_item_image = (LinearLayout) convertView
				.findViewById(R.id.ll_item_image);
		vi.item_image = (ImageView) convertView.findViewById(R.id.item_image);

		// With a single item, position 0 takes the top background even though it is also the last
		// row, which then shows the add icon.
		if (position == 0) {
			vi.ll_item_image.setBackgroundResource(R.drawable.bg_car_top_selector);
		} else if (position == mData.size() - 1) {
			vi.ll_item_image.setBackgroundResource(R.drawable.bg_car_bottom_selector);
		} else {
			vi.ll_item_image.setBackgroundResource(R.drawable.bg_car_mid_selector);
		}
		
		vi.text.setText(mData.get(position).getCarNumber());

		if (!StringUtil.isNull(carInfo.getModelImg())) {
			ImageLoader.getInstance().displayImage(
					carInfo.getModelImg(),
					vi.item_image,
					ImageOptionsUtils.getOptions(R.drawable.car_default_sign,
							true, true));
		} else {
			vi.item_image.setImageResource(R.drawable.car_default_sign);
		}
		if (position == mData.size() - 1) {
			vi.image.setVisibility(View.GONE);
			vi.item_add.setVisibility(View.VISIBLE);
			vi.ll_item_image.setSelected(false);
		} else {
			// Requires a current car to be set; the current car is loaded once per drawn row.
			if (carInfo.getCarId().equals(
					CarInfoBiz.getInstance().getCurrentCarInfo().getCarId())) {
				vi.ll_item_image.setSelected(true);
			} else {
				vi.ll_item_image.setSelected(false);
			}
			vi.item_add.setVisibility(View.GONE);
			vi.image.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
