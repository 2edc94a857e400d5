/*
 * Shows a placeholder loading view; its background and text colours come from the static
 * StyleHelper values held when the view is created.
 */
package de.valdenia.appcreator.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.valdenia.appcreator.R;
import de.valdenia.appcreator.style.StyleHelper;

public class FragContent extends Fragment {

	private TextView tvLoading;
	private ProgressBar progressBar;
	private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.act_loading, container, false);
    	view.setBackgroundColor(StyleHelper.listItemBackgroundColor);
    	
    	tvLoading = (TextView)view.findViewById(R.id.loading_tv);
    	tvLoading.setText(getString(R.string.str_loading));
    	tvLoading.setTextColor(StyleHelper.listItemTitleTextColor);
    	
    	progressBar = (ProgressBar)view.findViewById(R.id.loading_progressBar);
    	// INVISIBLE, unlike GONE, hides the spinner but keeps its space in the layout, so the
    	// loading text stays where the layout places it.
    	progressBar.setVisibility(View.INVISIBLE);

    	return view;
    }
}
