/*
 * Main screen that shows one swipeable page per configured content entry and keeps a tab strip, a
 * header image and an optional ad bar in step with it. onCreate loads the contents from
 * ConfigurationUtility into a static list, which the pager adapter, the tab callbacks and the
 * nested MyAdapter all read, so onCreate has to run before any of them. Tab taps arrive through
 * onItemSelectedListener and the back key through onKeyDown. Both move the ViewPager and then call
 * FragTabs.scrollToSelected so the tab strip follows. Ad and promo callbacks are answered from the
 * same configuration.
 */
package de.valdenia.appcreator.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garritix.wrapper.BPAdView;
import com.garritix.wrapper.PromoWrapper;

import de.valdenia.appcreator.R;
import de.valdenia.appcreator.adapter.FragmentAdapter;
import de.valdenia.appcreator.config.ConfigurationUtility;
import de.valdenia.appcreator.config.Content;
import de.valdenia.appcreator.style.StyleUtility;

import java.util.ArrayList;

public class ActMain extends FragmentActivity implements
TabItem.OnItemSelectedListener, BPAdView.BPAdViewListener, PromoWrapper.PromoWrapperListener {

	private static final String TAG = "ActMain";

	/**
	 * Overwritten by each new instance in onCreate, so it points at the most recently created
	 * ActMain.
	 */
	public static Activity thisAct;
	/**
	 * Static so the nested static MyAdapter can read it. Its order defines the page indexes that
	 * the tab list and the indexOf lookups below depend on.
	 */
	private static ArrayList<Content> contents;
	private ConfigurationUtility configUtil;
	private FragmentAdapter fragAdapter;
	private ViewPager viewPager;
	private ImageView ivHeader;
	private LinearLayout adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// pass null, as we don't want to restore states anyway...
		super.onCreate(null);
		thisAct = this;
		this.configUtil = new ConfigurationUtility(this);
		ConfigurationUtility configUtility = new ConfigurationUtility(
				getApplicationContext());
		contents = configUtility.getConfiguration().getContents();

		setContentView(R.layout.act_main);
		Drawable drawableHeader = this.configUtil.getConfiguration()
				.getStyle().getHeader(getApplicationContext());
		this.ivHeader = (ImageView) findViewById(R.id.main_iv_header);
		if (drawableHeader != null) {
			this.ivHeader.setImageDrawable(drawableHeader);
			this.ivHeader.setBackgroundColor(StyleUtility.listItemBackgroundColor);
		}
		// Assumes at least one content entry. When the first page is full-screen HTML, the header
		// starts hidden, matching what onItemSelectedListener does for later selections.
		if (contents.get(0).type == Content.Type.FULLSCREENHTML)
		{
			this.ivHeader.setVisibility(View.GONE);
		}
		
		// Paired with the removal in onDestroy, so the listener is registered once per activity
		// lifetime.
		PromoWrapper.addPromoWrapperListener(this);
		PromoWrapper.appDidLaunch(this.findViewById(R.id.main_rl));
		
		// The banner is only created when the configuration enables the ad bar; otherwise adView
		// stays null and no ad callbacks are set up here.
		if (configUtil.isAdbarEnabled()) {
			this.adView = (LinearLayout) findViewById(R.id.main_ll_adview);
			BPAdView adBanner = PromoWrapper.showAdAtTopOfView(this.adView);
			adBanner.setBPAdViewListener(this);
		}

		this.fragAdapter = new FragmentAdapter(getSupportFragmentManager(),
				contents);

		this.viewPager = (ViewPager) findViewById(R.id.pager);
		this.viewPager.setAdapter(this.fragAdapter);

		this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Keeps tab colours in line when the user swipes rather than taps. This assumes
			// FragTabs.tabItems holds one entry per page, in the same order as contents.
			public void onPageSelected(int position) {
				FragTabs.tabItems.get(position).updateTabColors();
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		PromoWrapper.removePromoWrapperListener(this);
		super.onDestroy();
	}

	@Override
	public void onItemSelectedListener(Content content) {
		// The selection is ignored until onCreate has set contents and the pager, and FragTabs has
		// built its tab items.
		if (contents != null && content != null && this.viewPager != null
				&& FragTabs.tabItems != null) {
			if (content.type == Content.Type.FULLSCREENHTML) {
				this.ivHeader.setVisibility(View.GONE);
			} else {
				this.ivHeader.setVisibility(View.VISIBLE);
			}
			// Tapping the tab that is already showing reloads it if it is a web view page, matched
			// by class simple name rather than instanceof. For example, tapping tab 2 while page 2
			// is shown calls refresh, and then page 2 is selected again.
			if (this.viewPager.getCurrentItem() == contents.indexOf(content)) {
				Fragment frag = this.fragAdapter.getItem(this.viewPager
						.getCurrentItem());
				if (frag.getClass().getSimpleName().equalsIgnoreCase(
						"FragWebView"))
					((FragWebView) frag).refresh();
			}
			this.viewPager.setCurrentItem(contents.indexOf(content), true);
			FragTabs.scrollToSelected(contents.indexOf(content));
		}
	}

	/**
	 * Pager adapter that builds one fragment per entry of the static contents list when it is
	 * constructed, so contents must already be loaded. Audio, movie and PDF entries share
	 * FragMedia, RSS gets FragRss, and every other type, including full-screen HTML, gets
	 * FragWebView.
	 */
	public static class MyAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		public MyAdapter(FragmentManager fm, Context context) {
			super(fm);

			for (Content content : contents) {
				switch (content.type) {
				case AUDIO:
				case MOVIE:
				case PDF:
					FragMedia fragMedia = new FragMedia(content);
					this.fragments.add(fragMedia);
					break;
				case RSS:
					FragRss fragRss = new FragRss(content);
					this.fragments.add(fragRss);
					break;
				default:
					FragWebView fragWebView = new FragWebView(content);
					this.fragments.add(fragWebView);
				}
			}
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		switch (keyCode) {
		// The current fragment gets the first chance to consume back. If its backPressed returns
		// false, back from any page other than the first jumps to page 0, and back on page 0 opens
		// the quit dialog.
		case KeyEvent.KEYCODE_BACK:
			Fragment frag = this.fragAdapter.getItem(this.viewPager
					.getCurrentItem());
			if (frag.getClass().getSimpleName().equalsIgnoreCase("FragRss"))
				returnValue = ((FragRss) frag).backPressed();
			else if (frag.getClass().getSimpleName()
					.equalsIgnoreCase("FragWebView"))
				returnValue = ((FragWebView) frag).backPressed();
			// if the value is false, the backPressed method hasn't done
			// something, so we set the default
			if (!returnValue)
				if (this.viewPager.getCurrentItem() != 0) {
					this.viewPager.setCurrentItem(0, true);
					FragTabs.scrollToSelected(0);
					returnValue = true;
				} else if (this.viewPager.getCurrentItem() == 0) {
					// returnValue stays false here, so the key is reported as not handled while
					// the dialog is showing.
					Dialog dialog = new DialogQuit(this);
					dialog.show();
				} else
					returnValue = super.onKeyDown(keyCode, event);
			break;

		default:
			returnValue = super.onKeyDown(keyCode, event);
			break;
		}
		return returnValue;
	}

	@Override
	public void BPAdViewDidDisplayAd(BPAdView adView) {
		// The banner is made visible only after an ad has actually been displayed.
		adView.setVisibility(View.VISIBLE);
	}

	@Override
	public void BPAdViewFailedToDisplayAd(BPAdView adView,
			Boolean displayingSomeAd) {
		// The banner is hidden only when the failure leaves no ad on screen; if an earlier ad is
		// still showing, it stays visible.
		if (!displayingSomeAd) {
			adView.setVisibility(View.GONE);
		}

	}

	@Override
	public String BPAdViewGetAdmobKey(BPAdView adView) {
		// The ad key comes from the app configuration, not from the banner itself.
		return this.configUtil.getAdmobKey();
	}

	@Override
	public boolean promoWrapperShouldShowOfferWall(PromoWrapper wrapper) {
		// Whether the offer wall may appear is decided entirely by the configuration flag.
		return this.configUtil.isAppWallEnabled();
	}
}
