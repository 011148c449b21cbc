/*
 * ListView adapter that shows each FupinListBean's title in a one-text row, recycling row views
 * through a ViewHolder kept in the view's tag.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.FupinListBean;

import java.util.List;

/**
 * Titles of a poverty-relief topic's articles (FupinActivity, FupinSecondActivity).
 */
public class FupinLvAdapter extends BaseAdapter {
	private Context context;
	private List<FupinListBean> data;

	public FupinLvAdapter(Context context, List<FupinListBean> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// The list passed in must not be null, or this throws.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated only when none is recycled. Its holder is stored as the tag so the
		// else branch can fetch the text view without another lookup.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_fupin, null);
			holder.textView = (TextView) convertView.findViewById(R.id.item_lv_yibao_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FupinListBean bean = data.get(position);
		// The title is set on every call, so a reused row shows the current item rather than the
		// earlier one.
		holder.textView.setText(bean.getTitle());
		return convertView;
	}

	private class ViewHolder {
		TextView textView;
	}
}
