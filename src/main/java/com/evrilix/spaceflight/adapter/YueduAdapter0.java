/*
 * Fills rows with a cover loaded by URL, a title, an author and a time for each reading record,
 * reusing rows through a tag-held holder of four views. It reads the same record type as
 * YueduAdapter and adds the cover and the author to that adapter's title and time.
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
import com.evrilix.spaceflight.bean.YueduBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The books the user has read (YueduFragment0, YueduFragment2): cover, title, author and when.
 */
public class YueduAdapter0 extends BaseAdapter {
	private List<YueduBean> data;
	private Context context;

	public YueduAdapter0(List<YueduBean> data, Context context) {
		this.data = data;
		this.context = context;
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
		// A null convertView means a new row: inflate it and look up its four child views once,
		// storing them in the holder set as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_yuedu0, null);
			holder.coverImg = (ImageView) convertView.findViewById(R.id.item_yuedu0_img);
			holder.titleTv = (TextView) convertView.findViewById(R.id.item_yuedu0_title_tv);
			holder.authorTv = (TextView) convertView.findViewById(R.id.item_yuedu0_author_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.item_yuedu0_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		YueduBean bean = data.get(position);
		// The shared ImageLoader must already be initialised; the cover is set on every bind so a
		// reused row shows this record's picture.
		ImageLoader.getInstance().displayImage(bean.getCoverImage(), holder.coverImg);
		holder.titleTv.setText(bean.getObjTitle());
		holder.authorTv.setText(bean.getAuthor());
		holder.timeTv.setText(bean.getTime());
		return convertView;
	}

	private class ViewHolder {
		ImageView coverImg;
		TextView titleTv;
		TextView authorTv;
		TextView timeTv;
	}
}
