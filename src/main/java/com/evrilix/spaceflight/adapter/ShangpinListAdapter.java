/*
 * Lists the cart records of an order as rows: a thumbnail loaded by URL, the title, the true price
 * as plain number text and a count prefixed with "x". Rows are reused through a holder in the view
 * tag, so the four child views are found only once per inflated row.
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
import com.evrilix.spaceflight.bean.GouwucheBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The goods of an order being confirmed (QuerendingdanActivity): cover, title, price and count.
 */
public class ShangpinListAdapter extends BaseAdapter {
	private Context context;
	private List<GouwucheBean> data;

	public ShangpinListAdapter(Context context, List<GouwucheBean> data) {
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
		// A fresh row is inflated only when none is offered for reuse; its four views are cached
		// in the holder set as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shangpin, null);
			holder.coverImg = (ImageView) convertView.findViewById(R.id.item_shangpin_img);
			holder.nameTv = (TextView) convertView.findViewById(R.id.item_shangpin_name_tv);
			holder.priceTv = (TextView) convertView.findViewById(R.id.item_shangpin_price_tv);
			holder.numTv = (TextView) convertView.findViewById(R.id.item_shangpin_num_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GouwucheBean bean = data.get(position);
		ImageLoader.getInstance().displayImage(bean.getThumbImg(), holder.coverImg);
		holder.nameTv.setText(bean.getTitle());
		// String.valueOf prints the price as its type prints, with no currency sign or fixed
		// decimals; for a double of 12.0 this shows "12.0".
		holder.priceTv.setText(String.valueOf(bean.getTruePrice()));
		// The count follows an x, so a count of 3 reads "x3".
		holder.numTv.setText("x" + bean.getCount());
		return convertView;
	}

	private class ViewHolder {
		ImageView coverImg;
		TextView nameTv;
		TextView priceTv;
		TextView numTv;
	}
}
