package de.valdenia.appcreator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import de.valdenia.appcreator.gui.ActMain;
import de.valdenia.appcreator.gui.FragTabs;
import de.valdenia.appcreator.gui.TabItem;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as a user would open it, prints its tabs and what the first page shows,
 * and saves a picture of the screen to target/screen.png. Serve stubs/web on port 8765 first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		ActMain main = AppHost.startMain();
		// give the first page time to fetch what it shows
		AppHost.idleUntil(() -> false);

		for (TabItem tabItem : FragTabs.tabItems) {
			System.out.println("Tab: " + tabItem);
		}
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// Only the first page's views are printed.
		print(((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView());

		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// The first drawing starts the lists' fade-in animations, the later ones show them finished.
		// Each sets the frame time, as the device's renderer does before it draws a frame.
		for (int frame = 0; frame < 3; frame++) {
			// mAttachInfo and mDrawingTime are hidden framework fields reached by name, so
			// renaming them breaks this only when it runs. Idling a second between drawings lets
			// the animations run to their end.
			Object attachInfo = ReflectionHelpers.getField(screen, "mAttachInfo");
			ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
			screen.draw(new Canvas(bitmap));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// The path is relative to the working directory, and the target directory has to exist
		// already.
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + file.getAbsolutePath());
	}

	/**
	 * Views that aren't visible are skipped together with their children. WebView is a ViewGroup,
	 * so it is checked first and prints its URL instead of its children.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			System.out.println("Page: web view showing " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("Page: " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
