/*
 * Lists reading records as plain text rows of title and time, reusing rows through a holder kept
 * as the view tag.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.YueduBean;

import java.util.List;

/**
 * Reading records as a plain list, title and time (YueduFragment).
 */
public class YueduAdapter extends BaseAdapter {
	/**
	 * Kept by reference with no setter, so the list given to the constructor is the one every row
	 * is read from for the adapter's whole life.
	 */
	private List<YueduBean> data;
	private Context context;

	public YueduAdapter(List<YueduBean> data, Context context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate a row only when none is offered for reuse and cache its two TextViews; a reused
		// row returns its holder through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_yuedu, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.item_yuedu_title_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.item_yuedu_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		YueduBean bean = data.get(position);
		holder.titleTv.setText(bean.getObjTitle());
		holder.timeTv.setText(bean.getTime());
		return convertView;
	}

	private class ViewHolder {
		TextView titleTv;
		TextView timeTv;
	}
}
