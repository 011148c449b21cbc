/*
 * A list adapter in which each Book row shows a cover, a title, an HTML-rendered description and a
 * line with either the publisher or the publication date. On every bind each text field is either
 * set or cleared, so a reused row never keeps text from its previous book. Cells are reused
 * through a ViewHolder stored in the view tag.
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

import com.hor.common.StringUtils;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.Book;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BookListAdapter extends BaseAdapter {

    private List<Book> datas;

    private Context mContext;

    public BookListAdapter(List<Book> datas, Context context) {
        this.datas = datas;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is requested.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; callers must index their own list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_booklist_layout, null);

            holder.img_item_bookCover = (ImageView) convertView.findViewById(R.id.img_item_bookCover);
            holder.tv_item_bookName = (TextView) convertView.findViewById(R.id.tv_item_bookName);
            holder.tv_item_bookcontent = (TextView) convertView.findViewById(R.id.tv_item_bookcontent);
            holder.tv_item_bookPress = (TextView) convertView.findViewById(R.id.tv_item_bookPress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Book pub = datas.get(position);
        if (pub != null) {
            String name = pub.title;
            String coverurl = pub.coverImage;
            String des = pub.remark;
            String presser = pub.publisher;
            String pubDate = pub.pubDate;
            // Null text is replaced with an empty string rather than skipped, which is what clears
            // a reused row.
            if (name != null)
                holder.tv_item_bookName.setText(name);
            else
                holder.tv_item_bookName.setText("");
            if (des != null)
                holder.tv_item_bookcontent.setText(Html.fromHtml(des));
            else
                holder.tv_item_bookcontent.setText("");
            // The publisher wins. The date is shown only when the publisher is an empty string,
            // and if both are empty the field is cleared.
            if (presser == null) {
                holder.tv_item_bookPress.setText("");
            } else if (!StringUtils.isEmpty(presser)) {

                holder.tv_item_bookPress.setText(presser);
            } else if (!StringUtils.isEmpty(pubDate)) {
                holder.tv_item_bookPress.setText("出版日期：" + pubDate);
            } else {
                holder.tv_item_bookPress.setText("");
            }
            // With no cover the background colour is set and any image loaded earlier into a
            // reused row is cleared.
            if (coverurl != null && !coverurl.isEmpty()) {
                // The URL is trimmed only when it is passed to the loader; the emptiness test
                // above uses it untrimmed.
                ImageLoader.getInstance().displayImage(coverurl.trim(), holder.img_item_bookCover);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.img_item_bookCover);
                holder.img_item_bookCover.setImageDrawable(null);
                holder.img_item_bookCover.setBackgroundResource(R.color.color_c);

            }
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView img_item_bookCover;
        TextView tv_item_bookName;
        TextView tv_item_bookcontent;
        TextView tv_item_bookPress;

    }
}
