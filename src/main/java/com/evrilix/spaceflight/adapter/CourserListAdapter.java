/*
 * Binds a list of Course objects to rows that show a cover, title, introduction and speaker. Rows
 * are reused through a ViewHolder kept in the view tag. Each bind writes every field from the
 * current Course, and the cover is fetched by the shared ImageLoader instance.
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
import com.evrilix.spaceflight.bean.Course;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CourserListAdapter extends BaseAdapter {
    private Context mContext;
    private List<Course> datas;

    public CourserListAdapter(Context mContext, List<Course> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    @Override
    public int getCount() {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_course_layout, null);
            // Child views are found once per inflated row and kept in the holder, so recycled rows
            // skip the lookups.
            holder.img_item_courseCover = (ImageView) convertView.findViewById(R.id.img_item_courseCover);
            holder.tv_item_courseName = (TextView) convertView.findViewById(R.id.tv_item_courseName);
            holder.tv_item_coursecontent = (TextView) convertView.findViewById(R.id.tv_item_coursecontent);
            holder.tv_item_courseSpeeker = (TextView) convertView.findViewById(R.id.tv_item_courseSpeeker);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // position comes from the list view and must be within the bounds of datas.
        Course pub = datas.get(position);
        // Every field is set on each bind, so a recycled row does not keep text from the course it
        // showed before.
        if (pub != null) {
            ImageLoader.getInstance().displayImage(pub.course_img, holder.img_item_courseCover);
            holder.tv_item_courseName.setText(pub.course_title);
            holder.tv_item_coursecontent.setText(pub.course_introduction);
            holder.tv_item_courseSpeeker.setText("主讲人：" + pub.author);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView img_item_courseCover;
        TextView tv_item_courseName, tv_item_courseSpeeker, tv_item_coursecontent;
    }
}
