/*
 * Shows one title per row for a list of article records; rows are reused, and the single TextView
 * of each inflated row is cached in a holder set as its tag.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.YibaoListBean;

import java.util.List;

/**
 * Titles of a health-insurance topic's articles (YibaoActivity, YibaoSecondActivity).
 */
public class YibaoLvAdapter extends BaseAdapter {
	private Context context;
	private List<YibaoListBean> data;

	public YibaoLvAdapter(Context context, List<YibaoListBean> data) {
		this.context = context;
		this.data = data;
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
		// Ids are positions, so an item gets a new id if items before it are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_yibao, null);
			holder.textView = (TextView) convertView.findViewById(R.id.item_lv_yibao_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		YibaoListBean bean = data.get(position);
		// Only the title is bound; it replaces whatever a reused row showed before.
		holder.textView.setText(bean.getTitle());
		return convertView;
	}

	private class ViewHolder {
		TextView textView;
	}
}
