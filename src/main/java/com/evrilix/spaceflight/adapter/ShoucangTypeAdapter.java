/*
 * Shows a row of tab names and marks one position as selected, the one held in select. setSelect
 * stores a new position and redraws the list, and each getView compares its own position with it,
 * so the visible rows follow the latest call.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrilix.spaceflight.R;

import java.util.List;

/**
 * The tab strip of "my favourites" (ShoucangActivity): one name per page, the shown page's tab
 * selected.
 */
public class ShoucangTypeAdapter extends BaseAdapter {
	private List<String> data;
	private Context context;
	/**
	 * Starts at 0, so the first tab is selected before any call; a value outside the list's range
	 * marks no row.
	 */
	private int select = 0;

	public ShoucangTypeAdapter(List<String> data, Context context) {
		this.data = data;
		this.context = context;
	}

	public void setSelect(int select) {
		this.select = select;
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shoucang_type, null);
			holder.typeTv = (TextView) convertView.findViewById(R.id.item_shoucang_type_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.typeTv.setText(data.get(position));
		// Set on every bind, true or false, so a reused row drops the selection of the tab it
		// showed before.
		holder.typeTv.setSelected(position == select);
		return convertView;
	}

	private class ViewHolder {
		TextView typeTv;
	}
}
