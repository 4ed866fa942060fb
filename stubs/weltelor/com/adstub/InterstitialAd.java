package weltelor.com.adstub;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the ad network's interstitial (an ad service, not in this project): show() puts up
 * a full-screen placeholder in a solid colour, and a tap on it closes it.
 */
public class InterstitialAd {
	private final Dialog mDialog;

	public InterstitialAd(Context context) {
		mDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		View placeholder = new View(context);
		placeholder.setBackgroundColor(Color.rgb(40, 90, 170));
		placeholder.setOnClickListener(v -> mDialog.dismiss());
		mDialog.setContentView(placeholder);
	}

	public void show() {
		mDialog.show();
	}
}
