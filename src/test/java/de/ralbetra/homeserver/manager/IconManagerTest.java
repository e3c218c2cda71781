/*
 * Checks how IconManager turns icon names into drawables. An SVG icon is drawn to a bitmap of the
 * asked width and height and kept in a cache until onLowMemory. A PNG zip entry yields a
 * NinePatchDrawable. Names that are unknown, or whose SVG cannot be parsed, yield the same
 * fallback icon. The last test writes a broken SVG into the design's icon zip and flushes the
 * manager before asking for it.
 */
package de.ralbetra.homeserver.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import de.ralbetra.homeserver.TestApp;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Icons of the design, as the pages ask IconManager for them. */
@RunWith(RobolectricTestRunner.class)
public class IconManagerTest {

    private IconManager icons;

    @Before
    public void start() {
        TestApp.startHomeServerActivity();
        icons = ManagerFactory.getIconManager();
    }

    @After
    public void reset() {
        TestApp.reset();
    }

    /**
     * Throws ClassCastException when the drawable is not a BitmapDrawable, for example a
     * nine-patch.
     */
    private static Bitmap bitmap(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    @Test
    public void svgIconIsDrawnAtTheAskedSizeAndCached() {
        // At 40 by 20 the centre pixel (20,10) must be the led's red fill.
        Bitmap led = bitmap(icons.getDrawableN("led_red", 40, 20));
        assertEquals(40, led.getWidth());
        assertEquals(20, led.getHeight());
        assertEquals(Color.parseColor("#c62828"), led.getPixel(20, 10));
        // The same name and size must return the very same Bitmap object, which shows the result
        // is cached.
        assertSame(led, bitmap(icons.getDrawableN("led_red", 40, 20)));

        icons.onLowMemory();
        // After onLowMemory a new Bitmap must be drawn, so the cache was dropped.
        assertNotSame(led, bitmap(icons.getDrawableN("led_red", 40, 20)));
    }

    @Test
    public void pngZipGivesNinePatches() {
        assertTrue(icons.getDrawableN("button", 40, 20) instanceof NinePatchDrawable);
    }

    @Test
    public void unknownOrBrokenIconGivesTheNoGraphicsIcon() throws Exception {
        // An unknown name still gets an icon at the asked 30 pixels; its centre pixel is kept as
        // the mark of the fallback.
        Bitmap unknown = bitmap(icons.getDrawableN("no_such_icon", 30, 30));
        assertEquals(30, unknown.getWidth());
        int noGfx = unknown.getPixel(15, 15);

        File svgZip = ManagerFactory.getFileManager().getLocalFile("/quad/client/design_1/client_icons.svg.zip");
        // The zip is overwritten with one entry whose content is a truncated svg tag, so parsing
        // it must fail.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(svgZip))) {
            zip.putNextEntry(new ZipEntry("broken.svg"));
            zip.write("<svg".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        icons.flush();
        Bitmap broken = bitmap(icons.getDrawableN("broken", 30, 30));
        // The same centre pixel as the unknown icon shows that a parse failure falls back to the
        // same icon.
        assertEquals(noGfx, broken.getPixel(15, 15));
    }
}
