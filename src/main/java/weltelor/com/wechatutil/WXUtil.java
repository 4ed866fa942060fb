/*
 * Shares to WeChat through its SDK. Initialize builds the single instance, which registers the app
 * id with an IWXAPI. Each public sender wraps text or an ARGB pixel array in a WXMediaMessage, and
 * SendMessage titles it, tags it and hands it to the SDK. Instance stays null until Initialize
 * gets a non-null context.
 */
package weltelor.com.wechatutil;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXUtil {
	public static WXUtil Instance = null;

	public static synchronized void Initialize(Context parent) {
		// Later calls, and calls with a null context, leave Instance as it is, so the first
		// context passed wins.
		if(Instance==null&&parent != null)
			Instance = new WXUtil(parent);
	}

	// App id registered for the WeChat application
	private static final String APP_ID = "YOUR_APP_ID";

	private IWXAPI mApi;

	private WXUtil(Context parent) {
		mApi = WXAPIFactory.createWXAPI(parent, APP_ID, false);
		mApi.registerApp(APP_ID);
	}

	public void SendTextMessageToWX(String title, String text, boolean timeline) {
		WXTextObject textObject = new WXTextObject();
		textObject.text = text;
		SendMessage(new WXMediaMessage(textObject), title, timeline);
	}

	/**
	 * pixels holds w by h ARGB colours, row by row.
	 */
	public void SendImgMessageToWX(String title, int[] pixels, int w, int h, boolean timeline) {
		// With w = 2 and h = 2, pixels[0] and pixels[1] make the top row and pixels[2] and
		// pixels[3] the bottom row.
		Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		SendMessage(new WXMediaMessage(new WXImageObject(bitmap)), title, timeline);
	}

	// timeline true shares to the timeline (Moments), false to a chat.
	private void SendMessage(WXMediaMessage msg, String title, boolean timeline) {
		msg.title = title;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction tag is the send time in milliseconds, written as text.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		mApi.sendReq(req);
	}
}
