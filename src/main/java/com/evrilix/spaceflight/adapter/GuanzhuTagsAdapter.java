/*
 * Shows tag categories as rows, each a title over a non-scrolling grid of that category's tags.
 * Each bind builds a fresh child adapter over the category's tag list. It also wraps the child's
 * per-tag callback, so the outer listener receives both the row position and the tag's position
 * within that row.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.AllTagsBean;
import com.evrilix.spaceflight.bean.AllTagsChildBean;
import com.evrilix.spaceflight.customview.GridViewNoScroll;

import java.util.List;

public class GuanzhuTagsAdapter extends BaseAdapter {
	private Context mContext;
	private List<AllTagsBean> datas;
	/**
	 * Holds only the tag list of the most recently bound row, because every getView call
	 * overwrites it.
	 */
	private List<AllTagsChildBean> data;
	private TagsClick click;
	

	public GuanzhuTagsAdapter(Context ctx, List<AllTagsBean> list,TagsClick listener) {
		this.mContext = ctx;
		this.datas = list;
		this.click = listener;
	}

	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * For a null category bean, the recycled row keeps its previous title and grid adapter.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_guanzhu_tags, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.gridView = (GridViewNoScroll) convertView.findViewById(R.id.tags_gv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AllTagsBean bean = datas.get(position);
		if (bean != null) {
			data = bean.getTags();
			holder.titleTv.setText(bean.getName());
			
			// Building a new child adapter on each bind keeps the grid in step with the category
			// now shown in the recycled row. The final position captured here identifies that
			// category in the forwarded click.
			holder.gridView.setAdapter(new GuanzhuTagsChildAdapter(mContext, data,new GuanzhuTagsChildAdapter.TagsChildClick() {
				
				@Override
				public void click(View v, int childPosition) {
					GuanzhuTagsAdapter.this.click.click(v, position, childPosition);
				}
			}));
		}
			
		return convertView;
	}

	private class ViewHolder {
		TextView titleTv;
		GridViewNoScroll gridView;
	}
	
	
	/**
	 * Receives the category's index in the list and the tag's index inside that category's grid.
	 */
	public interface TagsClick{
		public void click(View v, int position, int childPosition);
	}
}
