/*
 * Shows each course as a row with a name and a labelled study time, reusing rows through a holder
 * kept as the view tag.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.CurseBean;

import java.util.List;

/**
 * The compulsory and the optional courses of a training class (TrainClassDetialActivity): the
 * course's name and its study time.
 */
public class TrainListAdapter extends BaseAdapter {
	private Context context;
	private List<CurseBean> data;

	public TrainListAdapter(Context context, List<CurseBean> data) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only an empty convertView leads to inflating; otherwise the holder stored earlier gives
		// back both TextViews.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_train_lv, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.item_train_lv_name_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.item_train_lv_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CurseBean bean = data.get(position);
		// Prefers getNormName and falls back to getSetAllNames only when it is null, so an empty
		// but non-null name still wins and leaves the title blank.
		holder.nameTv.setText(bean.getNormName() != null ? bean.getNormName() : bean.getSetAllNames());
		// The hours value follows a fixed label by string concatenation; a null value prints as
		// "null".
		holder.timeTv.setText("学时：" + bean.getKechengtime());
		return convertView;
	}

	private class ViewHolder {
		TextView nameTv;
		TextView timeTv;
	}
}
