package com.weibo.sdk.android;

/** Stand-in for the Weibo Android SDK (Weibo is a sign-in and posting service, not in this project). */
public class WeiboDialogError extends Exception {
}
