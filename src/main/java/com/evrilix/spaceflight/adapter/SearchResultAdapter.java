/*
 * Shows mixed search hits. Each hit has a title and a remark rendered as HTML, a type label chosen
 * from the bean's numeric type, and a date string. Null strings become empty before they are
 * parsed or shown. Child views are cached in a holder on the row's tag.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.SearchResultBean;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter{

	private List<SearchResultBean> list;
	private Context context; 
	public SearchResultAdapter(Context context,List<SearchResultBean> list){
		this.list=list;
		this.context=context;
	}
	public int getCount() {
		// Returns zero for a null or empty list, and the list size otherwise.
		return list!=null&&list.size()>0?list.size():0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Every row reports the same id, so ids do not tell items apart.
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
		SearchResultBean bean=list.get(position);
		
		Log.i("weeeeeeeeeeeeee", String.valueOf(bean));
		
		if (bean!=null) {
			String title=bean.getTitle();
			title=title==null?"":title;
			// Title and remark pass through Html.fromHtml, so any markup in them is rendered
			// rather than shown as literal tags.
			holder.titleTv.setText(Html.fromHtml(title));
			
			
			
			String content=bean.getRemark();
			
			
			
			
			content=content==null?"":content;
			holder.contentTv.setText(Html.fromHtml(content));
			String typeStr="";
			int type=bean.getType();
			// Codes not listed, such as 4, 8 or 13, fall through to the default label for an
			// unknown type.
			switch(type){
			case 1:
				typeStr="法规";
				break;
			case 2:
				typeStr="词条";
				break;
			case 3:
				typeStr="文章";
				break;
			case 5:
				typeStr="图书";
				break;
			case 6:
				typeStr="文集";
				break;
			case 7:
				typeStr="期刊";
				break;
			case 9:
				typeStr="书屋法规";
				break;
			case 11:
				typeStr="商城图书";
				break;
			case 12:
				typeStr="商城期刊";
				break;
			case 14:
				typeStr="资讯";
				break;
				default:
					typeStr="未知类型";
					break;
			}
			
			// Only the bracketed type name sits inside the font tag, so only that part is colored
			// green after fromHtml parses it.
			holder.typeTv.setText(Html.fromHtml("所属类型:<font color='#00FF00'>["+typeStr+"]</font>"));
			String time=bean.getDateTime();
			time=time==null?"":time;
			holder.timeTv.setText(time);
		}
		
		return convertView;
	}

	private class ViewHolder{
		TextView titleTv;
		TextView contentTv;
		TextView typeTv;
		TextView timeTv;
	}
	
}
