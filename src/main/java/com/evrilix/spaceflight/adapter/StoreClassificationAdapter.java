/*
 * Renders a list of parent categories as rows, each with a title and a non-scrolling grid of its
 * child categories. On every bind, getView takes the title from the first non-empty of two name
 * fields. It copies children from the first non-null of three child lists into a fresh list, then
 * gives the grid a new ClassifySonsAdapter built from that list and the isFagui value passed at
 * construction.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hor.common.StringUtils;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.GoodsClassBean;
import com.evrilix.spaceflight.bean.GoodsParentClassBean;
import com.evrilix.spaceflight.customview.GridViewNoScroll;

import java.util.ArrayList;
import java.util.List;

public class StoreClassificationAdapter extends BaseAdapter {
	private List<GoodsParentClassBean> list;
	private Context context;
	/**
	 * Passed unchanged to each child grid adapter; this class reads it for nothing else.
	 */
	private int isFagui = 0;

	public StoreClassificationAdapter(Context context,
			List<GoodsParentClassBean> list, int isFagui) {
		this.list = list;
		this.context = context;
		this.isFagui = isFagui;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView view;
		if (null == convertView) {
			view = new MyView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_classify_parent_layout, null);
			view.name = (TextView) convertView.findViewById(R.id.toptype);
			view.classify_gridView = (GridViewNoScroll) convertView
					.findViewById(R.id.classify_gridView);
			convertView.setTag(view);
		} else {
			view = (MyView) convertView.getTag();
		}
		final GoodsParentClassBean bean = list.get(position);
		// A null bean leaves the title and grid as the reused view had them.
		if (null != bean) {
			// 第一级名称
			String typeName = bean.getName();
			// 第二级名称
			ArrayList<GoodsClassBean> childList = new ArrayList<GoodsClassBean>();
			String courseTypeName = bean.getEntry_name();
			// getName wins over getEntry_name; if both are empty the title is set to empty so a
			// reused row shows no old text.
			if (!StringUtils.isEmpty(typeName)) {
				view.name.setText(typeName);
			} else if (!StringUtils.isEmpty(courseTypeName)) {
				view.name.setText(courseTypeName);
			} else {
				view.name.setText("");
			}
			// Only the first non-null source is used, even if it is empty; for example an empty
			// sons list hides a filled children list.
			if (null != bean.getSonsCategory()) {
				childList.addAll(bean.getSonsCategory());
			} else if (null != bean.getChildren()) {
				childList.addAll(bean.getChildren());
			} else if (null != bean.getChildClassList()) {
				childList.addAll(bean.getChildClassList());
			}
			// A new child adapter is built on each bind, so the grid always reflects this row's
			// bean.
			view.classify_gridView.setAdapter(new ClassifySonsAdapter(context,
					childList, isFagui));
		}

		return convertView;
	}

	private class MyView {
		GridViewNoScroll classify_gridView;
		TextView name;
	}
}
