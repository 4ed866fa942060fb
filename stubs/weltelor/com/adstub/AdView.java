package weltelor.com.adstub;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the ad network's banner (an ad service, not in this project): a strip in a solid
 * placeholder colour.
 */
public class AdView extends View {
	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(255, 190, 0));
		setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}
}
