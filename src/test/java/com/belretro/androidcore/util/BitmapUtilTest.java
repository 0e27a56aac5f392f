/*
 * Tests BitmapUtil's sampled decoding and rounded bitmaps against solid red PNGs written to a
 * temporary folder. NATIVE graphics mode makes Robolectric really decode and draw, so output sizes
 * and single pixel colours can be checked.
 */
package com.belretro.androidcore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String png(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void samplesByPowersOfTwoKeepingAtLeastTheAskedSize() throws Exception {
        String path = png(400, 300);
        // 400x300 asked for 100x75: a sample size of 4 still meets both sides, giving exactly
        // 100x75.
        Bitmap quarter = BitmapUtil.decodeBitmap(path, 100, 75);
        assertEquals(100, quarter.getWidth());
        assertEquals(75, quarter.getHeight());
        // For 150x150, sample 4 would give 100x75, below the asked size, so sample 2 is used and
        // gives 200x150.
        Bitmap half = BitmapUtil.decodeBitmap(path, 150, 150);
        assertEquals(200, half.getWidth());
        // Zero target sizes decode at full size.
        assertEquals(400, BitmapUtil.decodeImageFile(path, 0, 0).getWidth());
        // An empty file cannot be decoded and gives null.
        assertNull(BitmapUtil.decodeBitmap(folder.newFile().getPath(), 100, 100));
    }

    @Test
    public void roundedBitmapHasTheSizeAndClearCorners() throws Exception {
        // Asked for 60 with radius 10, the result is a 60x60 square with a transparent corner and
        // opaque red in the centre.
        Bitmap round = BitmapUtil.getRoundedBitmap(png(400, 300), 60, 10f);
        assertEquals(60, round.getWidth());
        assertEquals(60, round.getHeight());
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(Color.RED, round.getPixel(30, 30));
        // A path that does not exist gives null rather than an exception.
        assertNull(BitmapUtil.getRoundedBitmap(folder.getRoot() + "/none.png", 60, 10f));
        // The default bitmap from the app's resources is rounded the same way.
        Bitmap face = BitmapUtil.getRoundedDefaultBitmap(RuntimeEnvironment.getApplication(), 40, 5f);
        assertEquals(40, face.getWidth());
        assertEquals(0, Color.alpha(face.getPixel(0, 0)));
    }
}
