/*
 * Builds a horizontal, scrollable bar with one TabItem per configured content, kept in static
 * fields. Other code then reaches it through the static setVisibility and scrollToSelected, which
 * work only after onCreateView has run. The first tab starts selected, and the bar is hidden when
 * there is just one content.
 */
package de.valdenia.appcreator.gui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import de.valdenia.appcreator.R;
import de.valdenia.appcreator.config.Configuration;
import de.valdenia.appcreator.config.ConfigurationUtility;
import de.valdenia.appcreator.config.Content;
import de.valdenia.appcreator.style.StyleUtility;

import java.util.ArrayList;

public class FragTabs extends Fragment implements TabItem.OnItemSelectedListener {
    /**
     * Static lists, so they can be reached without a fragment instance. tabItems is rebuilt on
     * each onCreateView.
     */
    public static ArrayList<TabItem> tabItems;
    public static ArrayList<TabHostItem> tabHostItems;
    /**
     * Set in onCreateView. The static methods use it, so they need a created view.
     */
    private static HorizontalScrollView viewTabHost;

    public static void setVisibility(boolean isVisible) {
        if (isVisible) {
            viewTabHost.setVisibility(View.VISIBLE);
        } else {
            viewTabHost.setVisibility(View.GONE);
        }
    }

    /**
     * Example: with 72dp equal to 144 px, selecting tab 3 scrolls to x = 432 px.
     */
    public static void scrollToSelected(int selected) {
        //72dp is the minimum tab width (see below); wider tabs all fit, so nothing scrolls
        viewTabHost.smoothScrollTo(selected * (int) viewTabHost.getResources().getDimension(R.dimen.dp72), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        tabItems = new ArrayList<>();
        ConfigurationUtility configurationUtility = new ConfigurationUtility(getActivity());
        Configuration configuration = configurationUtility.getConfiguration();
        ArrayList<Content> contents = configuration.getContents();
        viewTabHost = (HorizontalScrollView) inflater.inflate(
                R.layout.frag_tab_host, container, false);

        LinearLayout llTabHost = (LinearLayout) viewTabHost.findViewById(R.id.tabhost_ll);
        for (int i = 0; i < contents.size(); i++) {
            TabItem tabItem = new TabItem(getActivity(), contents.get(i));
            // minimum width of the tab item is 72dp
            int tabWidth = (int) inflater.getContext().getResources().getDimension(R.dimen.dp72);
            WindowManager wm = (WindowManager) inflater.getContext().getSystemService(Context.WINDOW_SERVICE);
            // If all tab items fit in the screen size, give them all the same width
            if (contents.size() * tabWidth < wm.getDefaultDisplay().getWidth()) {
                tabWidth = wm.getDefaultDisplay().getWidth() / contents.size();
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    tabWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            View view = tabItem.getLayout();
            view.setLayoutParams(layoutParams);

            // The first tab shows no separator.
            if (i == 0) {
                tabItem.setSeperatorVisibility(false);
            }
            tabItems.add(tabItem);
            llTabHost.addView(view);
        }

        // Needs at least one content, or get(0) throws.
        tabItems.get(0).setSelected(true);
        llTabHost.setBackgroundColor(StyleUtility.tabHostBackgroundColor);
        if (contents.size() == 1) {
            viewTabHost.setVisibility(View.GONE);
        }
        return viewTabHost;
    }

    /**
     * Selection callbacks are ignored here.
     */
    @Override
    public void onItemSelectedListener(Content content) {
    }

}
