/*
 * Builds one share request per call from a goods' id, title, price, description and icon, and
 * hands it to a vendor SDK. The flags given at construction pick the target and are checked in a
 * fixed order: WeChat (either flag), then Weibo, then QQ. With several flags set, only the first
 * matching branch runs; with none set, nothing is sent. The Activity is held for the object's
 * whole life, since every SDK call and the QQ toasts need it.
 */
package com.telnevia.exchange.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.VendorInfo;
import com.telnevia.exchange.entity.PurchaseGoodsItemInfo;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Shares a goods (title with price, description and its page product_share_url + id) to the one
 * target whose flag is set: a WeChat chat, the WeChat timeline, Weibo or QQ. Constructing does
 * not share; start2ShareGoods does. WeChat and Weibo answer through the app's own entry points
 * (WXEntryActivity, the sharing activity's onNewIntent); QQ answers here with a toast.
 */
public class SocialShare {
	private Activity mActivity;
	/**
	 * Set once in the constructor. More than one may be true, but start2ShareGoods acts only on
	 * the first in its order of checks.
	 */
	private boolean qqFlag, weixinFlag, weiboFlag, timelineFlag;
	/**
	 * Used only on the Weibo branch.
	 */
	private IWeiboShareAPI mWeiboShareAPI;
	
	public SocialShare(Activity activity, boolean qq, boolean weixin, boolean weibo, boolean weixinTimeline,
			IWeiboShareAPI weiboShareAPI) {
		mActivity = activity;
		qqFlag = qq;
		weixinFlag = weixin;
		weiboFlag = weibo;
		timelineFlag = weixinTimeline;
		mWeiboShareAPI = weiboShareAPI;
	}
	
	public void start2ShareGoods(PurchaseGoodsItemInfo goods) {
		// The goods id is appended straight after the resource prefix with no separator added, so
		// id 42 adds the characters "42" at the end.
		String url = mActivity.getString(R.string.product_share_url) + goods.getGoodsId();
		// Title and price are joined by one space, so "Tea" and "12.5" give "Tea 12.5".
		String title = goods.getGoodsTitle() + " " + goods.getGoodsPrice();
		if (weixinFlag || timelineFlag) {
			// A new API object is created and registered on every share rather than kept between
			// calls.
			IWXAPI wxApi = WXAPIFactory.createWXAPI(mActivity, VendorInfo.WeChat_APP_ID, true);
			wxApi.registerApp(VendorInfo.WeChat_APP_ID);
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = goods.getGoodsDesc();
			Bitmap icon = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.app_icon);
			// The app icon is scaled to a THUMB_SIZE by THUMB_SIZE square to serve as the message
			// thumbnail.
			msg.setThumbImage(Bitmap.createScaledBitmap(icon, VendorInfo.THUMB_SIZE, VendorInfo.THUMB_SIZE, true));
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The tag is "Goods" plus the current millisecond time, so two shares get the same tag
			// only if they fall in the same millisecond.
			req.transaction = "Goods" + String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// When both WeChat flags are true, the timeline scene wins over the chat scene.
			req.scene = timelineFlag ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			wxApi.sendReq(req);
		} else if (weiboFlag) {
			// Weibo gets one text holding the title, description and link on three lines.
			mWeiboShareAPI.sendRequest(mActivity, title + "\n" + goods.getGoodsDesc() + "\n" + url);
		} else if (qqFlag) {
			Bundle params = new Bundle();
			params.putString("title", title);
			params.putString("summary", goods.getGoodsDesc());
			params.putString("targetUrl", url);
			params.putString("imageUrl", goods.getGoodsIcon());
			params.putString("appName", VendorInfo.APP_NAME);
			// A new Tencent instance is made for each share, and its outcome comes back to
			// qqShareListener.
			Tencent.createInstance(VendorInfo.QQ_APP_ID, mActivity).shareToQQ(mActivity, params, qqShareListener);
		}
	}
	
	/**
	 * Shows a long toast for each of the three QQ outcomes: shared, failed and cancelled.
	 */
	private IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			Toast.makeText(mActivity, "分享成功", Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onError(UiError e) {
			Toast.makeText(mActivity, "分享失败", Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onCancel() {
			Toast.makeText(mActivity, "分享取消", Toast.LENGTH_LONG).show();
		}
	};
}
