/*
 * Displays one BijiBean's title and content as plain text. start puts the bean into the Intent
 * under "bean". onCreate reads it, initView finds the views and wires the back button, and setData
 * then fills the views. If the extra is absent, the bean stays null and both text views keep
 * whatever the layout defines.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.BijiBean;

public class BijiDetailActivity extends AutoLayoutActivity {
	
	private ImageView topBarBackImg;
	private TextView topBarTv1;
	
	private TextView titleTv;
	private TextView contentTv;
	
	private BijiBean bean;
	
	public static void start(Context context, BijiBean bean) {
		Intent intent = new Intent(context, BijiDetailActivity.class);
		intent.putExtra("bean", bean);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_biji);
		
		// The key "bean" must match the key that start writes.
		if(getIntent().hasExtra("bean")){
			bean = (BijiBean) getIntent().getSerializableExtra("bean");
		}
		
		initView();
		
		setData();
	}
	
	private void initView() {
		topBarBackImg = (ImageView) findViewById(R.id.top_bar_back);
		topBarBackImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
		topBarTv1 = (TextView) findViewById(R.id.top_bar_tv1);
		topBarTv1.setText("我的笔记");
		
		titleTv = (TextView) findViewById(R.id.title_tv);
		contentTv = (TextView) findViewById(R.id.content_tv);
	}
	
	private void setData(){
		// The null check covers launches without the extra. In that case the title and content are
		// never set.
		if(bean!=null){
			titleTv.setText(bean.getObjTitle());
			contentTv.setText(bean.getContent());
		}
	}
}
