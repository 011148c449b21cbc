/*
 * Fills a grid of course cards from a list of Course objects, one card per entry. getView reuses
 * cells through a ViewHolder stored as the view tag. It writes the title, the creating unit and
 * the speaker with fixed Chinese prefixes, and it loads the cover through the shared ImageLoader
 * instance.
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
import com.evrilix.spaceflight.bean.Course;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CourseWareGridAdapter extends BaseAdapter {

    private Context mContext;
    private List<Course> datas;

    public CourseWareGridAdapter(Context mContext, List<Course> datas) {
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
        // A new cell is inflated and its child views are looked up once; later binds read them
        // from the tag and skip the findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_courseware_layout, null);
            holder.img_courseCover = (ImageView) convertView.findViewById(R.id.img_courseCover);
            holder.tv_courseName = (TextView) convertView.findViewById(R.id.tv_courseName);
            holder.tv_createCom = (TextView) convertView.findViewById(R.id.tv_createCom);
            holder.tv_courseAuthor = (TextView) convertView.findViewById(R.id.tv_courseAuthor);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Course pub = datas.get(position);

        if (pub != null) {
            String name = pub.course_title;
            String createCom = pub.create_unit;
            String author = pub.author;
            String coverurl = pub.course_img;

            if (!StringUtils.isEmpty(name)) {
                holder.tv_courseName.setText(name);
            }
            if (!StringUtils.isEmpty(createCom)) {
                // The prefix is prepended to the raw value, so a unit "X" shows as "创建单位：X".
                holder.tv_createCom.setText("创建单位：" + createCom);
            }
            if (!StringUtils.isEmpty(author)) {
                holder.tv_courseAuthor.setText("主讲人：" + author);
            }
            if (!StringUtils.isEmpty(coverurl)) {
                // The URL is trimmed before loading, so whitespace around it in the data does not
                // change the request.
                ImageLoader.getInstance().displayImage(coverurl.trim(), holder.img_courseCover);
            } else {
                // With no cover URL, any pending load for this reused ImageView is cancelled
                // before the image is cleared, so a late load for the cell's previous course
                // cannot put that course's image back.
                ImageLoader.getInstance().cancelDisplayTask(holder.img_courseCover);
                holder.img_courseCover.setImageDrawable(null);
            }
        }
        return convertView;
    }

    class ViewHolder {
        private ImageView img_courseCover;
        private TextView tv_courseName, tv_createCom, tv_courseAuthor;
    }
}
