/*
 * Shows a list of Shouhuodizhibean records, one row each, with a name-and-phone line, a joined
 * address line, and a marker that appears only for the entry flagged as default. Each row also has
 * edit and delete areas, and both report to one OnImageViewClick callback with the row position,
 * told apart by the isDelete flag. Rows reuse views through a ViewHolder stored as the view tag.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.Shouhuodizhibean;

import java.util.List;

public class ShouhuoDizhiAdapter extends BaseAdapter {

	private Context mContext;
	private List<Shouhuodizhibean> datas;

	private OnImageViewClick click;

	public ShouhuoDizhiAdapter(Context mContext, List<Shouhuodizhibean> datas,
			OnImageViewClick click) {
		this.mContext = mContext;
		this.datas = datas;
		this.click = click;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_edit_dizhi, null);
			holder.userNameAndPhoneTv = (TextView) convertView
					.findViewById(R.id.edit_dizhi_user_phone_tv);
			holder.addressTv = (TextView) convertView
					.findViewById(R.id.edit_dizhi_address_tv);
			holder.morenTv = (TextView) convertView
					.findViewById(R.id.edit_dizhi_moren_tv);
			holder.editLayout = (LinearLayout) convertView
					.findViewById(R.id.item_edit_dizhi_edit_layout);
			holder.delLayout = (LinearLayout) convertView
					.findViewById(R.id.item_edit_dizhi_del_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For a null entry nothing below runs, so the reused view keeps its previous text and
		// listeners.
		Shouhuodizhibean tBean = datas.get(position);
		if (tBean != null) {
			// Only getIsDefault() == 1 counts as default; both branches set the selected state and
			// marker, because a reused view may hold the other state.
			if (tBean.getIsDefault() == 1) {
				holder.userNameAndPhoneTv.setSelected(true);
				holder.morenTv.setVisibility(View.VISIBLE);
			} else {
				holder.userNameAndPhoneTv.setSelected(false);
				holder.morenTv.setVisibility(View.GONE);
			}
			// Name and phone are joined by one space, while the address pieces run together with
			// no separator; a null piece would appear as the text null.
			holder.userNameAndPhoneTv.setText(tBean.getName() + " "
					+ tBean.getCellphon());
			holder.addressTv.setText(tBean.getProvince() + tBean.getCity()
					+ tBean.getArea() + tBean.getAddress());
			// Listeners are recreated per bind so they capture the current position; a null
			// callback makes taps do nothing.
			holder.editLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (click != null)
						click.onClick(v, position, false);
				}
			});
			holder.delLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (click != null)
						click.onClick(v, position, true);
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		TextView userNameAndPhoneTv;
		TextView addressTv;
		TextView morenTv;

		LinearLayout editLayout;
		LinearLayout delLayout;
	}

	/**
	 * isDelete is false when the edit area is tapped and true for the delete area.
	 */
	public interface OnImageViewClick {
		void onClick(View view, int position, boolean isDelete);
	}

}
