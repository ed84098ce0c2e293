/*
 * Shows reminder entries in a list, inflating one remind_item row per entry and caching its six
 * text views in a ViewHolder kept as the row tag. getView copies the terminal, reminder type, car
 * number, creation time, content and department name of the entry at that position into those
 * views. changeData replaces the backing list and asks the list to redraw, and a null list is
 * shown as empty.
 */
package com.jalnovo.carassistant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.model.RemindBean;

import java.util.List;

public class RemindAdapter extends BaseAdapter {
	private Context context;
	private List<RemindBean.Data> list;
	private LayoutInflater inflater;

	public RemindAdapter(Context context, List<RemindBean.Data> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void changeData(List<RemindBean.Data> data) {
		list = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be created before any data arrives.
		if (list != null) {
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.remind_item, null);
			holder = new ViewHolder();
			holder.imei = (TextView) view.findViewById(R.id.imei);
			holder.createTime = (TextView) view.findViewById(R.id.createtime);
			holder.address = (TextView) view.findViewById(R.id.address);
			holder.carnum = (TextView) view.findViewById(R.id.carnum);
			holder.alarm_name = (TextView) view.findViewById(R.id.alarm_type);
			holder.depname = (TextView) view.findViewById(R.id.depname);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		RemindBean.Data data = list.get(position);
		// A null entry leaves a reused row showing the values it held before.
		if (data != null) {
			if (!TextUtils.isEmpty(data.getTerminal())) {
				holder.imei.setText(data.getTerminal());
			} else {
				// Empty fields are cleared explicitly because the row may be recycled from another
				// entry.
				holder.imei.setText("");
			}
			 if (!TextUtils.isEmpty(data.getRemindtype())) {
				 holder.alarm_name.setText(data.getRemindtype());
			 } else {
				 holder.alarm_name.setText("");
			 }
			 
			 if (!TextUtils.isEmpty(data.getCarnumber())) {
				 holder.carnum.setText(data.getCarnumber());
			 } else {
				 holder.carnum.setText("");
			 }

			if (!TextUtils.isEmpty(data.getCreatetime())) {
				holder.createTime.setText(data.getCreatetime());
			} else {
				holder.createTime.setText(data.getCreatetime());
			}

			if (!TextUtils.isEmpty(data.getRemindcontent())) {
				holder.address.setText(data.getRemindcontent());
			} else {
				holder.address.setText(data.getRemindcontent());
			}

			// The department line is hidden rather than blanked when empty, so rows without one
			// take up no space for it.
			if (!TextUtils.isEmpty(data.getDeptname())) {
				holder.depname.setVisibility(View.VISIBLE);
				holder.depname.setText("机构:"+data.getDeptname());
			} else {
				holder.depname.setVisibility(View.GONE);
			}
		}
		return view;
	}

	class ViewHolder {
		private TextView imei;
		private TextView createTime;
		private TextView address;
		private TextView carnum;
		private TextView alarm_name;
		private TextView depname;
	}

}
