/*
 * Shows notes as rows of the item's title and the note content. setData swaps the list and
 * redraws, and every other method reads whichever list was set last.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.BijiBean;

import java.util.List;

/**
 * The user's notes in "my reading" (YueduFragment1, YueduFragment2): the book's title and the
 * note.
 */
public class YueduAdapter1 extends BaseAdapter {
	private List<BijiBean> data;
	private Context context;

	public YueduAdapter1(List<BijiBean> data, Context context) {
		this.data = data;
		this.context = context;
	}

	public void setData(List<BijiBean> data) {
		// Expects a non-null list, because getCount calls size on it at the next redraw.
		this.data = data;
		notifyDataSetChanged();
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
		// Inflate only when no row is offered for reuse, caching both TextViews in the holder
		// stored as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_yuedu1, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.item_yuedu1_title_tv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.item_yuedu1_content_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BijiBean bean = data.get(position);
		holder.titleTv.setText(bean.getObjTitle());
		holder.contentTv.setText(bean.getContent());
		return convertView;
	}

	private class ViewHolder {
		TextView titleTv;
		TextView contentTv;
	}
}
