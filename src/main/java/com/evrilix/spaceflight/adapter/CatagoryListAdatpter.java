/*
 * A list adapter for categories: each row shows an icon picked by the bean's type and the bean's
 * name. Types 0 to 7 map to fixed drawables, and types 4 and 7 share the same icon. Cells are
 * reused through a ViewHolder stored in the view tag, and getItem returns the bean itself.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hor.common.StringUtils;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.CatagroyBean;

import java.util.ArrayList;

public class CatagoryListAdatpter extends BaseAdapter {

    private ArrayList<CatagroyBean> datas;
    private Context mContext;

    public CatagoryListAdatpter(ArrayList<CatagroyBean> datas, Context mContext) {
        super();
        this.datas = datas;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // There is no null check, so the list passed in must be non-null.
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike the book adapters, this returns the bean, so callers can read it by position.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_catagroy_layout, null);
            viewHolder.img_cata_icon = (ImageView) convertView.findViewById(R.id.img_cata_icon);
            viewHolder.item_cata_name = (TextView) convertView.findViewById(R.id.item_cata_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CatagroyBean cataBean = datas.get(position);
        if (cataBean != null) {

            int type = cataBean.getType();
            String name = cataBean.getName();

            // Each type from 0 to 7 selects one drawable, and types 4 and 7 both select the info
            // icon.
            switch (type) {
                case 0:
                    viewHolder.img_cata_icon.setImageResource(R.drawable.cata_book_icon);
                    break;
                case 1:
                    viewHolder.img_cata_icon.setImageResource(R.drawable.cata_magazine_icon);
                    break;
                case 2:
                    viewHolder.img_cata_icon.setImageResource(R.drawable.cata_legal_icon);
                    break;
                case 3:
                    viewHolder.img_cata_icon.setImageResource(R.drawable.cata_course_icon);
                    break;
                case 4:
                    viewHolder.img_cata_icon.setImageResource(R.drawable.cata_infor_icon);
                    break;
                case 5:
                    viewHolder.img_cata_icon.setImageResource(R.drawable.cata_booklist_icon);
                    break;
                case 6:
                    viewHolder.img_cata_icon.setImageResource(R.drawable.cata_case_icon);
                    break;
                case 7:
                    viewHolder.img_cata_icon.setImageResource(R.drawable.cata_infor_icon);
                    break;

                // Any other type leaves the icon untouched, so a reused row keeps the icon of the
                // category it showed before.
                default:
                    break;
            }

            // An empty name likewise leaves the previous row's text in place.
            if (!StringUtils.isEmpty(name)) {
                viewHolder.item_cata_name.setText(name);
            }
        }

        return convertView;
    }

    class ViewHolder {
        private ImageView img_cata_icon;

        private TextView item_cata_name;
    }
}
