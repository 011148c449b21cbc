/*
 * Shows a fixed invoice-sample screen: onCreate loads its layout, sets the title and makes the
 * back icon close the activity. The screen takes no input data.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;

public class FapiaoYangzhangActivity extends AutoLayoutActivity {

	private ImageView topBarBackImg;
	private TextView topBarTv2;
	
	/**
	 * Needs only a Context; no extras are passed, because the sample content comes from the
	 * layout.
	 */
	public static void start(Context ctx){
		Intent intent = new Intent(ctx,FapiaoYangzhangActivity.class);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yangzhang);
		initView();
	}

	private void initView() {
		topBarBackImg = (ImageView)findViewById(R.id.top_bar_back);
		topBarBackImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		topBarTv2 = (TextView)findViewById(R.id.top_bar_tv2);
		topBarTv2.setText("发票样张");
		
	}
	
	
	
}
