/*
 * Binds a list of followed-user records to list rows. Each row shows an avatar, a name, a time, a
 * score, counts of posts, fans and follows, and a cancel button. A row's child views are looked up
 * once at inflation and cached in a holder stored as the view's tag, so recycled rows skip those
 * lookups. A press on the cancel button goes to the caller's listener with the row position, and
 * the caller handles removing the item and refreshing the list.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.GuanzhuRenBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GuanzhuRenAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference. A null list makes the adapter report zero rows.
	 */
	private List<GuanzhuRenBean> datas;
	private CancelClick click;

	public GuanzhuRenAdapter(Context ctx, List<GuanzhuRenBean> list,
			CancelClick listener) {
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
	 * Rebinds every holder field from the bean at this position. When the bean is null, nothing is
	 * rebound and a recycled row keeps the previous item's content.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_guanzhu_ren, null);
			holder.avatarImg = (ImageView) convertView
					.findViewById(R.id.avatar_img);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.user_name_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.jifenTv = (TextView) convertView.findViewById(R.id.jifen_tv);
			holder.cancelBtn = (Button) convertView
					.findViewById(R.id.cancel_btn);
			holder.yuanchuangNumTv = (TextView) convertView
					.findViewById(R.id.yuanchuang_num_tv);
			holder.fensiNumTv = (TextView) convertView
					.findViewById(R.id.fensi_num_tv);
			holder.guanzhuNumTv = (TextView) convertView
					.findViewById(R.id.guanzhu_num_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GuanzhuRenBean bean = datas.get(position);
		if (bean != null) {
			// The avatar is loaded through the shared ImageLoader instance straight into the
			// cached image view.
			ImageLoader.getInstance().displayImage(bean.getAvatar(),
					holder.avatarImg);
			holder.nameTv.setText(bean.getName());
			holder.timeTv.setText(bean.getCreated());
			holder.jifenTv.setText("积分:" + bean.getScore());

			// The counts get unit suffixes by string concatenation, so a count of 12 posts is
			// shown as "12篇".
			holder.yuanchuangNumTv.setText(bean.getPosts() + "篇");
			holder.fensiNumTv.setText(bean.getFans() + "人");
			holder.guanzhuNumTv.setText(bean.getFollows() + "人");

			// A new listener is attached on every bind, so the captured position always matches
			// the item the recycled view is now showing.
			holder.cancelBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The listener is optional. With null, pressing the button does nothing.
					if (GuanzhuRenAdapter.this.click != null) {
						GuanzhuRenAdapter.this.click.cancel(v, position);
					}
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView avatarImg;
		TextView nameTv;
		TextView timeTv;
		TextView jifenTv;
		Button cancelBtn;
		TextView yuanchuangNumTv;
		TextView fensiNumTv;
		TextView guanzhuNumTv;
	}

	/**
	 * Receives the pressed button and the row's index into the adapter's list.
	 */
	public interface CancelClick {
		public void cancel(View v, int position);
	}
}
