/*
 * Fills rows with a cover picture and a title for each recommended record. Covers are loaded by
 * URL through the process-wide ImageLoader. Rows are reused through a holder in the view tag, so
 * the two child views are looked up only once per inflated row.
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
import com.evrilix.spaceflight.bean.TuijianBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The recommended books and magazines under a book's detail (BookDetailActivity): cover and
 * title.
 */
public class RecommendAdapter extends BaseAdapter {
	private Context context;
	private List<TuijianBean> data;

	public RecommendAdapter(Context context, List<TuijianBean> data) {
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
		// No row to reuse: inflate one and cache its ImageView and TextView in a holder; a reused
		// row brings its holder back through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend, null);
			holder.coverImg = (ImageView) convertView.findViewById(R.id.item_recommend_img);
			holder.titleTv = (TextView) convertView.findViewById(R.id.item_recommend_title_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TuijianBean bean = data.get(position);
		// getInstance returns the shared loader, which must already be initialised with a
		// configuration before it can display anything; the image is set on every bind so a reused
		// row gets this record's cover.
		ImageLoader.getInstance().displayImage(bean.getCoverImage(), holder.coverImg);
		holder.titleTv.setText(bean.getTitle());
		return convertView;
	}

	private class ViewHolder {
		ImageView coverImg;
		TextView titleTv;
	}
}
