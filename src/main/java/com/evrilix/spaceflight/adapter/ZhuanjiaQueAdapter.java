/*
 * Shows ZhuanjiaQueBean entries as question rows with a title, user name, up to three tags from
 * the bean's list, a view count and, depending on the type given at construction, a comment count.
 * Each bind first hides all three tags and then reveals as many as the list holds, so a reused row
 * never keeps extra tags.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.ZhuanjiaQueBean;
import com.evrilix.spaceflight.customview.RoundImageView;

import java.util.List;

public class ZhuanjiaQueAdapter extends BaseAdapter {

	private Context mContext;
	private List<ZhuanjiaQueBean> datas;
	/**
	 * Set from the constructor's position argument; any nonzero value shows the comment count.
	 */
	private int type = 0; // 为0时不显示评论数

	public ZhuanjiaQueAdapter(Context mContext, List<ZhuanjiaQueBean> datas,
			int position) {
		super();
		this.mContext = mContext;
		this.datas = datas;
		this.type = position;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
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
					R.layout.item_que, null);
			holder.avatarImg = (RoundImageView) convertView
					.findViewById(R.id.item_que_avatar);
			holder.userNameTv = (TextView) convertView
					.findViewById(R.id.item_que_username);
			holder.tagTv1 = (TextView) convertView
					.findViewById(R.id.item_que_tag_1);
			holder.tagTv2 = (TextView) convertView
					.findViewById(R.id.item_que_tag_2);
			holder.tagTv3 = (TextView) convertView
					.findViewById(R.id.item_que_tag_3);
			holder.titleTv = (TextView) convertView
					.findViewById(R.id.item_que_title);
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.item_que_content);
			holder.seeTv = (TextView) convertView
					.findViewById(R.id.item_que_see_num);
			holder.pinglunTv = (TextView) convertView
					.findViewById(R.id.item_que_pinglun_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ZhuanjiaQueBean tBean = datas.get(position);
		if (tBean != null) {
			// getLi() is read without a null check, so the bean must supply a list, which may be
			// empty.
			List<String> llBean = tBean.getLi();
			holder.titleTv.setText(tBean.getAskTitle());
			holder.tagTv1.setVisibility(View.GONE);
			holder.tagTv2.setVisibility(View.GONE);
			holder.tagTv3.setVisibility(View.GONE);
			// 处理标签菜单显示，最多三个，依次向下贯穿
			switch (llBean.size() > 3 ? 3 : llBean.size()) {
			// For example, five tags clamp to 3 and fill all three, two tags enter at case 2 and
			// fill the second and first, and zero matches no case so all stay hidden.
			case 3:
				holder.tagTv3.setText(llBean.get(2));
				holder.tagTv3.setVisibility(View.VISIBLE);
			case 2:
				holder.tagTv2.setText(llBean.get(1));
				holder.tagTv2.setVisibility(View.VISIBLE);
			case 1:
				holder.tagTv1.setText(llBean.get(0));
				holder.tagTv1.setVisibility(View.VISIBLE);
			}

			holder.userNameTv.setText(tBean.getUserName());
			// The count is turned into text by concatenation with its fixed label.
			holder.seeTv.setText(tBean.getClickcount() + " 浏览");
			// type is fixed for the adapter's lifetime, so every row takes the same branch and no
			// row from this adapter needs the hidden count shown again.
			if (type == 0) { // 没有评论
				holder.pinglunTv.setVisibility(View.GONE);
			} else { // 有评论
				holder.pinglunTv.setText(" • " + tBean.getAskCount() + " 评论");
			}
		}
		return convertView;
	}

	private class ViewHolder {
		RoundImageView avatarImg; // 用户头像
		TextView userNameTv;
		TextView tagTv1; // 标签菜单
		TextView tagTv2;
		TextView tagTv3;
		TextView titleTv;
		TextView contentTv;
		TextView seeTv;
		TextView pinglunTv; // 评论
	}
}
