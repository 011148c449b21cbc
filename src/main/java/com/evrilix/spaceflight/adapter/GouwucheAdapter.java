/*
 * Backs a shopping-cart list in which each row shows a product's cover, title, price and count, a
 * selection marker, and plus and minus buttons. Every tap goes to the OnClick callback with the
 * row position and a flag, and the adapter itself changes no bean. setEdit switches the marker
 * from buy-selection to delete-selection and disables the count buttons.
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
import com.evrilix.spaceflight.bean.GouwucheBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GouwucheAdapter extends BaseAdapter {

    private List<GouwucheBean> datas;
    private Context mContext;

    /**
     * In edit mode the marker shows isDel instead of isBuy, and both count buttons are disabled.
     */
    private boolean isEdit = false;
    public interface OnClick{

        /**
         * flag is 0 for the marker, 1 for plus and -1 for minus.
         */
        void click(View v, int pos, int flag);
    }
    private OnClick myOnClick;

    public GouwucheAdapter(List<GouwucheBean> datas, Context mContext, OnClick myOnClick) {
        this.datas = datas;
        this.mContext = mContext;
        this.myOnClick = myOnClick;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        // Refreshes at once so every visible row redraws in the new mode.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gouwuche, null);
            holder.img = (ImageView) convertView.findViewById(R.id.item_gwc_img);

            holder.coverImg = (ImageView) convertView.findViewById(R.id.item_gwc_cover_img);
            holder.bookNameTv = (TextView) convertView.findViewById(R.id.item_gwc_name);
            holder.bookTypeTv = (TextView) convertView.findViewById(R.id.item_gwc_type);
            holder.bookPriceTv = (TextView) convertView.findViewById(R.id.item_gwc_price);

            holder.jiaBtn = (ImageView) convertView.findViewById(R.id.item_gwc_jia);

            holder.bookNumTv = (TextView) convertView.findViewById(R.id.item_gwc_num);

            holder.jianBtn = (ImageView) convertView.findViewById(R.id.item_gwc_jian);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GouwucheBean bean = datas.get(position);
        holder.bookNameTv.setText(bean.getTitle());
        holder.bookTypeTv.setText("系列：");
        holder.bookPriceTv.setText(String.valueOf(bean.getTruePrice()));
        ImageLoader.getInstance().displayImage(bean.getThumbImg(), holder.coverImg);

        holder.bookNumTv.setText(String.valueOf(bean.getCount()));

        // The marker's selected state shows the flag that matches the mode. The adapter clears
        // neither flag, so switching modes keeps both selections.
        if (isEdit){
            holder.img.setSelected(bean.isDel());
        } else {

            holder.img.setSelected(bean.isBuy());
        }


        // Listeners are set again on every bind, so a recycled row reports its current position
        // and not the one it was created for.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myOnClick.click(v, position, 0);
            }
        });


        holder.jiaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myOnClick.click(v, position, 1);
            }
        });
        holder.jianBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                myOnClick.click(v, position, -1);

            }
        });


        // The button states are set after the listeners because setOnClickListener makes a view
        // clickable again; in this order the flags below win. With count 1, minus is disabled and
        // unselected, and with count 3 it is enabled. Outside edit mode, plus is always enabled.
        int count = bean.getCount();

        holder.jiaBtn.setClickable(true);
        holder.jiaBtn.setSelected(true);
        holder.jianBtn.setClickable(count > 1);
        holder.jianBtn.setSelected(count > 1);

        if (isEdit){
            holder.jiaBtn.setClickable(false);
            holder.jiaBtn.setSelected(false);
            holder.jianBtn.setClickable(false);
            holder.jianBtn.setSelected(false);
        }
        return convertView;
    }

    private class ViewHolder{

        ImageView img;
        ImageView coverImg;
        TextView bookNameTv;
        TextView bookPriceTv;
        TextView bookTypeTv;

        ImageView jiaBtn;

        TextView bookNumTv;

        ImageView jianBtn;
    }
}
