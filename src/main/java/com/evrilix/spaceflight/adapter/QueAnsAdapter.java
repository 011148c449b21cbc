/*
 * Binds answer records to rows showing the answerer's name, the start time and the content, all as
 * plain text. A new row is inflated only when the list offers none to reuse, and its three
 * TextViews are kept in a holder stored as the view's tag.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.QueAnsBean;

import java.util.List;

/**
 * The answers on a question's detail page (QuestionDetailActivity): who, when, and the answer.
 */
public class QueAnsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference, so later changes the caller makes to this list are what getCount and
	 * getView read.
	 */
	private List<QueAnsBean> data;

	public QueAnsAdapter(Context context, List<QueAnsBean> data) {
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
		// With no view to reuse, the row is inflated and its children are found once; reused rows
		// take them back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_que_detail, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.item_que_detail_name_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.item_que_detail_time_tv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.item_que_detail_content_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		QueAnsBean bean = data.get(position);
		holder.nameTv.setText(bean.getUserName());
		holder.timeTv.setText(bean.getStartTime());
		holder.contentTv.setText(bean.getContent());
		return convertView;
	}

	private class ViewHolder {
		TextView nameTv;
		TextView timeTv;
		TextView contentTv;
	}
}
