/*
 * A grid adapter for choosing books on a management screen: each cell shows a cover, a title and a
 * checkbox. Tapping the cover flips the checkbox and book.isSeleted, then sends the handler a
 * Message whose what is 1 for a deselect or 2 for a select and whose obj is the book id. Sizes and
 * LayoutParams are worked out once in the constructor from screen-scaled base values and reused by
 * every cell. A cover comes from its local file if one decodes, otherwise from its URL through
 * ImageLoader.
 */
package com.evrilix.spaceflight.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hor.common.HttpManager;
import com.hor.common.ScreenAdapter;
import com.hor.common.StringUtils;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.Book;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.data.ShenJiDataManager;
import com.evrilix.spaceflight.framework.MyApplication;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BookManagerAdapter extends BaseAdapter {
	private List<Book> books;
	private Activity mContext;
	private MyApplication myapp;
	private int width;//图片的宽
	private int height;//图片的高
	private int fontSize;//字号大小
	private Handler mHandler;//接收选中的item消息
	private RelativeLayout.LayoutParams iconParams;
	private RelativeLayout.LayoutParams checkParams;
	private RelativeLayout.LayoutParams params;
	

	public BookManagerAdapter(Activity context, List<Book> List,Handler handler) {
		this.mHandler = handler;
		this.mContext = context;
		this.books = List;
		this.myapp = (MyApplication) context.getApplicationContext();
		// The base sizes 168 and 224 are scaled through calcWidth; the results are used only as
		// the decode size for local cover files.
		this.width = ScreenAdapter.calcWidth(168);
		this.height = ScreenAdapter.calcWidth(224);
		
		// Each LayoutParams object is built once and set on the same view in every cell, so one
		// instance is shared by all rows.
		this.iconParams = AppUtils.calculateParams(168, 224);
		this.checkParams = AppUtils.calculateParams(44, 44);
		this.params = AppUtils.calculateParams(70, 70);
		// Puts the checkbox above the title and lines it up with the right edge of the cover.
		this.checkParams.addRule(RelativeLayout.ABOVE,R.id.center_book_name);
		this.checkParams.addRule(RelativeLayout.ALIGN_RIGHT,R.id.book_icon);
		this.fontSize = ScreenAdapter.calcWidth(25);
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder=null;

		if(convertView==null){
			holder=new ViewHolder();
			
			convertView=LayoutInflater.from(mContext).inflate(R.layout.managergridlayout, null);
			holder.book_icon=(ImageView)convertView.findViewById(R.id.book_icon);
			holder.center_book_name=(TextView)convertView.findViewById(R.id.center_book_name);
			holder.center_book_progress=(TextView)convertView.findViewById(R.id.center_book_progress);
			holder.book_probation=(ImageView)convertView.findViewById(R.id.book_probation);

			holder.book_icon.setLayoutParams(iconParams);
			holder.book_probation.setLayoutParams(params);
			// fontSize is applied in raw pixels.
			holder.center_book_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			holder.center_book_progress.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The checkbox is looked up on every call instead of being kept in the ViewHolder, and its
		// shared params and visibility are set again each time.
		final CheckBox bookm_check = (CheckBox)convertView.findViewById(R.id.bookm_check);
		bookm_check.setLayoutParams(checkParams);
		bookm_check.setVisibility(View.VISIBLE);
		
		final Book book =books.get(position);
		if(book != null){
			String mName = book.title;
			String mCover = book.iconPath;
			final String mCoverurl = book.coverImage;
			final boolean isSeleted = book.isSeleted;
			
			// An empty title leaves whatever text a reused cell showed before.
			if(!StringUtils.isEmpty(mName)){
				holder.center_book_name.setText(mName);
			}
			
			if(!StringUtils.isEmpty(mCover)){
				try {
					Bitmap bitmap = ImageUtils.getBitmap(mCover, width, height);
					if(bitmap != null){
						holder.book_icon.setImageBitmap(bitmap);
					}else{
						holder.book_icon.setImageResource(R.color.img_bg);
						if(!StringUtils.isEmpty(mCoverurl)){
							ImageLoader.getInstance().displayImage(mCoverurl, holder.book_icon);
							// This runs only when a local path was recorded but did not decode;
							// iconPath is overwritten before the download, and the record is
							// updated only on a non-empty result.
							new Thread(){
								@Override
								public void run() {
									String localPath = Constants.localbookbasepath+"/"+book.bookid+".png";
									book.iconPath = localPath;
									String resource = HttpManager.downLoadResource(mCoverurl, localPath);
									if(!StringUtils.isEmpty(resource)){
										ShenJiDataManager.UpdatePublicationCover(mContext, book);
									}
								}
							}.start();
						}
					}
				} catch (Exception e) {
					holder.book_icon.setImageResource(R.color.img_bg);
				}
			}else{
				if(!StringUtils.isEmpty(mCoverurl)){
					holder.book_icon.setImageResource(R.color.img_bg);
					// With no local path, the URL is shown with the application's display options
					// and no local copy is saved.
					ImageLoader.getInstance().displayImage(mCoverurl, holder.book_icon,myapp.options);					
				}else{
					holder.book_icon.setImageResource(R.color.img_bg);
				}
			}
			
			// The checkbox follows book.isSeleted, so a recycled cell shows the right state.
			if(isSeleted){
				bookm_check.setChecked(true);
			}else{
				bookm_check.setChecked(false);
			}

			holder.book_icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The book is read again at click time, using the position captured when the
					// cell was bound.
					Book book = books.get(position);
					if(bookm_check.isChecked()){
						bookm_check.setChecked(false);
						book.isSeleted = false;
						
						//发送未选中的消息
						Message msg = new Message();
						// The handler given to the constructor must be non-null, because a message
						// is sent on every tap.
						msg.what = 1;
						msg.obj = book.bookid;
						mHandler.sendMessage(msg);
					}else{
						bookm_check.setChecked(true);
						book.isSeleted = true;
						
						//发送选中的消息
						Message msg = new Message();
						msg.what = 2;
						msg.obj = book.bookid;
						mHandler.sendMessage(msg);
					}
				}
			});
		}
		return convertView;
	}
	
	private class ViewHolder{
		private ImageView book_icon;
		private ImageView book_probation;
		private TextView center_book_name;
		private TextView center_book_progress;	
	}
}
