/*
 * Binds a list of ShoucangBookBean items to rows of one layout that holds two alternative
 * sub-layouts, and picks between them per row by the bean's object type. getView inflates or
 * reuses a row and looks its views up once into a ViewHolder kept as the view tag. It then
 * switches which sub-layout and author field are visible, fills the visible ones, and wires the
 * cancel button to the CancelClick callback with the row position. The list and callback are the
 * ones passed to the constructor, assigned as given.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.ShoucangBookBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShoucangBookAdapter extends BaseAdapter {

	private Context mContext;
	private List<ShoucangBookBean> datas;
	private CancelClick click;

	public ShoucangBookAdapter(List<ShoucangBookBean> datas, Context mContext,
			CancelClick click) {
		super();
		this.datas = datas;
		this.mContext = mContext;
		this.click = click;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows instead of throwing.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; row data is only read inside getView, straight from the
		// list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The bean is read before the reuse check so its type can drive both switches below; a
		// position past the list end throws here.
		final ShoucangBookBean bean = datas.get(position);
		final int type = bean.getObjType();
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_shoucangbook, null);

			holder.layout1 = (RelativeLayout) convertView
					.findViewById(R.id.sc_book_layout_1);
			// 书籍页面
			holder.bookCoverImg = (ImageView) convertView
					.findViewById(R.id.scbook_img);
			holder.titleTv1 = (TextView) convertView
					.findViewById(R.id.scbook_title_tv);

			holder.layout2 = (LinearLayout) convertView
					.findViewById(R.id.sc_book_layout_2);
			holder.titleTv2 = (TextView) convertView
					.findViewById(R.id.sc_title_tv);
			holder.authorTv1 = (TextView) convertView
					.findViewById(R.id.scbook_author_tv_1);
			// 共同元素
			holder.authorTv = (TextView) convertView
					.findViewById(R.id.scbook_author_tv);
			holder.cancelBtn = (TextView) convertView
					.findViewById(R.id.cancel_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 复用的条目可能属于另一种类型，每次都要重新设置可见性
		switch (type) {
		case 1:
			holder.layout1.setVisibility(View.VISIBLE);
			holder.layout2.setVisibility(View.GONE);
			holder.authorTv.setVisibility(View.VISIBLE);
			holder.authorTv1.setVisibility(View.GONE);
			break;

		default:
			holder.layout1.setVisibility(View.GONE);
			holder.layout2.setVisibility(View.VISIBLE);
			holder.authorTv1.setVisibility(View.VISIBLE);
			holder.authorTv.setVisibility(View.GONE);
			break;
		}
		// Fills only the views made visible above: type 1 gets the title, the cover image via the
		// shared ImageLoader and the author, while any other type gets the title and the time
		// string in authorTv1.
		switch (type) {
		case 1:
			holder.titleTv1.setText(bean.getObjTitle());
			ImageLoader.getInstance().displayImage(bean.getCoverImage(),
					holder.bookCoverImg);
			holder.authorTv.setText(bean.getAuthor());
			break;

		default:

			holder.titleTv2.setText(bean.getObjTitle());
			holder.authorTv1.setText(bean.getTime());
			break;
		}
		// A new listener is set on every bind so the captured position matches the row now shown,
		// replacing the listener a reused view carried.
		holder.cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				click.cancel(v, position);
			}
		});
		return convertView;
	}

	/**
	 * Holds the views of both sub-layouts so one recycled row can switch type without new lookups.
	 */
	private class ViewHolder {

		RelativeLayout layout1; // 书籍图片呈现布局
		ImageView bookCoverImg;
		TextView titleTv1;

		LinearLayout layout2; // 其他信息布局
		TextView titleTv2;
		TextView authorTv1;

		// 共同元素
		TextView authorTv;
		TextView cancelBtn;
	}

	/**
	 * Owner's hook for the cancel button; position is the adapter index at bind time.
	 */
	public interface CancelClick {
		void cancel(View v, int position);
	}
}
