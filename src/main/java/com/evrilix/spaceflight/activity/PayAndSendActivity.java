/*
 * A screen for choosing payment and delivery methods, started for a result with a PayAndSendBean
 * and a magazine flag. On create it fetches the delivery options from the server into sendList,
 * which feeds a horizontal RecyclerView. sendPosition is the shared selection index: the item
 * click handler and the fetch callback write it, and the adapter's convert reads it to mark the
 * chosen item. Magazine orders are pinned to the last option, and other orders may pick any option
 * except the last. Confirming writes a fixed online payment and the chosen delivery into the bean
 * and returns it to the caller.
 */
package com.evrilix.spaceflight.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.PayAndSendBean;
import com.evrilix.spaceflight.bean.SendTypeBean;
import com.evrilix.spaceflight.customview.recycler.MyAdapter;
import com.evrilix.spaceflight.customview.recycler.MyItemDecoration;
import com.evrilix.spaceflight.customview.recycler.MyRecyclerView;
import com.evrilix.spaceflight.customview.recycler.MyViewHolder;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 支付方式，配送类型界面
 */
public class PayAndSendActivity extends AutoLayoutActivity implements View.OnClickListener{

	private ImageView topBarBackImg;
	private TextView topBarTv2;
	private TextView onlinePayTv;
	private MyRecyclerView mRecyclerView;
	private MyAdapter<SendTypeBean> mAdapter;//配送适配器
	
	private RelativeLayout yunfeiLayout;//运费说明
	private Button okBtn;
	
	private Context mContext;
	private AsyncHttpClient client; 
	
	/**
	 * Shared with mAdapter; getSendData appends to it and the adapter binds rows from it.
	 */
	private List<SendTypeBean> sendList = new ArrayList<SendTypeBean>();
	private PayAndSendBean bean;
	private int payPosition = 0;//支付
	private int sendPosition = 0;//配送
	
	private boolean isMagazine = false;//是否期刊
	
	/**
	 * Uses request code 1221; the answer comes back with result code 321 and the bean under
	 * "result".
	 */
	public static void start(Activity c,PayAndSendBean bean,boolean isMagazine){
		Intent i = new Intent(c, PayAndSendActivity.class);
		i.putExtra("bean", bean);
		i.putExtra("isMagazine", isMagazine);
		c.startActivityForResult(i, 1221);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_send);
		
		mContext = this;
		client = new AsyncHttpClient(mContext);
		if(getIntent().hasExtra("bean")){
			bean = (PayAndSendBean) getIntent().getSerializableExtra("bean");
			// isMagazine is only read when the bean extra exists; otherwise it stays false.
			isMagazine = getIntent().getBooleanExtra("isMagazine", false);
		}
		initView();
		getSendData();
	}
	
	private void initView() {
		topBarBackImg = (ImageView) findViewById(R.id.top_bar_back);
		topBarBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBarTv2 = (TextView) findViewById(R.id.top_bar_tv2);
		topBarTv2.setText("选择支付配送方式");
		
		onlinePayTv = (TextView) findViewById(R.id.pay_and_send_online_tv);
		// Online payment starts selected; it is the only payment choice on this screen.
		onlinePayTv.setSelected(true);
		
		mRecyclerView = (MyRecyclerView) findViewById(R.id.pay_send_recycler);
		LinearLayoutManager llm = new LinearLayoutManager(mContext);
		llm.setOrientation(LinearLayoutManager.HORIZONTAL);
		MyItemDecoration mid = new MyItemDecoration(10, 0);
		mRecyclerView.addItemDecoration(mid);
		mRecyclerView.setLayoutManager(llm);
		mAdapter = new MyAdapter<SendTypeBean>(mContext, R.layout.item_pay_send, sendList) {
			@Override
			public void convert(MyViewHolder holder, SendTypeBean bean,
					int position) {
				TextView tv = (TextView) holder.getView(R.id.item_pay_send_tv);
				// Only the row at sendPosition is marked selected; notifyDataSetChanged after a
				// change rebinds every row.
				tv.setSelected(sendPosition == position ? true : false);
				tv.setText(bean.getName());
			}
		};
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(new MyAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				// With three options, a non-magazine order may pick index 0 or 1, and index 2
				// shows a toast. For a magazine every tap shows a toast and the selection stays on
				// the last item.
				if(!isMagazine && position < sendList.size()-1){//不是期刊且不是最后一项时才能选
					sendPosition = position;
					mAdapter.notifyDataSetChanged();
				}else{
					if(isMagazine){
						AppUtils.showToast(mContext, "期刊只能选这个");
					}else{
						AppUtils.showToast(mContext, "不是期刊不能选这个");
					}
				}
			}
			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				return false;
			}
		});
		
		okBtn = (Button) findViewById(R.id.pay_send_ok_btn);
		okBtn.setOnClickListener(this);
		yunfeiLayout = (RelativeLayout) findViewById(R.id.pay_send_shuoming_layout);
		yunfeiLayout.setOnClickListener(this);
	}
	
	/**
	 * 请求配送数据
	 */
	private void getSendData() {
		String url = "http://www.shop-api.example/app/business/sendWay.do";
		
		RequestParams params = new RequestParams();
		String token = new VipUserCache(this).getUserToken();
		params.put("coAppName", "app");
		// Same session id scheme as the cashier: first "_" part of the token plus a new random
		// UUID.
		String t = token.split("_")[0];
		params.put("ssoSessionId", t);
		String uuid = UUID.randomUUID().toString();
		params.put("coSessionId", uuid);
		
		LoadingDialog.isLoading(mContext);
		// Reset before the request, so a non-magazine order starts on the first option.
		sendPosition = 0;
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				LoadingDialog.finishLoading();
				try {
					Log.i("weaddddd", String.valueOf(content));
					if(content != null){
						JSONObject obj = new JSONObject(content);
						int code = obj.optInt("code");
						if(code == 200){
							// Only code 200 is treated as success; any other code shows a failure
							// toast.
							String json = obj.getString("list");
							// fastjson turns the "list" JSON array into SendTypeBean objects,
							// which are appended to the shared list.
							sendList.addAll(JSON.parseArray(json, SendTypeBean.class));
							if(isMagazine){//如果是期刊，只能选最后一项配送
								// Pins a magazine order to the last index, e.g. three options give
								// 2. An empty reply gives -1, but confirm rejects an empty list
								// before it indexes.
								sendPosition = sendList.size() -1 ;
							}
							mAdapter.notifyDataSetChanged();
						}else{
							AppUtils.showToast(mContext, "获取失败");
						}
					}else{
						AppUtils.showToast(mContext, "返回数据为null");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
				AppUtils.showToast(mContext, "连接出错，请联系开发人员或重试");
				Log.i("ERROR", "ERROR="+content);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_and_send_online_tv:
			if(onlinePayTv.isSelected()){
				onlinePayTv.setSelected(false);
			}else{
				onlinePayTv.setSelected(true);
			}
			break;
		case R.id.pay_send_shuoming_layout://运费说明
			YunfeiActivity.start(mContext);
			break;
		case R.id.pay_send_ok_btn://确认
			// Stops sendList.get from running on an empty list when the fetch failed or returned
			// nothing.
			if(sendList.isEmpty()){//配送方式未取到，无可选
				AppUtils.showToast(mContext, "请选择配送方式");
				break;
			}
			Intent i = new Intent();
			// A bean is created when the caller passed none, so the result always carries one.
			if(bean == null){
				bean = new PayAndSendBean();
			}
			// Payment is always written as id "123" with the online-payment name; only the
			// delivery fields depend on what the user chose.
			bean.setPayId("123");
			bean.setPayName("在线支付");
			bean.setSendId(sendList.get(sendPosition).getId());
			bean.setSendName(sendList.get(sendPosition).getName());
			i.putExtra("result", bean);
			// The caller must check result code 321 and the "result" extra in onActivityResult.
			setResult(321, i);//设置回传值
			finish();
			break;
		default:
			break;
		}
	}

}
