/*
 * ListView adapter whose rows show a name and a date. Each is taken from a preferred field, or
 * from a second field when StringUtils.isEmpty reports the first as empty. Row views are recycled
 * through a ViewHolder stored as each view's tag.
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

/**
 * The short statute and news lists on the store's front page (TabStoreResActivity): a statute
 * shows its code and publishing date, a news item its title and time.
 */
public class LegalListAdapter extends BaseAdapter {
	private Context mContext;
	private List<LegalInformationBean> datas;

	public LegalListAdapter(Context context, List<LegalInformationBean> datas) {
		this.mContext = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// The list must not be null, or this throws.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_legal_list_layout, null);
			holder.tv_legal_name = (TextView) convertView.findViewById(R.id.tv_legal_name);
			holder.tv_legal_date = (TextView) convertView.findViewById(R.id.tv_legal_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LegalInformationBean bean = datas.get(position);
		// Shows statute when StringUtils.isEmpty reports it non-empty, otherwise title. For
		// example, a bean with an empty statute and the title "A" shows "A".
		holder.tv_legal_name.setText(!StringUtils.isEmpty(bean.statute) ? bean.statute : bean.title);
		// The date is chosen independently of the name: postDate when non-empty, otherwise
		// dateTime. A row may therefore pair the statute with dateTime if postDate is empty.
		holder.tv_legal_date.setText(!StringUtils.isEmpty(bean.postDate) ? bean.postDate : bean.dateTime);
		return convertView;
	}

	class ViewHolder {
		private TextView tv_legal_name;
		private TextView tv_legal_date;
	}
}
