/*
 * Writes two solid-colour 40×30 PNGs into the cache directory and opens ImageActivity with their
 * file URLs. It checks the counter text, that each page fragment decodes its bitmap, and paging to
 * the second image. Without extra_current_url, the activity finishes. Native graphics mode decodes
 * real pixels, so colours and sizes can be checked.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActivityTest {

    private static String image(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file.getAbsolutePath();
    }

    /**
     * The index is into the support fragment manager's list.
     */
    private static ImageViewerFragment page(ImageActivity activity, int index) throws Exception {
        ImageViewerFragment page = (ImageViewerFragment) activity.getSupportFragmentManager().getFragments().get(index);
        // Waits up to 100 × 50 ms for the bitmap; the page is returned even if the bitmap is still
        // null, so the callers' asserts fail.
        for (int i = 0; i < 100 && page.bitmap == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return page;
    }

    @Test
    public void showsTwoImagesAndPagesBetweenThem() throws Exception {
        String first = image("a.png", 0xFFFF0000), second = image("b.png", 0xFF00FF00);
        // extra_urls joins the URLs with a comma; extra_current_url picks the starting page, here
        // the first, hence "1/2".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putExtra("extra_urls", first + "," + second).putExtra("extra_current_url", first);
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        TextView number = (TextView) activity.findViewById(R.id.image_number);
        assertEquals("1/2", number.getText().toString());
        assertEquals(40, page(activity, 0).bitmap.getWidth());

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // Idling lets the page change update the counter to "2/2".
        ShadowLooper.idleMainLooper();
        assertEquals("2/2", number.getText().toString());
        assertNotNull(page(activity, 1).bitmap);
        // The top-left pixel must be the opaque green the second file was filled with.
        assertEquals(0xFF00FF00, page(activity, 1).bitmap.getPixel(0, 0));

        // opened with the list alone, without a current image, the screen closes
        ImageActivity listOnly = Robolectric.buildActivity(ImageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ImageActivity.class).putExtra("extra_urls", first + "," + second)).setup().get();
        // The screen finishes during setup when no current image is given.
        assertTrue(listOnly.isFinishing());
    }
}
