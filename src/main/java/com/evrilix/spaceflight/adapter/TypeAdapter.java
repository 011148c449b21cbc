/*
 * Shows the names of a list of region records, one per row, and lets the caller swap the whole
 * list with setDate, which redraws the view. getCount, getItem and getView all read the current
 * list, so after a swap every position refers to the new list.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.CityBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The region picker of the address editor (EditShouhuodizhiActivity): provinces, then the cities
 * of one, then its areas; setDate swaps the list shown.
 */
public class TypeAdapter extends BaseAdapter {
	private Context context;
	private List<CityBean> data;

	public TypeAdapter(Context context, List<CityBean> data) {
		this.context = context;
		this.data = data;
	}

	public void setDate(List<CityBean> data) {
		// A null list is replaced by a new empty one, so getCount returns 0; the constructor does
		// no such check, so the list given there must be non-null.
		this.data = data == null ? new ArrayList<CityBean>() : data;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_floor_pop, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.item_floor_pop_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the record's name is bound, replacing whatever a reused row showed.
		holder.nameTv.setText(data.get(position).getName());
		return convertView;
	}

	private class ViewHolder {
		TextView nameTv;
	}
}
