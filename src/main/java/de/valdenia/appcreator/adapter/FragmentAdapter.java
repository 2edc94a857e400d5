/*
 * Builds one page fragment for each configured content entry and serves them to a view pager by
 * index. All fragments are created up front in the constructor and kept in a list in the same
 * order as the contents list, so a page position equals the index of its content entry.
 */
package de.valdenia.appcreator.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import de.valdenia.appcreator.config.Content;
import de.valdenia.appcreator.gui.FragMedia;
import de.valdenia.appcreator.gui.FragRss;
import de.valdenia.appcreator.gui.FragWebView;
import de.valdenia.appcreator.gui.FragYoutube;

import java.util.ArrayList;

public class FragmentAdapter extends FragmentPagerAdapter {
	
	private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	public FragmentAdapter(FragmentManager fm, ArrayList<Content> contents) {
		super(fm);
		
		// add the fragments
		for (Content content : contents) {
			Fragment fragment = null;
			// RSS gets a feed fragment, while movie, audio and PDF share the media fragment.
			// YouTube channels get their own fragment, and every other type falls back to a web
			// view.
			switch (content.type) {
			case RSS:
				fragment = new FragRss(content);
				break;
			case MOVIE:
			case AUDIO:
			case PDF:
				fragment = new FragMedia(content);
				break;
			case YOUTUBECHANNEL:
				fragment = new FragYoutube(content);
				break;
			default:
				fragment = new FragWebView(content);
				break;
			}
			fragments.add(fragment);
		}
	}
	
	
	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

}
