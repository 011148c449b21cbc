/*
 * Binds question records to rows. Each row shows a title, up to three tags, the asker's name or an
 * anonymous label, a view count and, depending on the page type, a comment count. A custom font is
 * loaded from assets once in the constructor. It is applied to the text views only when a row is
 * first inflated, and recycled rows keep it. The page type set at construction decides whether the
 * comment count is hidden.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.AskDataBean;
import com.evrilix.spaceflight.bean.LabelBean;
import com.evrilix.spaceflight.bean.QueBean;
import com.evrilix.spaceflight.customview.RoundImageView;

import java.util.List;

public class QueAdapter extends BaseAdapter {
	private Context mContext;
	private List<QueBean> datas;
	private Typeface typeFace;
	/**
	 * 0 hides the comment count. Any other value shows it.
	 */
	private int pageType = 0;

	public QueAdapter(Context ctx, List<QueBean> list,int i) {
		this.mContext = ctx;
		this.datas = list;
		// Loading the font once per adapter avoids reading the asset file on every row bind.
		typeFace = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/scyahei.ttf");
		pageType=i;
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

			// Fonts are set only at inflation, because a recycled view already carries them.
			holder.userNameTv.setTypeface(typeFace);
			holder.tagTv1.setTypeface(typeFace);
			holder.tagTv2.setTypeface(typeFace);
			holder.tagTv3.setTypeface(typeFace);
			holder.titleTv.setTypeface(typeFace);
			holder.contentTv.setTypeface(typeFace);
			holder.seeTv.setTypeface(typeFace);
			holder.pinglunTv.setTypeface(typeFace);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		QueBean tBean = datas.get(position);
		if (tBean != null) {
			// The code uses the ask data and the label list without null checks, so both must be
			// present for every non-null item.
			AskDataBean adBean = tBean.getAskData();
			List<LabelBean> llBean = tBean.getListLibel();
			holder.titleTv.setText(adBean.getAskTitle());
			// All three tag views are hidden first, so a recycled row that showed more tags than
			// the current item does not keep the extras.
			holder.tagTv1.setVisibility(View.GONE);
			holder.tagTv2.setVisibility(View.GONE);
			holder.tagTv3.setVisibility(View.GONE);
			// j clamps the tag count to at most three. With 5 labels, j is 3 and all three slots
			// are filled. With 2 labels, case 2 falls into case 1, filling slots 2 and 1 while
			// slot 3 stays hidden. With 0 labels, the default branch leaves every slot hidden.
			int j = 3;
			if (llBean.size() > 3)
				j = 3;
			else
				j = llBean.size();
			// show at most three tags; cases fall through on purpose
			switch (j) {
			case 3:
				holder.tagTv3.setText(llBean.get(2).getLabelName());
				holder.tagTv3.setVisibility(View.VISIBLE);
				
			case 2:
				holder.tagTv2.setText(llBean.get(1).getLabelName());
				holder.tagTv2.setVisibility(View.VISIBLE);
			case 1:
				holder.tagTv1.setText(llBean.get(0).getLabelName());
				holder.tagTv1.setVisibility(View.VISIBLE);
				break;
			default:
				break;

			}
			String nameState = adBean.getName_state();
			// The anonymous label is the default. Only a non-null state other than "0" shows the
			// user's name.
			holder.userNameTv.setText("匿名");
			if (nameState != null) {
				if (nameState.equals("0")) {
					holder.userNameTv.setText("匿名");
				} else {
					holder.userNameTv.setText(adBean.getUser_name());
				}
			}
			// Concatenation with the empty string turns the click count into text, so 7 is shown
			// as "7 浏览".
			holder.seeTv.setText("" + adBean.getClickcount() + " 浏览");
			// pageType is fixed for the adapter's lifetime, so a row hidden here never needs to be
			// made visible again, and the other branch only sets text.
			if(pageType==0){
				holder.pinglunTv.setVisibility(View.GONE);
			}else{
				holder.pinglunTv.setText(" • " + adBean.getAskCount() + " 评论");
			}
		}
		return convertView;
	}

	private class ViewHolder {
		RoundImageView avatarImg;
		TextView userNameTv;
		TextView tagTv1;
		TextView tagTv2;
		TextView tagTv3;
		TextView titleTv;
		TextView contentTv;
		TextView seeTv;
		TextView pinglunTv;
	}

}
