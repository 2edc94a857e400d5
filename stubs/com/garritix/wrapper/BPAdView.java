/*
 * Stand-in for the promotion wrapper's ad banner. The ad service behind it is not rebuilt: with an
 * AdMob key from its listener it shows a plain placeholder banner, without one it reports that no
 * ad is shown.
 */
package com.garritix.wrapper;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BPAdView extends LinearLayout {

	public interface BPAdViewListener {
		public void BPAdViewDidDisplayAd(BPAdView adView);

		public void BPAdViewFailedToDisplayAd(BPAdView adView, Boolean displayingSomeAd);

		public String BPAdViewGetAdmobKey(BPAdView adView);
	}

	public BPAdView(Context context) {
		super(context);
	}

	public void setBPAdViewListener(BPAdViewListener listener) {
		String key = listener.BPAdViewGetAdmobKey(this);
		Log.i("BPAdView", "AdMob key " + key);
		if (key == null || key.equals("")) {
			listener.BPAdViewFailedToDisplayAd(this, false);
			return;
		}
		TextView banner = new TextView(getContext());
		banner.setText("Ad");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(0xffffffff);
		banner.setBackgroundColor(0xff616161);
		int height = (int) (50 * getResources().getDisplayMetrics().density);
		addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, height));
		listener.BPAdViewDidDisplayAd(this);
	}
}
