/*
 * A grid adapter that shows each Book as a cover, a title and an author line, reusing cells
 * through a ViewHolder kept in the view tag. A book with a null author shows its title in a single
 * alternate field instead of the title-plus-author pair. Covers are loaded by ImageLoader from the
 * trimmed URL, and a cell with no URL is cleared.
 */
package com.evrilix.spaceflight.adapter;

import android.content.Context;
import android.util.Log;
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

public class BookGridAdapter extends BaseAdapter{
	
	private Context mContext;
	
	private List<Book> mList;
	
	
	public BookGridAdapter(Context context,List<Book> result){
		this.mContext = context;
		
		this.mList = result;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row.
		return mList == null ? 0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers must look books up in their own list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_book_layout, null);
			
			holder.img_bookCover = (ImageView) convertView.findViewById(R.id.img_bookCover);
			holder.tv_bookName = (TextView) convertView.findViewById(R.id.tv_bookName);
			holder.tv_bookAuthor = (TextView) convertView.findViewById(R.id.tv_bookAuthor);
			holder.tv_magazineAuthor = (TextView) convertView.findViewById(R.id.tv_magazineAuthor);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Rows are reused. An empty name leaves whatever the recycled row showed before.
		Book pub = mList.get(position);
		if(pub != null){
			String name = pub.title;
			String author = pub.author;
			String coverurl = pub.coverImage;
			
			if(!StringUtils.isEmpty(name))
			{
				holder.tv_bookName.setText(name);
				holder.tv_magazineAuthor.setText(name);
			}			
			// Only a null author switches to the single title field; an empty author still shows
			// the label with nothing after it.
			if(author==null)
			{
				holder.tv_bookAuthor.setVisibility(View.GONE);
				holder.tv_bookName.setVisibility(View.GONE);
				holder.tv_magazineAuthor.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.tv_bookAuthor.setVisibility(View.VISIBLE);
				holder.tv_bookName.setVisibility(View.VISIBLE);
				holder.tv_magazineAuthor.setVisibility(View.GONE);
				holder.tv_bookAuthor.setText("作者："+author);
			}
			Log.i("wabvvvv", "图片==="+coverurl);
			if(!StringUtils.isEmpty(coverurl))
			{
				ImageLoader.getInstance().displayImage(coverurl.trim(), holder.img_bookCover);
			}
			else
			{
				// Cancelling the pending load keeps an image requested for this view's earlier row
				// from arriving after it is cleared.
				ImageLoader.getInstance().cancelDisplayTask(holder.img_bookCover);
				holder.img_bookCover.setImageDrawable(null);
			}

		}
		
		return convertView;
	}
	
	private class ViewHolder{
		ImageView 	img_bookCover;
		TextView 	tv_bookName;
		TextView 	tv_bookAuthor;
		TextView 	tv_magazineAuthor;
	}

}
