package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Weibo Android SDK (Weibo is a sign-in and posting service, not in this project):
 * upload stands in for the Weibo server. It keeps each post it takes in Posts, where runs read it.
 */
public class StatusesAPI {
	/** Each post taken, in order, as {text, image bytes}. */
	public static final List<Object[]> Posts = Collections.synchronizedList(new ArrayList<Object[]>());

	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		byte[] img;
		try {
			img = Files.readAllBytes(new File(file).toPath());
		} catch (IOException e) {
			listener.onIOException(e);
			return;
		}
		Posts.add(new Object[] {content, img});
		listener.onComplete("{\"id\":" + Posts.size() + ",\"text\":" + JSONObject.quote(content)
				+ ",\"image_size\":" + img.length + "}");
	}
}
