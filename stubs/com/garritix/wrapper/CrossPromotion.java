/*
 * Stand-in for the promotion wrapper's offer wall. The promotion service behind it is not rebuilt:
 * it shows a plain placeholder popup with an OK button that closes it.
 */
package com.garritix.wrapper;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class CrossPromotion {

	private final View view;

	public CrossPromotion(View view) {
		this.view = view;
	}

	/**
	 * Throws while the view is not attached to a window yet, so that the caller retries later.
	 */
	public void showLikeQuickAction() {
		if (view.getWindowToken() == null) {
			throw new IllegalStateException("view has no window yet");
		}
		LinearLayout layout = new LinearLayout(view.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xffffffff);
		layout.setPadding(24, 24, 24, 24);

		TextView text = new TextView(view.getContext());
		text.setText("Offer wall");
		text.setTextColor(0xff000000);
		layout.addView(text);

		Button ok = new Button(view.getContext());
		ok.setText("OK");
		layout.addView(ok);

		final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		popup.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
}
