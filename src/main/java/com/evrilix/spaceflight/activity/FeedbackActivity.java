/*
 * Collects feedback text and an optional contact, and refuses blank text with a toast. It then
 * builds a plain-text share intent and offers it through the system chooser, so the message leaves
 * through whatever app the user picks. Nothing is stored or sent by this screen itself, and the
 * back arrow just finishes it.
 */
package com.evrilix.spaceflight.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.utils.AppUtils;

/**
 * "Feedback" from the settings. The app has no feedback service, so the text (and the contact,
 * if given) is handed to an app of the user's choice to send.
 */
public class FeedbackActivity extends AutoLayoutActivity {
	private TextView topBarTv1;
	private ImageView topBarBackImg;
	private EditText contentEt;
	private EditText contactEt;
	private Button submitBtn;

	public static void start(Context c) {
		Intent intent = new Intent(c, FeedbackActivity.class);
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		topBarBackImg = (ImageView) findViewById(R.id.top_bar_back);
		topBarBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBarTv1 = (TextView) findViewById(R.id.top_bar_tv1);
		topBarTv1.setText("意见反馈");
		contentEt = (EditText) findViewById(R.id.feedback_content_et);
		contactEt = (EditText) findViewById(R.id.feedback_contact_et);
		submitBtn = (Button) findViewById(R.id.feedback_submit_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * Both fields are trimmed first, so text made only of spaces counts as empty and shows the
	 * toast instead of opening the chooser.
	 */
	private void submit() {
		String content = contentEt.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			AppUtils.showToast(this, "请输入反馈内容");
			return;
		}
		String contact = contactEt.getText().toString().trim();
		// ACTION_SEND with type text/plain lets any installed app that accepts shared text be
		// offered, with the subject and body passed as extras.
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
		// The contact is appended on a new line after a caption only when it is non-empty. For
		// example, content "slow" with contact "x" gives "slow", a newline, then the caption and
		// "x".
		send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(contact) ? content : content + "\n联系方式：" + contact);
		// If no activity can handle the chooser intent, a toast is shown instead of letting the
		// exception end the screen.
		try {
			startActivity(Intent.createChooser(send, "发送反馈"));
		} catch (ActivityNotFoundException e) {
			AppUtils.showToast(this, "没有可发送反馈的应用");
		}
	}
}
