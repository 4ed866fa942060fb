/*
 * Hosts the game. onCreate stacks the GL view and a hidden ad banner in one FrameLayout, builds
 * the interstitial, and initializes the Weibo and WeChat helpers. The lifecycle callbacks forward
 * pause, resume and destroy to the engine through JNILib. A static reference to the newest
 * instance lets outside code call the three show methods, and each of them posts its work to the
 * UI thread.
 */
package weltelor.com.poolball8;

import weltelor.com.adstub.AdView;
import weltelor.com.adstub.InterstitialAd;
import weltelor.com.sinaweiboutil.SinaWeiboUtil;
import weltelor.com.wechatutil.WXUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class HelloWeltelorActivity extends Activity {
	private static HelloWeltelorActivity mMainActivity = null;

	public static HelloWeltelorActivity getMainActivity() {
		return mMainActivity;
	}

	private WeltelorTestView mView;
	private AdView mAdView;
	private InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that getMainActivity answers for the newest activity, since each onCreate
		// overwrites it.
		mMainActivity = this;
		mView = new WeltelorTestView(this);
		FrameLayout layout = new FrameLayout(this);
		layout.addView(mView);
		// The ad banner lies over the bottom edge of the game, hidden until the engine asks for it.
		mAdView = new AdView(this);
		mAdView.setVisibility(View.GONE);
		layout.addView(mAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mInterstitialAd = new InterstitialAd(this);
		setContentView(layout);
		SinaWeiboUtil.Initialize(this);
		WXUtil.Initialize(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mView.onPause();
		JNILib.OnPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mView.onResume();
		JNILib.OnResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		JNILib.shutdown();
	}

	// Engine messages arrive on the GL thread, so what they change on screen runs on the UI thread.
	public void showAdView(final boolean show) {
		runOnUiThread(() -> mAdView.setVisibility(show ? View.VISIBLE : View.GONE));
	}

	public void showInterstitialAd() {
		runOnUiThread(() -> mInterstitialAd.show());
	}

	public void showVersionMissMatch(final String title, final String ok) {
		// The button has no listener, because AlertDialog dismisses itself when its positive
		// button is clicked, as the activity test checks.
		runOnUiThread(() -> new AlertDialog.Builder(this).setTitle(title).setPositiveButton(ok, null).show());
	}
}
