/*
 * Edits or creates a delivery address: the form is filled from a passed-in address when there is
 * one, and province, city and district are picked in turn from one bottom popup. Each popup level
 * loads its list from the server using the id chosen at the level above. On save, the fields are
 * checked in order and sent to the add or update endpoint, chosen by whether an address was passed
 * in. A success code sends a local "ADDRESS" broadcast and closes the screen. The m-prefixed
 * fields hold the current form state shared by the popup, setData and postData.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.TypeAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.CityBean;
import com.evrilix.spaceflight.bean.Shouhuodizhibean;
import com.evrilix.spaceflight.customview.rebound.MyToggleButton;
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

public class EditShouhuodizhiActivity extends AutoLayoutActivity {

	private Context mContext;
	private AsyncHttpClient client;
	private ImageView topBarBackImg;
	private TextView topBarTv2;
	
	private Shouhuodizhibean bean;
	private EditText nameEt,phoneEt,addressEt,postNumEt;
	private TextView pcaTv;
	private MyToggleButton mtb;
	private Button saveBtn;
	

	/**
	 * Kept as a boolean here and turned into "1" or "0" only when the request is built.
	 */
	private boolean mIsDefault = false;//是否为默认地址。 0为 否，1为 是
	private String mName = "";
	private String mPhone ="";
	private String mProvince ="";
	private String mProvinecId = "";
	private String mCity = "";
	private String mCityId = "";
	private String mArea = "";
	private String mAreaId = "";
	private String mAddress = "";
	private String mPostNum ="";
	
	/**
	 * The address travels as a Serializable extra. Passing null leaves the extra null, so onCreate
	 * sees no bean and the screen works in add mode.
	 */
	public static void start(Context ctx,Shouhuodizhibean bean){
		Intent intent = new Intent(ctx,EditShouhuodizhiActivity.class);
		intent.putExtra("bean", bean);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_dizhi);
		mContext = this;
		client = new AsyncHttpClient(mContext);
		if (getIntent().hasExtra("bean")) {
			bean = (Shouhuodizhibean) getIntent().getSerializableExtra("bean");
		}
		// initView must run before setData, which writes into the views it looks up. The popup
		// title view is created later in initPopupWindow, but it is only used from click handlers,
		// so it exists by the time any is clicked.
		initView();
		initPopupWindow();
		if (bean!=null) {
			setData();
		}
		
		
	}

	private void initView() {
		rootLayout = (RelativeLayout)findViewById(R.id.top_bar_root_layout);
		topBarBackImg = (ImageView)findViewById(R.id.top_bar_back);
		topBarBackImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		topBarTv2 = (TextView)findViewById(R.id.top_bar_tv2);
		topBarTv2.setText("编辑收货地址");
		
		nameEt = (EditText)findViewById(R.id.edit_dizhi_name_et);
		
		phoneEt = (EditText)findViewById(R.id.edit_dizhi_phone_et);
		
		pcaLayout = (LinearLayout)findViewById(R.id.edit_dizhi_p_c_a_layout);
		pcaLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Each tap restarts the chain at the province level. The province list is fetched
				// once and reused on later taps, while city and district lists are fetched again
				// each time.
				selectLevel = 0;
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
				 if (imm.isActive()) {  
				 imm.hideSoftInputFromWindow(rootLayout.getWindowToken(),0);   
				}  
				if (provinceList.size()==0) {
					getProvinceData();
				}else{
					topBarTv.setText("省份");
					showPopUpWindow(provinceList);
				}
			}
		});
		pcaTv = (TextView)findViewById(R.id.edit_dizhi_p_c_a_tv);
		
		addressEt = (EditText)findViewById(R.id.edit_dizhi_address_et);
		
		postNumEt = (EditText)findViewById(R.id.edit_dizhi_youbian_et);
		mtb = (MyToggleButton)findViewById(R.id.my_toggle_button);
		mtb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mIsDefault) {
					mtb.setToggleOff();
					mIsDefault = false;
				}else{
					mtb.setToggleOn();
					mIsDefault = true;
				}
				
			}
		});
		saveBtn = (Button)findViewById(R.id.edit_dizhi_save_btn);
		saveBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postData();
			}
		});
	}

	/**
	 * Checks run in form order, and the first failure shows a toast and stops. Phone must be
	 * exactly 11 characters and postcode exactly 6. The region passes only when all three ids are
	 * non-empty, so a half-finished popup selection blocks saving.
	 */
	private void postData() {
		
		mName = nameEt.getText().toString().trim();
		if (mName.isEmpty()) {
			AppUtils.showToast(mContext, "请填写收货人姓名");
			return;
		}
		mPhone = phoneEt.getText().toString().trim();
		if (mPhone.isEmpty()||mPhone.length()!=11) {
			AppUtils.showToast(mContext, "请填写正确的手机号码");
			return;
		}
		if (mProvinecId.isEmpty()||mCityId.isEmpty()||mAreaId.isEmpty()) {
			AppUtils.showToast(mContext, "请选择所在地区");
			return;
		}
		mAddress = addressEt.getText().toString().trim();
		if (mAddress.isEmpty()) {
			AppUtils.showToast(mContext, "请填写详细地址");
			return;
		}
		mPostNum = postNumEt.getText().toString().trim();
		if (mPostNum.isEmpty()||mPostNum.length()!=6) {
			AppUtils.showToast(mContext, "请填写邮政编码");
			return;
		}
		RequestParams params = new RequestParams();
		VipUserCache vipUserCache = new VipUserCache(this);
		String token = vipUserCache.getUserToken();
		
		params.put("coAppName", "app");
		// The SSO session id is the part of the stored token before the first underscore; for
		// example, "abc_123" gives "abc".
		String sessionId = token.split("_")[0];
		params.put("ssoSessionId", sessionId);
		// A new random id is made on every save, so two submits never share a coSessionId.
		String uuid = UUID.randomUUID().toString();
		params.put("coSessionId",uuid.toString());
		params.put("detail", mAddress);
		params.put("provinceId", mProvinecId);
		params.put("cityId", mCityId);
		params.put("countyId", mAreaId);
		params.put("mobile", mPhone);
		params.put("name", mName);
		params.put("postNum", mPostNum);
		params.put("isDefault", String.valueOf(mIsDefault?1:0));
		String url ;
		
		// A null bean means a new address. Otherwise the update endpoint is used and the existing
		// id is sent with the request.
		if (bean==null) {
			url = "http://www.shop.example/app/business/addAddress.do";
		}else {
			url = "http://www.shop.example/app/business/updateAddress.do";
			params.put("id", bean.getId());
		}
		LoadingDialog.isLoading(mContext);
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LoadingDialog.finishLoading();
				try {
					Log.i("weadddddd", "编辑地址=="+content);
					if (content != null) {
						JSONObject obj = new JSONObject(content);
						int code = obj.optInt("code");
						// The server's info text is shown whether or not the save succeeded. Only
						// code 200 broadcasts and closes the screen.
						AppUtils.showToast(mContext,obj.getString("info"));
						if (code == 200) {//请求成功
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("ADDRESS"));
							finish();
						}
					} else {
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

	/**
	 * Copies every field, including the three region ids, into the m-fields, so an unchanged
	 * address can be saved without reselecting the region. Each setSelection puts the cursor at
	 * the end of the restored text.
	 */
	private void setData() {
		mIsDefault = bean.getIsDefault()==1?true:false;
		if (mIsDefault) {
			mtb.setToggleOn();
		}else{
			mtb.setToggleOff();
		}
		mName = bean.getName();
		nameEt.setText(mName);
		nameEt.setSelection(mName.length());
		mPhone = bean.getCellphon();
		phoneEt.setText(mPhone);
		phoneEt.setSelection(mPhone.length());
		mProvince = bean.getProvince();
		mProvinecId = bean.getProvinceId();
		mCity = bean.getCity();
		mCityId = bean.getCityId();
		mArea = bean.getArea();
		mAreaId = bean.getAreaId();
		pcaTv.setText(mProvince+" "+mCity+" "+mArea);
		mAddress = bean.getAddress();
		addressEt.setText(mAddress);
		addressEt.setSelection(mAddress.length());
		mPostNum = bean.getPostNum();
		postNumEt.setText(mPostNum);
		postNumEt.setSelection(mPostNum.length());
		
	}

	/**
	 * The parsed provinces are appended to the cached list, and the popup is opened only after
	 * they arrive.
	 */
	private void getProvinceData(){
		final String url = "http://www.shop.example/app/business/loadProvince.do";
		LoadingDialog.isLoading(mContext);
		topBarTv.setText("省份");
		client.post(url, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				LoadingDialog.finishLoading();
				Log.i("asdfasdf", String.valueOf(content));
				if (content != null) {
					try {
						JSONObject obj = new JSONObject(content);
						if (obj.optInt("code")==200) {
							String json = obj.getString("list");
							provinceList.addAll(JSON.parseArray(json, CityBean.class));
							popAdapter.setDate(provinceList);
							showPopUpWindow(provinceList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
			}			
		});
	}
	
	private void getCityData(){
		final String url = "http://www.shop.example/app/business/loadCity.do";
		// The list is cleared first, because the adapter keeps showing this same list and the
		// results are appended to it.
		cityList.clear();
		topBarTv.setText("城市");
		RequestParams params = new RequestParams();
		params.put("id", mProvinecId);
		client.post(url,params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				LoadingDialog.finishLoading();
				if (content != null) {
					try {
						JSONObject obj = new JSONObject(content);
						if (obj.optInt("code")==200) {
							String json = obj.getString("list");
							cityList.addAll(JSON.parseArray(json, CityBean.class));
							// A province with no cities closes the popup and clears the province
							// id, so saving is blocked until another province is picked.
							if (cityList.size()==0) {
								AppUtils.showToast(mContext, "请选择其他地区");
								mPopupWindow.dismiss();
								mProvinecId = "";
							}
							popAdapter.setDate(cityList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
			}			
		});
	}
	
	private void getAreaData(){
		final String url = "http://www.shop.example/app/business/loadArea.do";
		// The district list is cleared for the same reason as the city list.
		areaList.clear();
		topBarTv.setText("地区");
		RequestParams params = new RequestParams();
		params.put("id", mCityId);
		client.post(url,params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				LoadingDialog.finishLoading();
				if (content != null) {
					try {
						JSONObject obj = new JSONObject(content);
						if (obj.optInt("code")==200) {
							String json = obj.getString("list");
							areaList.addAll(JSON.parseArray(json, CityBean.class));
							// An empty district list clears both the province and city ids, so the
							// whole region has to be chosen again.
							if (areaList.size()==0) {
								AppUtils.showToast(mContext, "请选择其他地区");
								mPopupWindow.dismiss();
								mProvinecId = "";
								mCityId = "";
							}
							popAdapter.setDate(areaList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
			}			
		});
	}
	
	// 当前选择级别：0 省份，1 城市，2 地区
	private int selectLevel = 0;

	private LinearLayout pcaLayout;
	private RelativeLayout rootLayout;
	private TypeAdapter popAdapter;
	private PopupWindow mPopupWindow;
	
	private List<CityBean> provinceList = new ArrayList<CityBean>();
	private List<CityBean> cityList = new ArrayList<CityBean>();
	private List<CityBean> areaList = new ArrayList<CityBean>();
	
	private TextView topBarTv;
	
	private void initPopupWindow(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.popup_floor_bottom, null);
		topBarTv = (TextView)view.findViewById(R.id.pop_title);
		
		ListView listView = (ListView)view.findViewById(R.id.popup_floor_listview);
		listView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Because one ListView serves all three levels, position indexes into whichever
				// list matches selectLevel. Picking a level clears the ids below it, so a new
				// province cannot keep an old city or district.
				switch (selectLevel) {
				case 0://省份
					mProvinecId = provinceList.get(position).getId();
					mProvince = provinceList.get(position).getName();
					mCityId = "";
					mAreaId = "";
					selectLevel = 1;
					getCityData();
					break;
				case 1://城市
					// If the city list is empty, the tap only closes the popup and the level stays
					// at 1.
					if (cityList.size()==0) {
						mPopupWindow.dismiss();
						
					}else{
						mCityId = cityList.get(position).getId();
						mCity = cityList.get(position).getName();
						mAreaId = "";
						selectLevel = 2;
						getAreaData();
					}	
					break;
				case 2://地区
					// With an empty district list no id is taken, so mAreaId stays empty and the
					// save check still fails.
					if (areaList.size()>0) {
						mAreaId = areaList.get(position).getId();
						mArea = areaList.get(position).getName();
					}
					mPopupWindow.dismiss();
					pcaTv.setText(mProvince+" "+mCity+" "+mArea);
					break;
				default:
					break;
				}
				
			}
		});
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.pop_layout);
		// pop_layout fills the popup, so a tap on its area outside the list closes the popup.
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mPopupWindow.dismiss();
			}
		});
		// One adapter is shared across the levels; callers swap its data with setDate instead of
		// creating new adapters.
		popAdapter = new TypeAdapter(mContext, provinceList);
		listView.setAdapter(popAdapter);

		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable is set so that outside touches can close the popup on platform
		// versions that need one for setOutsideTouchable to work.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.pop_anim);
	}

	/**
	 * Acts as a toggle: a popup that is already showing is closed instead of refreshed. Focus is
	 * set before showing so the list receives key and back events.
	 */
	private void showPopUpWindow(List<CityBean> list) {
		popAdapter.setDate(list);
		if (mPopupWindow.isShowing()) {
			mPopupWindow.setFocusable(false);
			mPopupWindow.dismiss();
		} else {
			mPopupWindow.setFocusable(true);
			mPopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
		}
	}

	
}
