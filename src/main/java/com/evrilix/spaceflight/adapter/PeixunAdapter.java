/*
 * Binds training records to list rows and reuses rows through a holder stored as the view tag, so
 * each inflated row has its child views looked up only once. Each getView loads the picture by URL
 * through the shared ImageLoader, then sets the name, a labelled date range and a labelled
 * introduction rendered from HTML.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.PeixunBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Training announcements (PeixunActivity): picture, name, dates and introduction.
 */
public class PeixunAdapter extends BaseAdapter {
	private Context context;
	private List<PeixunBean> data;

	public PeixunAdapter(Context context, List<PeixunBean> data) {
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
		// A null convertView means there is no row to reuse, so one is inflated and its four child
		// views are cached in a holder set as the tag; otherwise the tag already holds the holder
		// made for that row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_peixun, null);
			holder.img = (ImageView) convertView.findViewById(R.id.item_peixun_img);
			holder.titleTv = (TextView) convertView.findViewById(R.id.item_peixun_title_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.item_peixun_time_tv);
			holder.jianjieTv = (TextView) convertView.findViewById(R.id.item_peixun_jianjie_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PeixunBean bean = data.get(position);
		// This runs on every bind, reused rows included, so a recycled row is given this item's
		// picture.
		ImageLoader.getInstance().displayImage(bean.getTrainImg(), holder.img);
		holder.titleTv.setText(bean.getTrainName());
		// The begin and end dates are joined with " - " after a fixed label; by string
		// concatenation a null date prints as "null".
		holder.timeTv.setText("培训时间：" + bean.getTrainBeginDateStr() + " - " + bean.getTrainEndDateStr());
		// A null introduction becomes an empty string before parsing, so the row then shows only
		// the label; concatenating the parsed Spanned calls its toString, so only the text reaches
		// the view and not the HTML styling.
		holder.jianjieTv.setText("培训简介：" + Html.fromHtml(bean.getTrainIntro() == null ? "" : bean.getTrainIntro()));
		return convertView;
	}

	private class ViewHolder {
		ImageView img;
		TextView titleTv;
		TextView timeTv;
		TextView jianjieTv;
	}
}
