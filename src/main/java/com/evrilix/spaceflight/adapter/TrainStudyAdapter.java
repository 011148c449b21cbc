/*
 * Lists CurseBean entries as numbered rows showing a name and a status text derived from the bean.
 * For setAllStatus 1 the text is a progress percentage, replaced by 100% once the duration or
 * progress targets are met. For 2 it is the exam score truncated to an integer, and any other
 * value leaves it blank.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.CurseBean;

import java.util.List;

public class TrainStudyAdapter extends BaseAdapter {
	private Context context;
	private List<CurseBean> data;

	public TrainStudyAdapter(Context context, List<CurseBean> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public int getCount() {
		// data must not be null, since its size is read directly.
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_train_study_lv, null);
			viewHolder.textView1 = (TextView) convertView.findViewById(R.id.item_train_study_lv_1);
			viewHolder.textView2 = (TextView) convertView.findViewById(R.id.item_train_study_lv_2);
			viewHolder.textView3 = (TextView) convertView.findViewById(R.id.item_train_study_lv_3);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CurseBean bean = data.get(position);
		// Row numbers start at 1: position + 1 is summed before the string concatenation, so
		// position 0 shows 1, not 01.
		viewHolder.textView1.setText(position + 1 + "");
		viewHolder.textView2.setText(bean.getSetAllNames());
		
		int setAllStatus = bean.getSetAllStatus();
		double passFinish = bean.getPassFinish();
		double kechengtime = bean.getKechengtime();
		double timefinish = bean.getTimeFinish();
		double kechengjidu = bean.getKechengjidu();
		double kaoshiFenShu = bean.getKaoshifenshu();
		double passScore = bean.getPassScore();
		// Starts empty, so any other status shows nothing and a reused row drops its old text.
		String text = "";
		switch (setAllStatus) {
		case 1:
			// With passFinish 0 only the time comparison matters: kechengtime 30 against
			// timefinish 60 shows kechengjidu as a double such as 45.0%, while kechengtime 60 or
			// more shows 100%.
			if (passFinish == 0) {
				if (kechengtime < timefinish) {
					text = kechengjidu + "%";
				}else if (kechengtime >= timefinish) {
					text = "100%";
				}
			}else if (kechengtime < timefinish && kechengjidu < passFinish) {
				text = kechengjidu + "%";
			}else if (kechengtime >= timefinish || kechengjidu >= passFinish) {
				text = "100%";
			}
			break;

		case 2:
			// The int cast drops the fraction, so 89.9 shows as 89.
			text = (int)kaoshiFenShu + "";
			break;
		default:
			
			break;
		}
		
		
		viewHolder.textView3.setText(text);
		return convertView;
	}

	private class ViewHolder {
		TextView textView1;
		TextView textView2;
		TextView textView3;
	}

}
