/*
 * Shows a share popup and sends a link to a WeChat chat, WeChat Moments or QQ. The constructor
 * registers with WeChat and stores the context. shareData stores the link, builds the popup
 * through showShareDialog and returns it, and each share button in the popup sends the stored link
 * and then dismisses the popup. The context and popup are static, so every instance uses the most
 * recently given context and the most recently built popup.
 */
package com.evrilix.spaceflight.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.constant.Constants;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ShareUtil {

	/**
	 * Set by shareData and sent as the payload by both shareQQ and shareWechat; it stays empty
	 * until shareData runs.
	 */
	private String shareUrl = "";

	private static Context context;
	private static PopupWindow mPopupWindow;

	private Tencent mTencent;

	private final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI iwxapi;

	public ShareUtil(Context ctx) {
		// WeChat answers a share, not a login: WXEntryActivity then broadcasts "SHARE"
		Constants.isLogin = false;
		context = ctx;
		iwxapi = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID);
		iwxapi.registerApp(WECHAT_APP_ID);
	}

	/**
	 * 从网络地址加载图片
	 * 
	 * @param url
	 *            网络地址
	 */
	public static Bitmap GetLocalOrNetBitmap(String url) {
		// Downloads the whole resource at url into memory in 1024-byte chunks and decodes it. An
		// IOException, or bytes that BitmapFactory cannot decode, give null.
		Bitmap bitmap = null;
		InputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(new URL(url).openStream(), 1024);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, 1024);
			copy(in, out);
			// Flushes the buffered stream so its last partial block reaches dataStream before the
			// bytes are taken.
			out.flush();
			byte[] data = dataStream.toByteArray();
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] b = new byte[1024];
		int read;
		// Writes only the count read each time, so a final short read of, say, 300 bytes copies
		// exactly 300.
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	public PopupWindow shareData(String title, String content, String shareimageurl) {

		shareUrl = shareimageurl;
		// Content longer than 80 characters is cut to its first 79, so 100 characters become 79.
		// The popup is returned unshown, and the caller must show it. A null content (a regulation
		// has no srcname) counts as empty.
		int maxLength = 80;
		content = content == null ? "" : content;
		showShareDialog(title, (content.length() > maxLength ? content
				.substring(0, (maxLength - 1)) : content));
		return mPopupWindow;
	}

	private void showShareDialog(final String title, final String content) {
		// Tapping the full-screen background or the cancel button dismisses the popup. The two
		// WeChat buttons capture title and content for shareWechat.
		View view = LayoutInflater.from(context).inflate(R.layout.invite_pop,
				null);
		view.findViewById(R.id.root_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
					}
				});
		view.findViewById(R.id.btn_share_pop_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
					}
				});
		// 朋友圈
		view.findViewById(R.id.layout_share_wechat_timeline).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						shareWechat(false, title, content);
					}
				});
		// 微信
		view.findViewById(R.id.layout_share_wechat).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						shareWechat(true, title, content);
					}
				});
		// QQ
		view.findViewById(R.id.layout_share_qq).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						shareQQ();
					}
				});

		// The popup covers the whole screen, so taps outside its panel land on root_layout, whose
		// listener dismisses it.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setAnimationStyle(R.style.popupWindow_animation);
		mPopupWindow.setOutsideTouchable(true);
	}

	/**
	 * Reports the QQ share outcome to the user with a toast for cancel, success or error.
	 */
	private IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			AppUtils.showToast(context, "取消分享");
		}

		@Override
		public void onComplete(Object response) {
			AppUtils.showToast(context, "分享成功");
		}

		@Override
		public void onError(UiError e) {
			AppUtils.showToast(context, "分享错误：" + e.toString());
		}
	};

	/**
	 * The Tencent instance is created on first use and then reused. context must be an Activity
	 * for shareToQQ. The stored link goes out as both title and target URL, with req_type 1.
	 */
	private void shareQQ() {
		if (mTencent == null) {
			mTencent = Tencent.createInstance(Constants.APPID_QQ, context);
		}
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareUrl);
		params.putString("targetUrl", shareUrl);
		mTencent.shareToQQ((Activity) context, params, qqShareListener);
		mPopupWindow.dismiss();
	}

	/**
	 * 微信分享
	 * 
	 * @param wechat
	 * @param title
	 * @param content
	 */
	private void shareWechat(boolean wechat, final String title,
			final String content) {
		WXTextObject openApiText = new WXTextObject();
		// The message text is the stored link, and the title fields below are set to single
		// spaces.
		openApiText.text = shareUrl;

		WXMediaMessage message = new WXMediaMessage(openApiText);
		if (wechat) {

			message.title = " ";
			message.description = " ";

		} else {
			message.title = " ";
		}

		message.mediaObject = openApiText;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = message;
		// true targets a chat session and false targets the Moments timeline; only the chat case
		// also sets a description.
		req.scene = wechat ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		iwxapi.sendReq(req);
		mPopupWindow.dismiss();
	}

	/**
	 * Appends the current millisecond time to s, so "text" at 1500 ms gives "text1500"; a null s
	 * gives the time alone.
	 */
	private String buildTransaction(String s) {
		return s == null ? String.valueOf(System.currentTimeMillis())
				: (new StringBuilder(String.valueOf(s))).append(
						System.currentTimeMillis()).toString();
	}
}
