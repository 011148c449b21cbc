/*
 * Shows the avatar and user name carried by a BangdingBean and offers two ways to continue from
 * it. start puts the bean into the Intent under "BangdingBean", and onCreate reads it back before
 * building the screen. initView must run before setData, because setData writes into the views
 * that initView looks up. The zhuce button opens ZhuceActivity. The guanlian button hands the same
 * bean to Bangding2Activity.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.BangdingBean;
import com.evrilix.spaceflight.customview.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/** 
 * 绑定 
*/
public class Bangding1Activity extends AutoLayoutActivity implements View.OnClickListener{
	private Context mContext;
	private ImageView topBarBackImg;
	private TextView topBarTv2;
	
	private CircleImageView avatarImg;
	private TextView userNameTv;
	private Button zhuceBtn;
	private Button guanlianBtn;
	
	private BangdingBean bangdingBean;
	
	/**
	 * The extra key "BangdingBean" must match the key that onCreate checks and reads, or the
	 * screen opens with no bean.
	 */
	public static void start(Context context, BangdingBean bean) {
		Intent intent = new Intent(context, Bangding1Activity.class);
		intent.putExtra("BangdingBean", bean);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bangding1);
		
		mContext = this;
		
		// Without the extra, bangdingBean stays null, so setData leaves the views untouched and a
		// null is passed on to Bangding2Activity.
		if(getIntent().hasExtra("BangdingBean")){
			bangdingBean = (BangdingBean) getIntent().getSerializableExtra("BangdingBean");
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
		
		topBarTv2 = (TextView) findViewById(R.id.top_bar_tv2);
		topBarTv2.setText("用户绑定");
		
		avatarImg = (CircleImageView) findViewById(R.id.user_avatar);
		userNameTv = (TextView) findViewById(R.id.username_tv);
		zhuceBtn = (Button) findViewById(R.id.zhuce_btn);
		zhuceBtn.setOnClickListener(this);
		guanlianBtn = (Button) findViewById(R.id.guanlian_btn);
		guanlianBtn.setOnClickListener(this);
	}
	
	private void setData(){
		if(bangdingBean!=null){
			// The image loads asynchronously into the CircleImageView through the shared
			// ImageLoader instance, while the name is set at once.
			ImageLoader.getInstance().displayImage(bangdingBean.getAvatarUrl(), avatarImg);
			userNameTv.setText(bangdingBean.getUserName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhuce_btn:
			ZhuceActivity.start(mContext);
			break;
		case R.id.guanlian_btn:
			// The two-argument start is used here, so Bangding2Activity receives isRegister as
			// false.
			Bangding2Activity.start(mContext, bangdingBean);
			break;
		default:
			break;
		}
	}
}
