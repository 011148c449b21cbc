/*
 * Shows subcategory entries as one text row each and opens BookAllListActivity when a row's text
 * is tapped. getView takes the row's GoodsClassBean, shows its name or else its entry_name, and
 * attaches a click listener that picks the intent extras from the bean. The isFagui value given to
 * the constructor is only passed on, as an extra, on the legal branch.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hor.common.StringUtils;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.activity.BookAllListActivity;
import com.evrilix.spaceflight.bean.GoodsClassBean;

import java.util.ArrayList;

public class ClassifySonsAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<GoodsClassBean> datas;
    /**
     * Passed through unchanged as the "isFagui" int extra; nothing else in this class reads it.
     */
    private int isFagui = 0;

    public ClassifySonsAdapter(Context mContext, ArrayList<GoodsClassBean> datas, int isFagui) {
        this.mContext = mContext;
        this.datas = datas;
        this.isFagui = isFagui;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of an exception.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_classify_content, null);
            holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // These values are copied into finals so the anonymous click listener below keeps the
        // values of the bean bound at this position.
        final GoodsClassBean bean = datas.get(position);
        if (bean != null) {
            final String name = bean.getName();
            final long cateId = bean.getId();

            final long courseId = bean.getEntry_id();
            final String courseTypeName = bean.getEntry_name();

            final int resType = bean.getResourceType();
            if (!StringUtils.isEmpty(name)) {
                holder.content_tv.setText(name);
            } else if (!StringUtils.isEmpty(courseTypeName)) {
                holder.content_tv.setText(courseTypeName);
            }
            holder.content_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, BookAllListActivity.class);
                    // The courseware branch is taken only when name is empty and entry_name is
                    // not, and it sends entry_id as cateName. Otherwise the category id is sent
                    // and cataflag follows resourceType: 1 gives book, 2 gives magazine, and 0 or
                    // 5 gives legal; any other type starts the activity with no extras. Ids are
                    // sent as text, so id 42 becomes "42".
                    if (StringUtils.isEmpty(name) && !StringUtils.isEmpty(courseTypeName)) {//课件
                        intent.putExtra("cateName", courseId + "");
                        intent.putExtra("cataflag", "courseware");
                    } else {
                        if (resType == 1) {//电子图书
                            intent.putExtra("cateName", cateId + "");
                            intent.putExtra("cataflag", "book");
                        } else if (resType == 2) {//电子杂志
                            intent.putExtra("cateName", cateId + "");
                            intent.putExtra("cataflag", "magazine");
                        } else if (resType == 0 || resType == 5) {//政策法规
                            intent.putExtra("cateName", cateId + "");
                            intent.putExtra("cataflag", "legal");
                            intent.putExtra("isFagui",isFagui);
                        }
                    }
                    if (intent != null) {
                        mContext.startActivity(intent);
                    }
                }
            });
        }

        return convertView;
    }

    class ViewHolder {
        private TextView content_tv;
    }
}
