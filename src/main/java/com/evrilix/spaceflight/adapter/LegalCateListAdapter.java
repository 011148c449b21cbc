/*
 * Lists legal items, each with a name line and a date line. Two shapes of bean share this row: one
 * fills statute and postDate, the other fills title and dateTime. Each line shows the first
 * non-empty value of its pair. Child views are cached in a holder kept on the row's tag.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hor.common.StringUtils;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.LegalInformationBean;

import java.util.List;

public class LegalCateListAdapter extends BaseAdapter {
	private Context mContext;
	private List<LegalInformationBean> datas;

	public LegalCateListAdapter(Context ctx, List<LegalInformationBean> list) {
		this.mContext = ctx;
		this.datas = list;
		
	}

	public int getCount() {
		// The list must not be null, because size() is called on it directly.
		return datas.size();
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
					R.layout.item_legal_cate_layout, null);
			holder.tv_legal_name = (TextView) convertView.findViewById(R.id.tv_legal_name);
			holder.tv_legal_date = (TextView) convertView.findViewById(R.id.tv_legal_date);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null entry skips all binding, so a recycled row keeps the previous item's texts.
		LegalInformationBean book = datas.get(position);
		if (book != null) {
			String name = book.statute;
			String date = book.postDate;
			
			String inforName = book.title;
			String dateTime = book.dateTime;
			
			// When both name fields are empty the text is cleared, so a recycled row does not keep
			// the previous item's name.
			if(!StringUtils.isEmpty(name)){
				holder.tv_legal_name.setText(name);
			}else{
				if(!StringUtils.isEmpty(inforName)){
					holder.tv_legal_name.setText(inforName);
				}else{
					holder.tv_legal_name.setText("");
				}
			}
			
			// Same fallback for the date; if both are empty the date is cleared.
			if(!StringUtils.isEmpty(date)){
				holder.tv_legal_date.setText(date);
			}else{
				if(!StringUtils.isEmpty(dateTime)){
					holder.tv_legal_date.setText(dateTime);
				}else{
					holder.tv_legal_date.setText("");
				}
			}
			
			
			
		}
		return convertView;
	}

	class ViewHolder {
		private TextView tv_legal_name;
		private TextView tv_legal_date;
	}
	
	
}
