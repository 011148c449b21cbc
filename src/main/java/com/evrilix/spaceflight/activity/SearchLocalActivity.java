/*
 * A local search screen. The user types a query, picks a category from a drop-down, and presses
 * Enter. The query then runs on a worker thread against ShenJiDataManager or CourseDataManager,
 * and mHandler takes the result back to the main thread. There it sets a book or course adapter on
 * the list and shows or hides the empty-state layout. A row tap reads from mList or courseList,
 * matching whichever adapter is showing. cateType, mList and courseList are shared between these
 * steps, and all of them are written and read on the main thread.
 */
package com.evrilix.spaceflight.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hor.common.StringUtils;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.BookListAdapter;
import com.evrilix.spaceflight.adapter.CourserListAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.Book;
import com.evrilix.spaceflight.bean.Course;
import com.evrilix.spaceflight.bean.CourseWareBean;
import com.evrilix.spaceflight.data.CourseDataManager;
import com.evrilix.spaceflight.data.ShenJiDataManager;
import com.evrilix.spaceflight.utils.LoadingDialog;
import com.evrilix.spaceflight.utils.ReadBookUtil;
import com.evrilix.spaceflight.utils.SoftInputUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for the back, category and clear clicks, the Enter key, text
 * changes, list taps and list touches. Of the three TextWatcher methods, only onTextChanged does
 * any work.
 */
public class SearchLocalActivity extends AutoLayoutActivity implements View.OnClickListener,View.OnKeyListener,TextWatcher, AdapterView.OnItemClickListener,View.OnTouchListener{

	private ListView listView_content;
	private ImageView imageView_clear;
	private RelativeLayout content_layout;
	/**
	 * These are the books behind the current BookListAdapter, so a row position indexes this list
	 * directly. Message 1 replaces the whole list.
	 */
	private ArrayList<Book> mList;
	/**
	 * These are the courseware entries behind the course rows, filtered in mHandler so that each
	 * position matches its row.
	 */
	private List<CourseWareBean> courseList;
	private EditText editText;
	
	private TextView tv_cate;
	
	private TextView tv_no_content;
	
	/**
	 * Both lists start empty, so the first Enter press can clear mList before any search has
	 * returned.
	 */
	public SearchLocalActivity(){
		mList = new ArrayList<Book>();
		courseList = new ArrayList<CourseWareBean>();
	}
	
	/**
	 * This is the category code. "1" pairs with the 图书 label, "2" with 期刊 and "3" with 课件. The
	 * default "1" matches the label that initView sets first.
	 */
	String cateType = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_local_layout);
		// initView must run after setContentView, because each findViewById call looks in that
		// layout.
		initView();
	}
	
	private void initView() {
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		RelativeLayout relative_cate = (RelativeLayout) findViewById(R.id.relative_cate);
		tv_cate = (TextView) findViewById(R.id.tv_cate);
		tv_cate.setText("图书");
		img_back.setOnClickListener(this);
		relative_cate.setOnClickListener(this);
		imageView_clear = (ImageView) findViewById(R.id.imageView_clear);
		editText = (EditText) findViewById(R.id.editText1);
		
		tv_no_content = (TextView) findViewById(R.id.tv_no_content);
		
		imageView_clear.setOnClickListener(this);
		editText.setOnKeyListener(this);
		editText.addTextChangedListener(this);
		listView_content = (ListView) findViewById(R.id.listView2);
		listView_content.setOnItemClickListener(this);
		// onTouch returns false, so this listener never blocks the list's own scrolling or
		// tapping.
		listView_content.setOnTouchListener(this);
		content_layout = (RelativeLayout) findViewById(R.id.content_layout);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imageView_clear) {
			// Clearing the text fires onTextChanged with empty text, which hides the clear icon
			// again.
			editText.getText().clear();
		} else if (id == R.id.img_back) {
			SoftInputUtils.closeSoftInput(this);
			finish();
		} else if (id == R.id.relative_cate) {
			showPopupWindow(v);
		}
	}

	@Override
	public boolean onKey(View v, int keycode, KeyEvent event) {
		// A search starts once per Enter press and not again on key-up. Returning false still lets
		// the EditText handle the key itself.
		if (KeyEvent.KEYCODE_ENTER == keycode && event.getAction() == KeyEvent.ACTION_DOWN) {
			String text = editText.getText().toString();
			// A query of only spaces trims to "", so no search starts and nothing on screen
			// changes.
			if(text!=null&&!text.trim().equals("")){
				// The old books are dropped and the current adapter is told to refresh, before the
				// new query starts.
				if(mList!=null) mList.clear();
				if(listView_content.getAdapter() instanceof BaseAdapter) ((BaseAdapter) listView_content.getAdapter()).notifyDataSetChanged();
				if(!StringUtils.isEmpty(cateType)){
					SoftInputUtils.closeSoftInput(SearchLocalActivity.this);
					// The dialog opened here is closed by mHandler when either result message
					// arrives.
					LoadingDialog.isLoading(this);
					SearchData(text,cateType);
				}else{
					Toast.makeText(this, "请选择分类", Toast.LENGTH_SHORT).show();
				}
			}
		}
		return false;
	}
	
	/**
	 * The local query runs on a worker thread. Results go back through mHandler, so the ListView
	 * is only touched on the main thread. Types "1" and "2" send their result as message 1 for
	 * mList; any other type sends it as message 2 for courseList.
	 */
	private void SearchData(final String text,final String mType){
		new Thread(){
			public void run() {
				if("1".equals(mType)||"2".equals(mType)){
					// Codes "1" and "2" call the same ShenJiDataManager method, passing the code
					// along.
					mHandler.obtainMessage(1, ShenJiDataManager.getSearchLocalContent(SearchLocalActivity.this, text, mType)).sendToTarget();
				}else{
					mHandler.obtainMessage(2, CourseDataManager.getSearchLocalContent(SearchLocalActivity.this, text)).sendToTarget();
				}
			};
		}.start();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s != null && !s.toString().trim().equals("")) {
			imageView_clear.setVisibility(View.VISIBLE);
		} else {
			imageView_clear.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position,long id) {
		
		SoftInputUtils.closeSoftInput(this);
		
		if (parentView.getId() == R.id.listView2) {
			// The list to read from is the one shown (a new cateType counts from the next search).
			// Books open in the reader, and courses open their detail page by id and title.
			if(listView_content.getAdapter() instanceof BookListAdapter){
				// mList holds the rows that BookListAdapter was built from, so the tapped position
				// picks the matching book.
				Book book = mList.get(position);
				if(book!=null){
					ReadBookUtil.read(SearchLocalActivity.this, book);
				}
			}else{
				CourseWareBean courseBean = courseList.get(position);
				if(courseBean!=null){	
					// course is never null at this point, because mHandler dropped every entry
					// whose course was null.
					CourseDetailActivity.start(this, courseBean.course.course_id, courseBean.course.course_title);
				}
			}
		}
		
	}

	
	/**
	 * Message 1 shows mList as books and message 2 shows courseList as courses, hiding
	 * content_layout. A null or empty result removes the adapter and shows content_layout.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog closes first, so it also closes when the result is empty or null.
			LoadingDialog.finishLoading();
			switch (msg.what) {
			case 1:
				// msg.obj is whatever ShenJiDataManager returned, and the null check below handles
				// a null result.
				mList = (ArrayList<Book>) msg.obj;
				if(mList!=null&&mList.size()>0){
					listView_content.setAdapter(new BookListAdapter(mList, SearchLocalActivity.this));
					content_layout.setVisibility(View.GONE);
				} else{
					listView_content.setAdapter(null);
					content_layout.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				courseList = (List<CourseWareBean>) msg.obj;
				if(courseList!=null&&courseList.size()>0){
					content_layout.setVisibility(View.GONE);
					// For example, take 3 entries where the second has a null course. Then
					// mCourseList and shownList each hold 2 items, and row 1 maps to the original
					// third entry.
					List<Course> mCourseList = new ArrayList<Course>();
					List<CourseWareBean> shownList = new ArrayList<CourseWareBean>();
					// Entries whose course is null are left out of both the adapter and
					// courseList, so rows and positions match.
					for (int i = 0; i < courseList.size(); i++) {
						Course bean = courseList.get(i).course;
						if(bean!=null){ mCourseList.add(bean); shownList.add(courseList.get(i)); }
					}
					courseList = shownList;
					if(mCourseList!=null&&mCourseList.size()>0) listView_content.setAdapter(new CourserListAdapter(SearchLocalActivity.this, mCourseList));
				} else{
					listView_content.setAdapter(null);
					content_layout.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves each touch to the ListView's normal handling.
		return false;
	}
	
	/**
	 * A new popup is inflated each time and shown below the tapped category view. Each of its
	 * three options sets cateType and the tv_cate label, then dismisses the popup. The new
	 * category takes effect only on the next Enter press; the current results stay as they are.
	 */
	private void showPopupWindow(View view) {
		
	    // 一个自定义的布局，作为显示的内容  
        View contentView = LayoutInflater.from(this).inflate(
        		R.layout.cate_popup_layout, null);
        
        // 创建一个PopuWidow对象  
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        
		TextView tv_cate_book = (TextView) contentView.findViewById(R.id.tv_cate_book);
		TextView tv_cate_maBook = (TextView) contentView.findViewById(R.id.tv_cate_maBook);
		TextView tv_cate_course = (TextView) contentView.findViewById(R.id.tv_cate_course);
		
		tv_cate_book.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Choosing this option sets the code back to the default "1", the one initView
				// shows first.
				cateType = "1";
				tv_cate.setText("图书");
				popupWindow.dismiss();
			}
		});
		
		tv_cate_maBook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// "2" goes to ShenJiDataManager with the "1" query, but its result is still shown
				// through BookListAdapter.
				cateType = "2";
				tv_cate.setText("期刊");
				popupWindow.dismiss();
			}
		});
		
		tv_cate_course.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// "3" is the one code that sends the search to CourseDataManager, with the result
				// arriving as message 2.
				cateType = "3";
				tv_cate.setText("课件");
				popupWindow.dismiss();
			}
		});

  
        popupWindow.setTouchable(true);  
  
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {  
  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
  
                // 这里如果返回true的话，touch事件将被拦截  
                // 拦截后 PopuWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss  
                return false;  
            }  
        });  
  
        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框  
        popupWindow.setBackgroundDrawable(getResources().getDrawable(  
        		R.color.white));  

        // 设置好参数之后再show  
        popupWindow.showAsDropDown(view);  
        
	}
	
}
