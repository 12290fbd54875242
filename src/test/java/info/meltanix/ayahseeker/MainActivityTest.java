/*
 * Drives MainActivity through launches with preset run counts and intents, and checks what it
 * starts, shows and stores. Covered are the companion-app button on each row, the first-run hint,
 * the title-bar links, the rating prompt, ads after the third run and their removal by a key
 * package, and the saving of query and scroll on pause. Started intents are read back from
 * Robolectric's queue.
 */
package info.meltanix.ayahseeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
	private static final String COMPANION = "info.meltanix.onenesspathfinder";

	/**
	 * commit writes at once, so the count is in place before the next launch reads it.
	 */
	private static void setRunCount(int runCount) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("runCount", runCount).commit();
	}

	private SearchResult launchWithResults() {
		launch(launcherIntent().putExtra("inputString", "light"));
		waitFor(() -> resultList().getCount() > 0);
		return (SearchResult) resultList().getItemAtPosition(0);
	}

	/**
	 * Robolectric removes the intent it returns, so each call gives the next activity started
	 * after the previous call.
	 */
	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Pause, stop and destroy run the exit path the ad tests watch. Clearing activity prevents
	 * later use of the destroyed one.
	 */
	private void exit() {
		controller.pause().stop().destroy();
		activity = null;
	}

	@Test
	public void rowButtonOpensTheCompanionAppOrItsStorePage() throws Exception {
		SearchResult first = launchWithResults();
		// getView with no view to reuse builds a fresh row whose button can be clicked. With no
		// companion installed, the app shows an install toast and opens the store page.
		resultList().getAdapter().getView(0, null, resultList()).findViewById(R.id.ImageButton_OP).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("install"));
		assertEquals("market://details?id=" + COMPANION, nextStarted().getDataString());

		// Registering a main launcher activity for the companion makes it resolvable, so the
		// second click starts it instead of the store page.
		ComponentName main = new ComponentName(COMPANION, COMPANION + ".Main");
		ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
		packageManager.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packageManager.addIntentFilterForActivity(main, filter);
		resultList().getAdapter().getView(0, null, resultList()).findViewById(R.id.ImageButton_OP).performClick();
		Intent companion = nextStarted();
		assertEquals(main, companion.getComponent());
		// The default of -1 makes the check fail if no verse index was passed.
		assertEquals(first.getIndex(), companion.getIntExtra("goToVerse", -1));
	}

	@Test
	public void firstRunsHintAndTitleBarOpensStoreAndWebsite() {
		launchWithResults();
		resultList().performItemClick(null, 0, 0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Long click on a result"));
		activity.findViewById(R.id.title_icon).performClick();
		assertEquals("market://details?id=" + activity.getPackageName(), nextStarted().getDataString());
		activity.findViewById(R.id.title_bar_website).performClick();
		Intent website = nextStarted();
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals("http", website.getData().getScheme());
	}

	@Test
	public void seventhRunAsksForARating() {
		// A run count of 7 should bring up the rating prompt. The wait allows for a dialog that
		// appears after setup returns.
		setRunCount(7);
		launch(launcherIntent());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.RATEAPP), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void bannerAndDailyInterstitialAfterTheThirdRun() {
		setRunCount(4);
		launch(launcherIntent());
		assertTrue(((ViewGroup) activity.findViewById(R.id.DfpAD)).getChildAt(0) instanceof PublisherAdView);
		exit();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Advertisement"));
		// The time of showing is stored, so a second exit on the same day skips the interstitial
		// and leaves the value unchanged.
		long shown = MainActivity.pref.getLong("InterstitialLastRun", 0);
		assertTrue(shown > 0);

		// Not again on the same day.
		launch(launcherIntent());
		exit();
		assertEquals(shown, MainActivity.pref.getLong("InterstitialLastRun", 0));
	}

	@Test
	public void adFreePurchaseRemovesAds() {
		// An installed package with this name acts as the ad-free purchase: no banner is added and
		// no interstitial time is stored.
		PackageInfo key = new PackageInfo();
		key.packageName = "info.meltanix.ayahseeker.key";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(key);
		setRunCount(4);
		launch(launcherIntent());
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.DfpAD)).getChildCount());
		exit();
		assertEquals(0, MainActivity.pref.getLong("InterstitialLastRun", 0));
	}

	@Test
	public void queryAndScrollAreKeptAcrossPauseAndAnIntentQueryWins() {
		launchWithResults();
		// The selection is applied later, so the test waits until row 10 is first visible before
		// pausing.
		resultList().setSelection(10);
		waitFor(() -> resultList().getFirstVisiblePosition() == 10);
		controller.pause();
		assertEquals("light", MainActivity.pref.getString("inputString", null));
		assertEquals(10, MainActivity.pref.getInt("scrollIndex", 0));
		// -1 is no orientation value, so a missing entry fails this check.
		assertEquals(activity.getResources().getConfiguration().orientation, MainActivity.pref.getInt("orientation", -1));
		controller.resume();
		assertEquals("light", ((EditText) activity.findViewById(R.id.SearchField)).getText().toString());
		// Resume reruns the query, so the list must hold more than 10 rows before position 10 can
		// be first visible again.
		waitFor(() -> resultList().getCount() > 10 && resultList().getFirstVisiblePosition() == 10);

		controller.pause();
		// The stored query is still light, but the mercy extra on the new launch takes its place.
		launch(launcherIntent().putExtra("inputString", "mercy"));
		assertEquals("mercy", ((EditText) activity.findViewById(R.id.SearchField)).getText().toString());
	}
}
