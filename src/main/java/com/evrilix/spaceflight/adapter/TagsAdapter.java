/*
 * Shows label names in rows and reflects each label's own selected flag, so the selection lives in
 * the label records, not in the adapter. Rows are reused through a holder stored as the view tag.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.LabelBean;

import java.util.List;

/**
 * Question labels to pick from (TagsActivity) or picked (SubmitQueActivity); a picked label
 * shows selected.
 */
public class TagsAdapter extends BaseAdapter {
	private Context context;
	private List<LabelBean> data;

	public TagsAdapter(Context context, List<LabelBean> data) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_tag, null);
			holder.tagTv = (TextView) convertView.findViewById(R.id.item_tag_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LabelBean bean = data.get(position);
		holder.tagTv.setText(bean.getLabelName());
		// The flag is set on every bind, false as well as true, so a reused row drops the state of
		// the label it showed before; a changed flag shows once the list is redrawn.
		holder.tagTv.setSelected(bean.isSelected());
		return convertView;
	}

	private class ViewHolder {
		TextView tagTv;
	}
}
