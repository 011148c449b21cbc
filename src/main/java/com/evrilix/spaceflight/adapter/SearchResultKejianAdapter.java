/*
 * Shows courseware search hits in the same row layout as the general search results. Each row has
 * a title and an introduction rendered as HTML, a fixed courseware type label, and the creation
 * date formatted as year-month-day.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.SearchResultKejianBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SearchResultKejianAdapter  extends BaseAdapter{

	private List<SearchResultKejianBean> list;
	private Context context; 
	public SearchResultKejianAdapter(Context context,List<SearchResultKejianBean>list){
		this.list=list;
		this.context=context;
	}
	public int getCount() {
		return list!=null&&list.size()>0?list.size():0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_search_result, null);
			holder.titleTv=(TextView)convertView.findViewById(R.id.item_search_result_title);
			holder.contentTv=(TextView)convertView.findViewById(R.id.item_search_result_content);
			holder.typeTv=(TextView)convertView.findViewById(R.id.item_search_result_type);
			holder.timeTv=(TextView)convertView.findViewById(R.id.item_search_result_time);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		SearchResultKejianBean bean=list.get(position);
		if (bean!=null) {
			String title=bean.getCourse_title();
			title=title==null?"":title;
			holder.titleTv.setText(Html.fromHtml(title));
			String content=bean.getCourse_introduction();
			content=content==null?"":content;
			holder.contentTv.setText(Html.fromHtml(content));
			// This adapter holds only one kind of hit, so the type label is constant rather than
			// looked up from a code.
			String typeStr="课件";
			
			holder.typeTv.setText(Html.fromHtml("所属类型:<font color='#00FF00'>["+typeStr+"]</font>"));
			
			// A Date is built from the bean's creation value. A new formatter is created on each
			// bind, using the default locale and time zone. It prints a four-digit year, a
			// two-digit month and a two-digit day joined by hyphens.
			Date d=new Date(bean.getCreate_date());
			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
			 
			String time=format.format(d);
			
			
			time=time==null?"":time;
			holder.timeTv.setText(time);
		}
		
		return convertView;
	}

	class ViewHolder{
		TextView titleTv;
		TextView contentTv;
		TextView typeTv;
		TextView timeTv;
	}
}
