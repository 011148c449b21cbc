/*
 * Renders single tags in a grid. Each tag's text view has a selected state, and a marker image
 * reflects the bean's select flag. When a global clickable switch is on, tapping a tag flips the
 * selected state and the marker on the views, then reports the tag's position to the listener. The
 * bean's flag is not written here. A later rebind shows whatever the bean holds, so keeping view
 * and data in agreement is left to the listener.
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
import com.evrilix.spaceflight.bean.AllTagsChildBean;
import com.evrilix.spaceflight.constant.Constants;

import java.util.List;

public class GuanzhuTagsChildAdapter extends BaseAdapter {
	private Context mContext;
	private List<AllTagsChildBean> datas;
	private TagsChildClick click;

	public GuanzhuTagsChildAdapter(Context ctx, List<AllTagsChildBean> list,
			TagsChildClick listener) {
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_guanzhu_tags_child, null);
			holder.tagTv = (TextView) convertView.findViewById(R.id.tag_tv);
			holder.tagImg = (ImageView) convertView.findViewById(R.id.tag_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A final copy lets the click listener reach the views of this row.
		final ViewHolder clickHolder = holder;
		AllTagsChildBean bean = datas.get(position);
		if (bean != null) {
			holder.tagTv.setText(bean.getTagName());
			// The marker follows the same flag. INVISIBLE hides it but keeps its layout space, so
			// the tag text does not shift when it is toggled.
			holder.tagTv.setSelected(bean.isSelect());
			if (bean.isSelect()) {
				holder.tagImg.setVisibility(View.VISIBLE);// 可见
			} else {
				holder.tagImg.setVisibility(View.INVISIBLE);// 不可见
			}
			holder.tagTv.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// When the shared switch is off, taps are ignored entirely: no toggle and no
					// callback.
					if (Constants.CLICKABLE) {
						// The toggle is driven by the view's current state, not the bean. A
						// selected tag becomes unselected with its marker hidden, and an
						// unselected tag becomes selected with its marker shown.
						boolean b = clickHolder.tagTv.isSelected();
						clickHolder.tagTv.setSelected(!b);
						if (b) {
							clickHolder.tagImg.setVisibility(View.INVISIBLE); // 不可见
						} else {
							clickHolder.tagImg.setVisibility(View.VISIBLE); // 可见
						}
						GuanzhuTagsChildAdapter.this.click.click(v, position);
					}
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tagTv;
		ImageView tagImg;

	}

	public interface TagsChildClick {
		public void click(View v, int position);
	}
}
