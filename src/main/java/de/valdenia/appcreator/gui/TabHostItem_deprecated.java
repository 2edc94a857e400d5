package de.valdenia.appcreator.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.valdenia.appcreator.config.Content;
import de.valdenia.appcreator.style.StyleHelper;

/**
 * TabHostItem
 * 
 * this class contains a TabHostItem which can be selected and deselected.
 * 
 * 
 */
public class TabHostItem_deprecated extends LinearLayout implements View.OnClickListener,
		View.OnTouchListener {

	/**
	 * is tab selected
	 */
	private boolean isSelected = false;

	/**
	 * layout of this class
	 */
	private LinearLayout view;

	/**
	 * textview of this class
	 */
	private TextView tvTitle;

	/**
	 * ImageView of this class
	 */
	private ImageView ivIcon;

	/**
	 * content of this tab ot the tabhostitem
	 */
	private Content content;

	/**
	 * pointer to the listener which is notified if this item is selected
	 */
	private OnItemSelectedListener onItemSelectedListener;

	/**
	 * Taken from StyleHelper's tab colours when the item is built.
	 */
	private Drawable background;

	private Drawable backgroundSelected;

	/**
	 * On Item Selected Listener
	 * 
	 * this interface is used to get a message if this tab is selected.
	 * 
	 * 
	 */
	public interface OnItemSelectedListener {
		/**
		 * this is called if this tab was selected
		 * 
		 * @param content
		 */
		public void onItemSelectedListener(Content content);
	}

	/**
	 * constructor
	 * 
	 * create an tabitemhost
	 * 
	 * @param context
	 * @param content
	 * @param layoutParams
	 */
	public TabHostItem_deprecated(Context context, Content content, LinearLayout.LayoutParams layoutParams) {
		super(context);

		// The hosting context must implement OnItemSelectedListener, otherwise this cast throws
		// ClassCastException during construction.
		this.onItemSelectedListener = (OnItemSelectedListener) context;
		this.content = content;

		// init view
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setPadding(3, 6, 3, 0);

		// get Icon
		Drawable icon = content.getIcon(context);
		// Fails with NullPointerException if getIcon returns null.
		Log.i("TabHostItem", "icon " + content.title + " " + icon.getMinimumHeight() + " " + icon.getMinimumWidth());

		// init icon
		ivIcon = new ImageView(context);
		// mutate() gives this tab its own drawable state, so changes to the icon here do not
		// spread to other users of the same drawable.
		ivIcon.setImageDrawable(icon.mutate());

		// set params
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		ivIcon.setLayoutParams(params);

		// add them to the view
		view.addView(ivIcon);

		// init TextView
		tvTitle = new TextView(context);
		tvTitle.setText(content.title);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17.0f);
		tvTitle.setSingleLine(true);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTypeface(null, Typeface.BOLD);

		// set params
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		tvTitle.setLayoutParams(params);

		// add it to the view
		view.addView(tvTitle);

		// set style
		backgroundSelected = StyleHelper.getTabItemBackgroundSelectedDrawable();
		background = StyleHelper.getTabItemBackgroundDrawable();
		setupStyle();

		// set custom click listener
		view.setOnClickListener(this);
		view.setOnTouchListener(this);

		// set layout params
		view.setLayoutParams(layoutParams);

		// Only the inner layout gets the click and touch listeners and the gravity; this
		// LinearLayout itself stays empty, so callers must add getLayout() to the screen.
		view.setGravity(Gravity.BOTTOM);
	}

	/**
	 * 
	 * get the layout of this tab
	 * 
	 * @return
	 */
	public View getLayout() {
		return view;
	}

	public void updateStyle() {
	}

	/**
	 * this sets the style
	 */
	private void setupStyle() {
		// if this item is selected
		if (this.isSelected) {

			// set text style
			tvTitle.setTextColor(StyleHelper.tabItemTextSelectedColor);

			// set background
			view.setBackgroundDrawable(backgroundSelected);
		}
		// if this tab is not selected
		else {
			// set text style
			tvTitle.setTextColor(StyleHelper.tabItemTextColor);

			// set background
			view.setBackgroundDrawable(background);
		}
	}

	/**
	 * this is called if the user pressed on this tab
	 */
	public void onClick(View v) {
		// Clicking an already selected tab does nothing, because setSelected only acts on a change
		// of state.
		this.setSelected(true);
	}

	/**
	 * this sets the selected state
	 * 
	 * @param isSelected
	 */
	public void setSelected(boolean isSelected) {

		// if this is changed => do something
		if (this.isSelected != isSelected) {
			// set new state
			this.isSelected = isSelected;

			// if this tabitem was selected => tell the listener
			if (this.isSelected) {
				// The listener is told before the style changes, so it sees the new isSelected
				// state but the old colours.
				this.onItemSelectedListener.onItemSelectedListener(content);
			}
			// setup style
			setupStyle();
		}
	}

	/**
	 * this overrides the default toString method
	 * 
	 * return the title
	 */
	@Override
	public String toString() {
		return content.title;
	}

	public boolean onTouch(View v, MotionEvent motionEvent) {
		// Pressed feedback is only drawn on tabs that are not selected; a selected tab keeps its
		// selected background.
		if (!this.isSelected) {
			// On Down
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				// set background
				v.setBackgroundDrawable(backgroundSelected);
			}
			// on up
			else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
				// set background
				v.setBackgroundDrawable(background);
			}
		}
		// Returning false leaves the event unconsumed, so the click listener still fires after
		// this touch handling.
		return false;
	}

}
