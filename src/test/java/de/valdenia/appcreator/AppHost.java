package de.valdenia.appcreator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import com.garritix.wrapper.PromoWrapper;

import de.valdenia.appcreator.config.ConfigurationUtility;
import de.valdenia.appcreator.gui.ActMain;
import de.valdenia.appcreator.gui.ActStart;
import de.valdenia.appcreator.gui.FragTabs;

import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays the device's part for the tests: starts the app as the launcher would and builds the
 * activities it starts.
 */
public final class AppHost {

	private AppHost() {
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static boolean idleUntil(BooleanSupplier condition) {
		// The ten seconds are wall-clock time. Each round moves the looper 20 ms on and sleeps 20
		// ms, so background threads such as network loads get real time to finish.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// The condition is checked before the deadline, so it gets one more check after the
			// last round.
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			SystemClock.sleep(20);
		}
	}

	/** Presses the back key on the activity, as the device does. */
	public static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Runs what the key event posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the tab at position and returns the view of the page it shows. */
	public static View showPage(ActMain main, int position) {
		// The tab's layout is clicked, not the pager moved, so the tab's own click handling runs.
		FragTabs.tabItems.get(position).getLayout().performClick();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
	}

	/** Starts ActStart in a fresh process and returns the Intent it starts ActMain with. */
	public static Intent startApp() {
		// A load that an earlier test started may still run on AsyncTask's serial thread; it ends
		// first, or it would load the configuration from that test's files into this process.
		FutureTask<Void> earlierTasksDone = new FutureTask<>(() -> null);
		// The serial executor runs tasks one at a time in order, so this empty task ends only
		// after every task queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(earlierTasksDone);
		try {
			earlierTasksDone.get(60, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new AssertionError("an earlier test's background task did not end", e);
		}
		// With both statics null, the app loads the configuration and the wrapper anew.
		ReflectionHelpers.setStaticField(ConfigurationUtility.class, "configuration", null);
		ReflectionHelpers.setStaticField(PromoWrapper.class, "sharedInstance", null);
		return nextStartedActivity(Robolectric.buildActivity(ActStart.class).setup().get());
	}

	/** Runs the main looper until the activity starts another one, and returns its Intent. */
	public static Intent nextStartedActivity(final Activity activity) {
		// A lambda can't assign a local, so the Intent is passed out through a one-element array.
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the Intent it returns. If nothing starts within ten
		// seconds, this returns null.
		idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Starts the app and builds the ActMain that ActStart starts. */
	public static ActMain startMain() {
		Intent intent = startApp();
		if (intent == null) {
			throw new AssertionError("ActStart started no activity");
		}
		return Robolectric.buildActivity(ActMain.class, intent).setup().get();
	}
}
