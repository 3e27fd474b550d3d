/*
 * Checks that the app's launcher entry opens Main and that each map button there starts
 * MapActivity with the right map. The test asks the package manager for the launch intent and
 * loads the activity class it names by reflection. It builds that activity and checks that it is
 * Main, has no title bar and shows the logo. It then clicks each button in turn and reads the
 * intent that the click started.
 */
package eu.dalvito.android.dpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/***
 * Starts the app as the launcher does and picks each map.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void launcherStartsMainAndEachButtonOpensItsMap() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("eu.dalvito.android.dpp");
		// The cast is unchecked because Class.forName returns Class<?>; a component that is not an
		// Activity would only fail later, in buildActivity.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launched = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(launched, launch).setup().get();
		assertTrue(main instanceof Main);
		assertTrue(main.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertNotNull(main.findViewById(R.id.Logo));

		// Each row pairs a button id with the drawable id that its click must pass to MapActivity.
		int[][] buttonsAndMaps = {
				{R.id.btnTram, R.drawable.map_tram},
				{R.id.btnBus, R.drawable.map_bus},
				{R.id.btnNight, R.drawable.map_night}};
		for (int[] buttonAndMap : buttonsAndMaps) {
			main.findViewById(buttonAndMap[0]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass of the loop sees
			// only the intent started by its own click.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
			// The default 0 makes a missing extra fail, as Android resource ids are never 0.
			assertEquals(buttonAndMap[1], started.getIntExtra(MapActivity.EXTRA_KEY_MAP_ID, 0));
		}
	}
}
