/*
 * Turns update records into rows of a labelled version and its description, reusing inflated rows
 * through a holder stored as the view tag so child lookups happen once per row.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.UpDataBean;

import java.util.List;

/**
 * The version history (UpDataActivity): a version number and what it brought.
 */
public class UpDataListAdapter extends BaseAdapter {
	private List<UpDataBean> data;
	private Context context;

	public UpDataListAdapter(List<UpDataBean> data, Context context) {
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
		// With no recycled row offered, inflate one and cache both TextViews; otherwise the stored
		// holder is reused and its views are overwritten below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_updata, null);
			holder.versionTv = (TextView) convertView.findViewById(R.id.item_updata_version_tv);
			holder.infoTv = (TextView) convertView.findViewById(R.id.item_updata_info_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UpDataBean bean = data.get(position);
		// The version follows a fixed label; for a version of 2.1 the row shows that label and
		// then "2.1".
		holder.versionTv.setText("版本：" + bean.getVersion());
		holder.infoTv.setText(bean.getUpdateinfo());
		return convertView;
	}

	private class ViewHolder {
		TextView versionTv;
		TextView infoTv;
	}
}
