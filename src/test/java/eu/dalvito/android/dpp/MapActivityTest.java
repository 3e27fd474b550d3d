/*
 * Drives MapActivity on the tram map and checks its zoom level, image size and scroll position
 * after taps, drags and zoom-out clicks. openMap sets the shared fields that every other helper
 * reads, so each test calls it first. Touches are built as MotionEvents and sent to the map view.
 * After each step the main looper is idled, so the asserts see the state once queued work has run.
 * A shadow class makes decoding fail with OutOfMemoryError, which tests the dialog path.
 */
package eu.dalvito.android.dpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/***
 * What the map screen does, on the 2000x1500 tram map and Robolectric's
 * 320x470 screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

	/***
	 * Makes decoding the map run out of memory.
	 */
	@Implements(BitmapFactory.class)
	public static class ShadowOutOfMemoryBitmapFactory {
		@Implementation
		protected static Bitmap decodeResource(Resources res, int id) {
			throw new OutOfMemoryError();
		}
	}

	private ActivityController<MapActivity> controller;
	private MapActivity activity;
	private MyImageView map;
	private View zoomOut;

	private void openMap() {
		Intent i = new Intent().putExtra(MapActivity.EXTRA_KEY_MAP_ID, R.drawable.map_tram);
		controller = Robolectric.buildActivity(MapActivity.class, i).setup();
		activity = controller.get();
		// The activity's own layout is the first child of android.R.id.content, and the map view
		// is the first child of that layout.
		ViewGroup mainLayout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The layout can be empty, as in the out-of-memory test, so map and zoomOut then stay
		// null, and that test does not use them.
		if (mainLayout.getChildCount() > 0) {
			map = (MyImageView) mainLayout.getChildAt(0);
			zoomOut = activity.findViewById(R.id.btnZoomOut);
		}
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A down and an up at the same point, 50 ms apart, with no move in between.
	 */
	private void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/***
	 * Drags the finger from (x, y) by (dx, dy) in steps of at most 5 pixels
	 */
	private void drag(float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// The cast binds before the division, so it is integer division. For (-100, -60) this
		// gives 100 / 5 = 20 steps of (-5, -3). With no movement, steps is 0 and the loop is
		// skipped, so it never divides by zero.
		int steps = (int) Math.max(Math.abs(dx), Math.abs(dy)) / 5;
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int k = 1; k <= steps; k++) {
			map.dispatchTouchEvent(MotionEvent.obtain(t, t + k, MotionEvent.ACTION_MOVE,
					x + dx * k / steps, y + dy * k / steps, 0));
		}
		// The up event lands exactly on the end point, with a time after the last move.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + steps + 1, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle();
	}

	/**
	 * The image is the map view's only checked child, and the scroll is read from the map view
	 * itself.
	 */
	private void assertMap(int zoom, int width, int height, int scrollX, int scrollY) {
		View image = map.getChildAt(0);
		assertEquals(zoom, map.getCurrentZoomLevel());
		assertEquals(width, image.getWidth());
		assertEquals(height, image.getHeight());
		assertEquals(scrollX, map.getScrollX());
		assertEquals(scrollY, map.getScrollY());
	}

	private Bitmap bitmap() {
		return ((BitmapDrawable) ((ImageView) map.getChildAt(0)).getDrawable()).getBitmap();
	}

	@Test
	public void openShowsTheMapAtLevelOneWithZoomOutHidden() {
		openMap();
		// The bitmap keeps the full 2000 pixel width, and only its laid-out size is scaled.
		assertEquals(2000, bitmap().getWidth());
		// 0.35 of 2000x1500, scrolled to half the screen (160, 235), then
		// kept inside the edges of the display less 50 pixels: 1500 * 0.35 - 420
		assertMap(1, 700, 525, 160, 105);
		assertEquals(View.INVISIBLE, zoomOut.getVisibility());
	}

	@Test
	public void tapZoomsInAroundThePointUntilTheTopLevel() {
		openMap();
		tap(100, 100);
		// (160 + 100) * 1200 / 700 - 320 / 2 and (105 + 100) * 900 / 525 - 470 / 2
		assertMap(2, 1200, 900, 285, 116);
		assertEquals(View.VISIBLE, zoomOut.getVisibility());

		// Six taps take the level from 2 to 8.
		for (int level = 3; level <= 8; level++) {
			tap(0, 0);
		}
		// The scroll at the top level is taken as found, because the point is only that one more
		// tap leaves it unchanged.
		int scrollX = map.getScrollX();
		int scrollY = map.getScrollY();
		// 6000 x 4500 is 2000 x 1500 times 3.
		assertMap(8, 6000, 4500, scrollX, scrollY);
		tap(100, 100);
		assertMap(8, 6000, 4500, scrollX, scrollY);
	}

	@Test
	public void dragScrollsTheZoomedMapAndStopsAtItsEdges() {
		openMap();
		tap(100, 100);
		// Moving the finger by (-100, -60) scrolls by (+100, +60): 285 + 100 = 385 and 116 + 60 =
		// 176.
		drag(200, 300, -100, -60);
		assertMap(2, 1200, 900, 385, 176);

		// An overshooting drag stops where the image edge meets the screen edge: 1200 - 320 = 880
		// and 900 - 470 = 430.
		drag(300, 400, -1500, -1500);
		assertMap(2, 1200, 900, 1200 - 320, 900 - 470);
		drag(10, 10, 1500, 1500);
		assertMap(2, 1200, 900, 0, 0);
	}

	@Test
	public void zoomOutKeepsTheCentreAndHidesAtLevelOne() {
		openMap();
		tap(100, 100);
		zoomOut.performClick();
		idle();
		// centre (445, 351) * 700 / 1200 - (160, 235), kept at 0 and above
		assertMap(1, 700, 525, 99, 0);
		assertEquals(View.INVISIBLE, zoomOut.getVisibility());

		// A further zoom-out at level 1 changes nothing.
		zoomOut.performClick();
		idle();
		assertMap(1, 700, 525, 99, 0);
	}

	@Test
	@Config(shadows = ShadowOutOfMemoryBitmapFactory.class)
	public void notEnoughMemoryShowsADialogAndOkClosesTheMap() {
		// With the shadow, decoding the map throws, and the activity shows a dialog instead of the
		// map.
		openMap();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.no_memory), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.no_memory_message), shadowOf(dialog).getMessage());
		assertEquals(R.drawable.icon, shadowOf(dialog).getIconId());
		assertEquals(activity.getString(R.string.ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());

		// Clicking OK on the dialog finishes the activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void leavingTheMapFreesTheBitmapAndFinishes() {
		openMap();
		Bitmap bitmap = bitmap();
		// Pausing is enough both to recycle the map's bitmap and to finish the activity.
		controller.pause();
		assertTrue(bitmap.isRecycled());
		assertTrue(activity.isFinishing());
		// the map may still be drawn while the activity finishes
		map.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
	}
}
