/*
 * Drives UpdateUtil.checkUpdate with a ready AppUpdateInfo against a Robolectric activity and
 * counts the dialogs each check shows. It also reads the "update" preferences to see what a mute
 * choice stores. The silent check must stay quiet for the installed version and for a muted one.
 * The asked check shows two dialogs in both of its cases, and the latest one carries the result.
 */
package com.sq.sdk.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** When the update check offers a release, and in which dialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdateUtilTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * These are the preferences under which the mute choice keeps the version and ishint keys.
	 */
	private final SharedPreferences update = activity.getSharedPreferences("update", Activity.MODE_PRIVATE);

	private static AppUpdateInfo release(String version, String url, String intro) {
		AppUpdateInfo info = new AppUpdateInfo();
		info.setVersion(version);
		info.setUpdate_url(url);
		info.setIntro(intro);
		return info;
	}

	/** Runs one check to its end, as its thread and the UI thread would, and returns the dialogs it showed. */
	private int check(boolean asked, AppUpdateInfo info) throws InterruptedException {
		// Counts are taken as a difference because getShownDialogs keeps growing across the checks
		// within one test.
		int before = ShadowDialog.getShownDialogs().size();
		new UpdateUtil(activity, "http://updates.bellserver.example/android/update.php", "121115").checkUpdate(asked, info);
		// Fifty rounds of a 10 ms sleep and a main-looper idle give the check's thread about half
		// a second to post its dialogs; a slower check would count as showing none.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowDialog.getShownDialogs().size() - before;
	}

	@Test
	public void theSilentCheckOffersOnlyAnotherReleaseThatIsNotMuted() throws Exception {
		assertEquals(0, check(false, release("121115", "http://h/a.apk", "x")));
		assertEquals(1, check(false, release("130301", "http://h/a.apk", "x")));

		// A muted 130301 is skipped, but the newer 130401 is offered again, and the flag must then
		// be reset to false.
		update.edit().putString("version", "130301").putBoolean("ishint", true).commit();
		assertEquals(0, check(false, release("130301", "http://h/a.apk", "x")));
		assertEquals(1, check(false, release("130401", "http://h/b.apk", "x")));
		assertFalse(update.getBoolean("ishint", true));
	}

	@Test
	public void aReleaseWithoutAnAddressIsUpToDateAndOneWithoutIntroGetsThePlainOffer() throws Exception {
		assertEquals(2, check(true, release("130301", "", "x")));
		assertEquals("您当前的版本已经是最新的！", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

		assertEquals(2, check(true, release("130301", "http://h/a.apk", null)));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout content = (LinearLayout) ((ScrollView) shadowOf(offer).getView()).getChildAt(0);
		assertEquals(1, content.getChildCount());
		// With intro null, the content holds only the row with the mute checkbox. Clicking it must
		// store the offered version with ishint set to true.
		CheckBox mute = (CheckBox) ((LinearLayout) content.getChildAt(0)).getChildAt(0);
		mute.performClick();
		assertTrue(update.getBoolean("ishint", false));
		assertEquals("130301", update.getString("version", null));
	}
}
