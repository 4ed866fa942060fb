package com.weibo.sdk.android;

import android.os.Bundle;

/** Stand-in for the Weibo Android SDK (Weibo is a sign-in and posting service, not in this project). */
public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onError(WeiboDialogError error);

	void onCancel();

	void onWeiboException(WeiboException exception);
}
