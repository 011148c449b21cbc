/*
 * Shows a grid of category tiles, each with the bean's name and an icon chosen by that name.
 * getView reuses cells through a ViewHolder in the view tag and maps each of eight known names to
 * one drawable in drawAar by index.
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
import com.evrilix.spaceflight.bean.FupinClassBean;

import java.util.List;

public class FupinGridAdapter extends BaseAdapter {

    private Context mContext;
    private List<FupinClassBean> mList;
    /**
     * Icons follow the order of the name checks in getView: index 0 goes with the first name
     * tested and index 7 with the last. Reordering this array changes which tile gets which icon.
     */
    private int[] drawAar = {R.drawable.fupin_1236, R.drawable.fupin_1237, R.drawable.fupin_1238, R.drawable.fupin_1239
            , R.drawable.fupin_1240, R.drawable.fupin_1241, R.drawable.fupin_1242, R.drawable.fupin_1243};

    public FupinGridAdapter(Context mContext, List<FupinClassBean> result) {
        this.mContext = mContext;
        // The caller's list is stored as is, so changes to it appear after notifyDataSetChanged.
        this.mList = result;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflated once per new cell; recycled cells get their views from the tag.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gv_fupin, null);
            holder.nameTv = (TextView) convertView.findViewById(R.id.item_gv_yibao_tv);
            holder.img = (ImageView) convertView.findViewById(R.id.item_gv_yibao_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FupinClassBean bean = mList.get(position);
        if (bean != null){
            String name = bean.getName();
            // The name is set even when it is null, so each bind overwrites text left by a
            // recycled cell.
            holder.nameTv.setText(name);

            // Only exact matches set an icon. A null name matches nothing, because the literal is
            // on the left of equals. Any other name clears the background.
            if ("基础知识".equals(name)){
                holder.img.setBackgroundResource(drawAar[0]);
            } else if ("政策法规".equals(name)){
                holder.img.setBackgroundResource(drawAar[1]);
            } else if ("文件汇编".equals(name)){
                holder.img.setBackgroundResource(drawAar[2]);
            } else if ("公开数据".equals(name)){
                holder.img.setBackgroundResource(drawAar[3]);
            } else if ("培训视频".equals(name)){
                holder.img.setBackgroundResource(drawAar[4]);
            } else if ("案例方法".equals(name)){
                holder.img.setBackgroundResource(drawAar[5]);
            } else if ("报告公告".equals(name)){
                holder.img.setBackgroundResource(drawAar[6]);
            } else if ("文档模板".equals(name)){
                holder.img.setBackgroundResource(drawAar[7]);
            } else {
                holder.img.setBackgroundResource(0);
            }

        }
        return convertView;
    }

    private class ViewHolder{
        ImageView img;
        TextView nameTv;
    }
}
