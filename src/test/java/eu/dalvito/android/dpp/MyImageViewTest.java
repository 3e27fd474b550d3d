/*
 * Builds MyImageView straight from a picture file and checks that it starts at the given level and
 * position. A blank 1000 x 800 PNG is written to a temporary file that is deleted when the JVM
 * exits. A bare Activity serves only as the Context. The asserts read the view's first child, its
 * bitmap and its layout params, and the view's own scroll.
 */
package eu.dalvito.android.dpp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/***
 * Shows a picture file, as the file constructor is called by its users.
 */
@RunWith(RobolectricTestRunner.class)
public class MyImageViewTest {

	@Test
	public void showsAPictureFileAtTheStartLevelAndPosition() throws Exception {
		File picture = File.createTempFile("map", ".png");
		picture.deleteOnExit();
		// The content of the image does not matter; only its size is checked, through the decoded
		// bitmap's width.
		ImageIO.write(new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB), "png", picture);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// The asserts show which arguments the view uses: 1000 and 800 as the image size, 3 as the
		// zoom level, and 20 and 10 as the scroll.
		MyImageView view = new MyImageView(activity, picture.getPath(), 1000, 800, 3, 20, 10, null);

		ImageView image = (ImageView) view.getChildAt(0);
		assertEquals(1000, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(3, view.getCurrentZoomLevel());
		// The layout size is the size passed in, not that size scaled for level 3.
		assertEquals(1000, image.getLayoutParams().width);
		assertEquals(800, image.getLayoutParams().height);
		assertEquals(20, view.getScrollX());
		assertEquals(10, view.getScrollY());
	}
}
