/*
 * A tab view built in code: an icon above a bold, one-line title inside a vertical LinearLayout,
 * which getLayout returns for adding to a tab bar. setSelected switches between selected and
 * normal colors and backgrounds, and tells the listener only when a tab becomes selected. A click
 * clears selection on every item in FragTabs.tabHostItems and then selects this one. While a tab
 * is not selected, a touch shows the selected background until release or cancel.
 */
package de.valdenia.appcreator.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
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

public class TabHostItem extends LinearLayout implements View.OnClickListener,
        View.OnTouchListener {
    private Context context;
    private Content content;
    private LinearLayout view;
    private LinearLayout.LayoutParams layoutParams;
    private ImageView ivIcon;
    private TextView tvTitle;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean isSelected = false;
    private Drawable backgroundSelected;
    private Drawable background;

    /**
     * These constructors leave the child views, content and listener null. Only the three-argument
     * constructor builds a usable item.
     */
    public TabHostItem(Context context) {
        super(context);
    }

    public TabHostItem(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public TabHostItem(Context context, Content content,
                       LinearLayout.LayoutParams layoutParams) {

        super(context);
        this.context = context;
        this.layoutParams = layoutParams;
        // The context must implement OnItemSelectedListener, or this cast throws
        // ClassCastException.
        this.onItemSelectedListener = (OnItemSelectedListener) context;
        this.content = content;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        // Padding is given in raw pixels.
        view.setPadding(3, 6, 3, 0);
        Drawable iconDrawable = content.getIcon(context);
        Log.i("TabHostItem", "icon " + content.title + " " + iconDrawable.getMinimumHeight() + " " + iconDrawable.getMinimumWidth());
        ivIcon = new ImageView(context);
        // mutate() gives this icon its own drawable state, so later changes to it do not reach
        // other users of the same drawable.
        ivIcon.setImageDrawable(iconDrawable.mutate());
        LinearLayout.LayoutParams layoutParamsIcon = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        ivIcon.setLayoutParams(layoutParamsIcon);
        view.addView(ivIcon);

        tvTitle = new TextView(context);
        tvTitle.setText(content.title);
        // 17 raw pixels, not scaled by screen density.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17);
        tvTitle.setSingleLine(true);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTypeface(null, Typeface.BOLD);

        LinearLayout.LayoutParams layoutParamsTitle = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvTitle.setLayoutParams(layoutParamsTitle);
        view.addView(tvTitle);

        backgroundSelected = StyleHelper.getTabItemBackgroundSelectedDrawable();
        background = StyleHelper.getTabItemBackgroundDrawable();
        // Runs after both backgrounds are loaded, since setupStyle needs them.
        setupStyle();

        view.setOnClickListener(this);
        view.setOnTouchListener(this);
        view.setLayoutParams(layoutParams);
        view.setGravity(Gravity.BOTTOM);
    }

    public View getLayout() {
        return view;
    }

    private void setupStyle() {
        if (isSelected) {
            tvTitle.setTextColor(StyleHelper.tabItemTextSelectedColor);
            view.setBackgroundDrawable(backgroundSelected);
        } else {
            tvTitle.setTextColor(StyleHelper.tabItemTextColor);
            view.setBackgroundDrawable(background);
        }
    }

    @Override
    public void onClick(View view) {
        // Deselects every other item first, then selects this one, so only this tab stays
        // selected.
        for (TabHostItem item : FragTabs.tabHostItems) {
            item.setSelected(false);
        }
        setSelected(true);
    }

    @Override
    public void setSelected(boolean isSelected) {
        // Nothing happens when the state does not change. The listener is told only when a tab
        // becomes selected, so clicking the selected tab again does not notify it.
        if (this.isSelected != isSelected) {
            this.isSelected = isSelected;
            if (this.isSelected) {
                onItemSelectedListener.onItemSelectedListener(content);
            }
            setupStyle();
        }
    }

    @Override
    public String toString() {
        return content.title;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A selected tab already shows the selected background, so touches change nothing on it.
        if (!isSelected) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.setBackgroundDrawable(backgroundSelected);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                view.setBackgroundDrawable(background);
            }
        }
        // Returning false lets the click still reach onClick.
        return false;
    }


    /**
     * Does nothing.
     */
    public void updateStyle() {
    }


    /**
     * Receives the content of a tab that has just become selected.
     */
    public interface OnItemSelectedListener {
        void onItemSelectedListener(Content content);
    }


}
