/*
 * Shows one page of a training course's details, with the page chosen by the "position" argument.
 * onCreate copies the arguments into fields. onCreateView inflates the shared layout, and initView
 * inflates only that page's ViewStub, finds its TextViews, then calls setData to fill them.
 * Position 0 shows the HTML text str, position 1 shows content counts, and position 3 inflates its
 * stub with nothing to fill. Any other position leaves every stub uninflated.
 */
package com.evrilix.spaceflight.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.TraincourseBean;

public class Fragment1 extends Fragment {
	private TextView page1Tv;// 简介
	private TextView page3Tv1, page3Tv2, page3Tv3;
	private String str = "";
	private int choiceNum = 0;
	private int mustNum = 0;
	private TraincourseBean tBean;
	private int position = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, all fields keep their defaults, so position 0 shows an empty intro.
		Bundle bundle = getArguments();
		if (bundle != null) {
			position = bundle.getInt("position");
			str = bundle.getString("str");
			choiceNum = bundle.getInt("choiceNum");
			mustNum = bundle.getInt("mustNum");
			tBean = (TraincourseBean) bundle.getSerializable("tBean");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_1, null);
		initView(layout);
		return layout;
	}

	private void initView(View layout) {
		ViewStub stub = null;
		switch (position) {
		case 0:// 简介
			// Views inside a stub can only be found after inflate(), so each lookup follows it.
			stub = (ViewStub) layout.findViewById(R.id.viewstub_1);
			stub.inflate();
			page1Tv = (TextView) layout.findViewById(R.id.text);
			break;
		case 1: // 任务
			stub = (ViewStub) layout.findViewById(R.id.viewstub_3);
			stub.inflate();
			page3Tv1 = (TextView) layout.findViewById(R.id.total_text);
			page3Tv2 = (TextView) layout.findViewById(R.id.must_text);
			page3Tv3 = (TextView) layout.findViewById(R.id.choice_text);
			break;
		case 3: // 培训内容
			stub = (ViewStub) layout.findViewById(R.id.viewstub_4);
			stub.inflate();
			break;
		}
		// stub stays null for positions other than 0, 1 and 3. So setData runs only after a page's
		// views exist.
		if (stub != null) {
			setData();
		}
	}

	private void setData() {
		switch (position) {
		case 0:// 简介
			page1Tv.setText(Html.fromHtml(str));
			break;
		case 1: // 任务
			// The total is the sum of both counts. For example, 4 electives and 6 required items
			// show 10.
			page3Tv1.setText(Html.fromHtml("学习内容总数：<font color='#E94555'>"
					+ (choiceNum + mustNum) + "</font>"));
			// For position 1, tBean must be non-null, or this line throws.
			page3Tv2.setText(Html.fromHtml("必修内容指标：<font color='#5B99BE'>要求通过"
					+ tBean.getMustTarget() + "门 总计" + mustNum + "门</font>"));
			page3Tv3.setText(Html.fromHtml("选修内容指标：<font color='#5B99BE'>要求通过"
					+ tBean.getChoiseTarget() + "门 总计" + choiceNum + "门</font>"));
			break;
		case 3: // 培训内容
			break;
		}
	}
}
