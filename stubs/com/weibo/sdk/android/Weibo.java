package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the Weibo Android SDK (Weibo is a sign-in and posting service, not in this project):
 * authorize stands in for the login dialog and completes at once with a token that it issues,
 * or is cancelled while a run sets Cancel.
 */
public class Weibo {
	public static boolean Cancel = false;

	private static Weibo mInstance = null;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (mInstance == null)
			mInstance = new Weibo();
		return mInstance;
	}

	public void authorize(Context context, WeiboAuthListener listener) {
		if (Cancel) {
			listener.onCancel();
			return;
		}
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}
}
