package weltelor.com.sinaweiboutil;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;

public class SinaWeiboUtil {
	public static SinaWeiboUtil Instance = null;

	/**
	 * Later calls keep the first instance, and a null context creates nothing.
	 */
	public static synchronized void Initialize(Context parent) {
		if(Instance==null&&parent != null)
			Instance = new SinaWeiboUtil(parent);
	}

	class Task {
		void Run() {
		}
	}

	private final int Msg_Authorize = 0;

	private Context mParent;
	
	private SinaWeiboUtil(Context parent) {
		mParent = parent;
		mTask = new ArrayList<Task>();
		mFirstAction = true;
		// Authorization goes through this Handler, so the dialog opens on the thread that
		// constructed this object, whichever thread calls SendTask.
		mUIHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Msg_Authorize:
					if (mWeibo == null) {
						mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
					}
					mWeibo.authorize(mParent, new AuthDialogListener());
					break;
				}
			}
		};
	}

	private Handler mUIHandler;

	private ArrayList<Task> mTask;
	private volatile boolean mFirstAction;

	/**
	 * Drains the queue in order, holding the lock so tasks added concurrently wait until draining
	 * finishes.
	 */
	private void RunTask() {
		synchronized (mTask) {
			while (!mTask.isEmpty()) {
				mTask.get(0).Run();
				mTask.remove(0);
			}
		}
	}

	private void SendTask(Task t) {
		synchronized (mTask) {
			mTask.add(t);
		}
		// Only the first queued task starts the authorize dialog; later tasks just wait in mTask
		// until onComplete drains the queue. A failed or cancelled dialog lets the next task ask again.
		if (mFirstAction) {
			mFirstAction = false;
			mUIHandler.sendEmptyMessage(Msg_Authorize);
		}
		// Once authorized, each new task runs immediately on the caller's thread.
		if (mAuthorized) {
			RunTask();
		}
	}

	public void UploadImg(String msg, String file) {
		RequestListener listener = new RequestListener() {

			@Override
			public void onIOException(IOException e) {
			}

			@Override
			public void onError(WeiboException e) {
			}

			@Override
			public void onComplete(String response) {
			}
		};
		// Each upload is queued as a Task and runs only once authorization has produced
		// mWeiboStatusesAPI; the text and image path are captured through Set.
		Task t = new Task() {
			String mContent;
			String mImg;

			@Override
			public void Run() {
				System.gc();
				mWeiboStatusesAPI.upload(mContent, mImg, "", "", listener);
				System.gc();
			}

			public Task Set(String content, String img) {
				mContent = content;
				mImg = img;
				return this;
			}
		}.Set(msg, file);
		SendTask(t);
	}

	// App key and redirect URL registered for the Weibo application
	private static final String CONSUMER_KEY = "YOUR_APP_KEY";
	private static final String REDIRECT_URL = "http://www.sina.com";

	// Sina weibo object
	private static Weibo mWeibo = null;

	private static volatile boolean mAuthorized = false;

	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			// The queue is drained only for a valid session; otherwise mAuthorized stays false and
			// tasks remain queued until the next task asks again.
			if (accessToken.isSessionValid()) {
				mWeiboStatusesAPI = new StatusesAPI(accessToken);
				mAuthorized = true;
				Instance.RunTask();
			} else
				mFirstAction = true;
		}

		@Override
		public void onError(WeiboDialogError e) {
			mFirstAction = true;
		}

		@Override
		public void onCancel() {
			mFirstAction = true;
		}

		@Override
		public void onWeiboException(WeiboException e) {
			mFirstAction = true;
		}
	}

	private static Oauth2AccessToken accessToken;
	private StatusesAPI mWeiboStatusesAPI;
}
