/*
 * Builds one tab from the inflated tab_item layout, showing a Content's icon and title, and keeps
 * its selection marker in step with the other tabs. A click on the inflated view calls
 * updateTabColors, which clears every TabItem in FragTabs.tabItems and then selects this one. Only
 * a change from unselected to selected calls the listener, which is the Context cast at
 * construction. The marker and separator are hidden with INVISIBLE, so they keep their space in
 * the row.
 */
package de.valdenia.appcreator.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.valdenia.appcreator.R;
import de.valdenia.appcreator.config.Content;
import de.valdenia.appcreator.style.StyleUtility;

public class TabItem extends LinearLayout implements View.OnClickListener {
	/**
	 * is tab selected
	 */
	private boolean isSelected = false;

	private final LinearLayout view;

	private final TextView tvTitle;

	private final ImageView ivIcon;

	private final Content content;

	private final OnItemSelectedListener onItemSelectedListener;

	private final View viSelected;

	private final View viSeperator;

	/**
	 * Leaves the views, content and listener null; only the other constructor builds the tab's
	 * layout.
	 */
	public TabItem(Context context) {
		super(context);
		this.onItemSelectedListener = null;
		this.content = null;

		this.tvTitle = null;
		this.ivIcon = null;
		this.viSelected = null;
		this.viSeperator = null;
		this.view = null;
	}

	public TabItem(Context context, Content content) {
		super(context);

		this.content = content;
		// The Context must implement OnItemSelectedListener, or this cast throws
		// ClassCastException.
		this.onItemSelectedListener = (OnItemSelectedListener) context;

		// Inflated without a parent, so the caller must add the view from getLayout to a
		// container; clicks arrive on this view, not on the TabItem itself.
		view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tab_item, null);
		view.setOnClickListener(this);
		view.setBackgroundDrawable(StyleUtility.getBackgroundDrawableButton());

		// get Icon
		Drawable icon = content.getIcon(context);

		// init icon
		ivIcon = (ImageView) view.findViewById(R.id.tabitem_iv);
		ivIcon.setImageDrawable(icon);

		// init TextView
		tvTitle = (TextView) view.findViewById(R.id.tabitem_tv);
		tvTitle.setText(content.title);
		tvTitle.setTextColor(StyleUtility.tabItemTextColor);

		// set selected color
		viSelected = view.findViewById(R.id.tabitem_vi_selected);
		viSelected.setBackgroundColor(StyleUtility.tabItemSelectedColor);

		// set seperator
		viSeperator = view.findViewById(R.id.tabitem_vi_seperator_left);
		viSeperator.setBackgroundColor(StyleUtility.tabItemSeperatorColor);

	}

	public View getLayout() {
		return view;
	}

	public static interface OnItemSelectedListener {
		public void onItemSelectedListener(Content content);
	}

	public void onClick(View v) {
		updateTabColors();
	}

	/**
	 * If the list holds this tab while it is selected, it goes false and then true, so the
	 * listener fires again for the same content.
	 */
	public void updateTabColors() {
		for (TabItem tabItem : FragTabs.tabItems) {
			tabItem.setSelected(false);
		}
		setSelected(true);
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
				this.onItemSelectedListener.onItemSelectedListener(content);
				viSelected.setVisibility(View.VISIBLE);
			} else {
				viSelected.setVisibility(View.INVISIBLE);
			}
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

	public void setSeperatorVisibility(boolean visibility) {
		if (visibility) {
			viSeperator.setVisibility(View.VISIBLE);
		} else {
			viSeperator.setVisibility(View.INVISIBLE);

		}
	}

	public void setWidth(LayoutParams params) {
	}
}
