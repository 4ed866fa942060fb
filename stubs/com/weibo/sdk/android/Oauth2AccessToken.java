package com.weibo.sdk.android;

/**
 * Stand-in for the Weibo Android SDK (Weibo is a sign-in and posting service, not in this project):
 * a session is valid while its token is not empty and its expiry, set on creation as now plus
 * expiresIn seconds, is still ahead.
 */
public class Oauth2AccessToken {
	private final String mToken;
	private final long mExpiresTime;

	public Oauth2AccessToken(String token, String expiresIn) {
		mToken = token;
		mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean isSessionValid() {
		return mToken != null && !mToken.isEmpty() && System.currentTimeMillis() < mExpiresTime;
	}
}
