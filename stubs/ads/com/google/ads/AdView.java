// Stand-in for the ad service's banner: a plain placeholder view that loads nothing (see README).
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		setText("Ad " + size.width + "x" + size.height);
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
		setMinHeight((int) (size.height * activity.getResources().getDisplayMetrics().density));
	}

	public void loadAd(AdRequest request) {
	}

	/**
	 * Nothing is released here, while the real banner's destroy frees the ad it loaded.
	 */
	public void destroy() {
	}
}
