/*
 * ListView adapter for a course's chapters. Every row shows the same cover URL given to the
 * constructor, plus the chapter's name and a downloaded marker. Row views are recycled through a
 * ViewHolder kept in each view's tag. The list is held by reference, so later changes to it appear
 * once the list view is told the data changed.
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
import com.evrilix.spaceflight.bean.Chapters;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The chapters of a course (CourseDetailActivity): each row shows the course's cover, the
 * chapter's name and whether it is downloaded.
 */
public class ChapterAdapter extends BaseAdapter {
	private Context context;
	private List<Chapters> data;
	/**
	 * One cover image URL shared by all rows.
	 */
	private String coverUrl;

	public ChapterAdapter(Context context, List<Chapters> data, String coverUrl) {
		this.context = context;
		this.data = data;
		this.coverUrl = coverUrl;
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
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view and its holder are created together, and the holder is set as the tag, so the
		// else branch can rely on the tag of a recycled view.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so layout attributes on the row layout's root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chapter, null);
			holder.coverImg = (ImageView) convertView.findViewById(R.id.item_chapter_img);
			holder.nameTv = (TextView) convertView.findViewById(R.id.item_chapter_name_tv);
			holder.stateTv = (TextView) convertView.findViewById(R.id.item_chapter_state_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Chapters chapter = data.get(position);
		// Called for every row, including recycled ones. The same URL is requested each time, and
		// the image loader fetches or reuses it.
		ImageLoader.getInstance().displayImage(coverUrl, holder.coverImg);
		// Both text fields are written on every call, with the state set to "" unless the state is
		// 1. This way a recycled row never keeps the previous chapter's name or marker.
		holder.nameTv.setText(chapter.getChapter_name());
		// State 1 is a finished download, as for courses.
		holder.stateTv.setText(chapter.getState() == 1 ? "已下载" : "");
		return convertView;
	}

	private class ViewHolder {
		ImageView coverImg;
		TextView nameTv;
		TextView stateTv;
	}
}
