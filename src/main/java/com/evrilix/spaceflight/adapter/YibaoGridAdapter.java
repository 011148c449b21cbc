/*
 * Fills a grid with YibaoClassBean entries, each cell showing the bean's name and a background
 * drawable chosen by that name from a fixed table of eight.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.YibaoClassBean;

import java.util.List;

public class YibaoGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<YibaoClassBean> mList;
	/**
	 * Indexed 0 to 7 by the name checks in getView, where each listed name maps to a different
	 * index.
	 */
	private int[] drawAar = { R.drawable.yb_1, R.drawable.yb_2,
			R.drawable.yb_3, R.drawable.yb_4, R.drawable.yb_5, R.drawable.yb_6,
			R.drawable.yb_7, R.drawable.yb_8 };

	public YibaoGridAdapter(Context mContext, List<YibaoClassBean> result) {
		this.mContext = mContext;
		this.mList = result;
	}

	@Override
	public int getCount() {
		// mList must not be null, since its size is read directly.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_gv_yibao, null);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.item_gv_yibao_tv);
			holder.img = (ImageView) convertView
					.findViewById(R.id.item_gv_yibao_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		YibaoClassBean bean = mList.get(position);
		// A null bean leaves the reused cell's text and background unchanged.
		if (bean != null) {
			String name = bean.getName();
			holder.nameTv.setText(name);
			// Matching is by exact text; a name not listed clears the background.
			if ("基础知识".equals(name)) {
				// For example, the first listed name takes index 5, the sixth drawable;
				// setBackgroundResource sets the view background, so any image source from the
				// layout stays.
				holder.img.setBackgroundResource(drawAar[5]);
			} else if ("医保政策".equals(name)) {
				holder.img.setBackgroundResource(drawAar[6]);
			} else if ("行业焦点".equals(name)) {
				holder.img.setBackgroundResource(drawAar[4]);
			} else if ("专家视角".equals(name)) {
				holder.img.setBackgroundResource(drawAar[7]);
			} else if ("行业研究".equals(name)) {
				holder.img.setBackgroundResource(drawAar[3]);
			} else if ("发展趋势".equals(name)) {
				holder.img.setBackgroundResource(drawAar[1]);
			} else if ("直达医保办".equals(name)) {
				holder.img.setBackgroundResource(drawAar[0]);
			} else if ("往期资料".equals(name)) {
				holder.img.setBackgroundResource(drawAar[2]);
			} else {
				holder.img.setBackgroundResource(0);
			}

		}
		return convertView;
	}

	private class ViewHolder {
		TextView nameTv;
		ImageView img;
	}
}
