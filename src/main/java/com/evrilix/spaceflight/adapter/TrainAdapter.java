/*
 * Lists TrainBean entries as cards with title, image, date range, intro and three counts shown in
 * red, plus a status button whose label and selected state follow the bean's apply flag. Tapping
 * the button reports the row position and the current flag to the EnterInto callback. setStatus
 * lets the owner change one row's flag and redraw the list.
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
import com.evrilix.spaceflight.bean.TrainBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TrainAdapter extends BaseAdapter {

	private Context mContext;
	private List<TrainBean> datas;
	private EnterInto enterInto;

	public TrainAdapter(Context mContext, List<TrainBean> datas,
			EnterInto enterInto) {
		super();
		this.mContext = mContext;
		this.datas = datas;
		this.enterInto = enterInto;
	}

	/**
	 * Changes the bean inside the shared list, then calls notifyDataSetChanged so getView rebinds
	 * the button label; position must be a valid index.
	 */
	public void setStatus(int position, boolean status) {
		datas.get(position).setIsapply(status);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list must not be null, since its size is read directly.
		return datas.size();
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
					R.layout.item_train, null);
			holder.titleTv = (TextView) convertView
					.findViewById(R.id.item_train_title_tv);
			holder.typeTv = (TextView) convertView
					.findViewById(R.id.item_train_type_tv);
			holder.icImg = (ImageView) convertView
					.findViewById(R.id.item_train_img);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.item_train_time_tv);
			holder.jianjieTv = (TextView) convertView
					.findViewById(R.id.item_train_jianjie_tv);
			holder.courseTv = (TextView) convertView
					.findViewById(R.id.item_train_course_tv);
			holder.examTv = (TextView) convertView
					.findViewById(R.id.item_train_exam_tv);
			holder.applyTv = (TextView) convertView
					.findViewById(R.id.item_train_apply_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TrainBean tBean = datas.get(position);
		if (tBean != null) {
			holder.titleTv.setText(tBean.getTrainName());
			// Label and selected state are both set in each branch because a reused view may carry
			// the other state.
			if (tBean.isIsapply()) {
				holder.typeTv.setText("进入培训班");
				holder.typeTv.setSelected(true);
			} else {
				holder.typeTv.setText("开始报名");
				holder.typeTv.setSelected(false);
			}
			// The position is stored on the button and read back on click, while isIsapply is read
			// from the captured bean at click time, so a later setStatus change is seen.
			holder.typeTv.setTag(position);
			holder.typeTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (enterInto != null) {
						enterInto.enterInto((Integer) v.getTag(),
								tBean.isIsapply());
					}
				}
			});
			// Loads the image asynchronously through the shared ImageLoader instance into this
			// row's ImageView.
			ImageLoader.getInstance().displayImage(tBean.getTrainImglong(),
					holder.icImg);
			holder.timeTv.setText("培训时间："
					+ tBean.getTrainBeginDateStr()
					+ "至"
					+ tBean.getTrainEndDateStr());
			// fromHtml turns the intro markup into styled text, but concatenating it with a String
			// keeps only its plain characters.
			holder.jianjieTv.setText("培训简介："
					+ Html.fromHtml(tBean.getTrainIntro()));
			// Each count is wrapped in a font tag so fromHtml colours it red; passing the
			// resulting Spanned straight to setText keeps that colour.
			holder.courseTv.setText(Html.fromHtml("在线课程：<font color='#FF0000'>"
					+ tBean.getKenchengcount() + "</font>"));
			holder.examTv.setText(Html.fromHtml("考试：<font color='#FF0000'>"
					+ tBean.getKaoshicount() + "</font>"));
			holder.applyTv.setText(Html.fromHtml("报名：<font color='#FF0000'>"
					+ tBean.getApplycount() + "</font>"));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView titleTv;
		TextView typeTv;
		ImageView icImg;
		TextView timeTv;
		TextView jianjieTv;
		TextView courseTv;
		TextView examTv;
		TextView applyTv;
	}

	/**
	 * position comes from the button tag, and isApply is the bean's flag at the moment of the tap.
	 */
	public interface EnterInto {
		void enterInto(int position, boolean isApply);
	}
}
