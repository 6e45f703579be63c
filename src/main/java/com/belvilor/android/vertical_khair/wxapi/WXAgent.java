/*
 * Shares web pages to WeChat chats or the timeline and sends a WeChat authorization request, each
 * call building a fresh IWXAPI registered with the app id from resources. The two sendMsgToWx
 * overloads build the same webpage message and differ only in where the thumbnail comes from: one
 * downloads and scales an image from a URL, the other scales a bitmap the caller passes in. Both
 * return whether the SDK accepted the request, show a toast when it did not, and turn any
 * exception into a false result with a log entry.
 */
package com.belvilor.android.vertical_khair.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.WaquApplication;

import java.io.ByteArrayOutputStream;
import java.net.URL;

public class WXAgent {

	public static IWXAPI createWXAPI(){
		IWXAPI api = WXAPIFactory.createWXAPI(Application.getInstance(), Application.getInstance().getString(R.string.weixin_appid),false);
		api.registerApp(Application.getInstance().getString(R.string.weixin_appid));
		return api;
	}
	
	public static void regToWx() {
		IWXAPI api = createWXAPI();
		api.registerApp(Application.getInstance().getString(R.string.weixin_appid));
	}

	/**
	 * isFriend true posts to the timeline scene, false to a single chat session.
	 */
	public static boolean sendMsgToWx(String msgTitle,String msgImgUrl, String msgDesc,String wapUrl,boolean isFriend) {
		boolean sendReq = false;
		try {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = wapUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = msgTitle;
			// The image is fetched with URL.openStream on the calling thread; a bad URL, or a null
			// bitmap from decodeStream, throws into the catch, so the method returns false without
			// the toast.
			Bitmap bmp = BitmapFactory.decodeStream(new URL(msgImgUrl).openStream());
			// The thumbnail is a 180x150 copy; the downloaded original is recycled at once because
			// only the copy is attached.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 180, 150, true);
			bmp.recycle();
			msg.setThumbImage(thumbBmp);
			msg.description = msgDesc;
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction id is the current time in milliseconds, so two sends in the same
			// millisecond share an id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = isFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			//send
			IWXAPI api = createWXAPI();
			sendReq = api.sendReq(req);
			if(!sendReq){
				CommonUtil.showToast(WaquApplication.getInstance(), "请安装微信或升级微信", Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return sendReq;
	}
	
	public static boolean sendMsgToWx(String msgTitle,Bitmap bmp, String msgDesc,String url, boolean isFriend) {
		boolean sendReq = false;
		try {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = msgTitle;
			if(bmp != null) {
				// Here the thumbnail is 150x150 and the caller's bitmap is left unrecycled; a null
				// bitmap sends the message without a thumbnail.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
				msg.setThumbImage(thumbBmp);
			}
			msg.description = msgDesc;
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = isFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			IWXAPI api = createWXAPI();
			sendReq = api.sendReq(req);
			if(!sendReq){
				CommonUtil.showToast(WaquApplication.getInstance(), "请安装微信或升级微信", Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return sendReq;
	}

	public static void sendRequestAuth() {
		// 发送认证请求
		SendAuth.Req req = new SendAuth.Req();
		// The scope requests user info, and the fixed state string travels with the request.
		// Unlike the share methods, nothing is returned or shown if sendReq fails.
		req.scope = "snsapi_userinfo";
		req.state = "waqu_auth";
		IWXAPI api = createWXAPI();
		api.sendReq(req);
	}
	
	private static byte[] bmpToByteArray(final Bitmap bmp,final boolean needRecycle){
		
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the output; the bytes are
		// taken before the stream is closed, and a close failure is only logged.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return result;
	}
}
