/*
 * Tests the NV21 colour conversion and Util.resizeImage. Random bitmaps check that the two
 * converters give the same bytes, and a hand-worked 2x2 image pins the byte layout. JPEGs written
 * into a temporary folder check the size resizeImage reports and the sizes of the print, thumbnail
 * and "-ori" files it writes.
 */
package com.velnetia.printage.libs;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.ProductInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

/** The print-size image: LibJPEG's NV21 conversion and the sizes Util.resizeImage writes. */
@RunWith(RobolectricTestRunner.class)
public class LibJPEGTest {

	@Rule public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void nativeNv21MatchesTheJavaTwin() {
		// A fixed seed gives the same pixels on every run.
		Random random = new Random(7);
		for (int[] size : new int[][] {{2, 2}, {6, 4}, {40, 30}}) {
			int w = size[0], h = size[1];
			int[] pixels = new int[w * h];
			for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt(0x1000000);
			Bitmap b = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
			// Holds the full Y plane plus one Cr/Cb pair per 2x2 block, so 6x4 needs 24 + 12 = 36
			// bytes.
			byte[] twin = new byte[w * h * 3 / 2];
			LibJPEG.rgb_ycc_convert(b, w, h, twin);
			// One converter fills a given array and the other returns its own; they must agree
			// byte for byte.
			assertArrayEquals(twin, LibJPEG.rgbYccConvert(b, w, h));
		}
		// Y plane, then Cr before Cb (NV21): white 255/128/128, red 76/255/85
		Bitmap two = Bitmap.createBitmap(new int[] {0xffff0000, 0xffffffff, 0xffffffff, 0xffffffff}, 2, 2, Bitmap.Config.ARGB_8888);
		byte[] nv21 = LibJPEG.rgbYccConvert(two, 2, 2);
		// The chroma pair is red's own (Cr 255, Cb 85). An average over the block would give Cr
		// near 160, so the pair comes from the top-left pixel.
		assertArrayEquals(new int[] {76, 255, 255, 255, 255, 85}, unsigned(nv21));
	}

	/**
	 * Java bytes are signed, so masking keeps 255 from reading as -1.
	 */
	static int[] unsigned(byte[] b) {
		int[] out = new int[b.length];
		for (int i = 0; i < b.length; i++) out[i] = b[i] & 0xff;
		return out;
	}

	/**
	 * The colour changes at column w / 2: in a 3000-wide photo, columns 0 to 1499 are red.
	 */
	File photo(String name, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, x < w / 2 ? 0xff0000 : 0x0000ff);
		File f = new File(dir.getRoot(), name);
		ImageIO.write(img, "jpg", f);
		return f;
	}

	static int[] size(String path) throws Exception {
		BufferedImage img = ImageIO.read(new File(path));
		return new int[] {img.getWidth(), img.getHeight()};
	}

	@Test
	public void resizeImageWritesThePrintSizeAndTheThumb() throws Exception {
		// Points the app's path at the temporary folder, so the files resizeImage writes land
		// there.
		AppInfo.appPath = dir.getRoot().getPath();
		ProductInfo.curProduct.productName = "canvas";
		// longer side cut to sizeMax (2400), even sides for the 2x2 chroma blocks; red left, blue right
		Util.resizeOutParams big = Util.resizeImage(photo("big.jpg", 3000, 2001).getPath(), 1, true);
		assertTrue(big.valid);
		assertArrayEquals(new int[] {2400, 1600}, new int[] {big.width, big.height});
		assertArrayEquals(new int[] {2400, 1600}, size(big.URL));
		BufferedImage print = ImageIO.read(new File(big.URL));
		// 3000x2001 scales to 2400 by 1600.8, cut to 1600. The red/blue edge moves to column 1200,
		// so 1150 is red and 1250 is blue.
		assertEquals(Arrays.asList(0xff, 0, 0), rgb(print.getRGB(1150, 800)));
		assertEquals(Arrays.asList(0, 0, 0xff), rgb(print.getRGB(1250, 800)));
		// The thumb's shorter side is 300, so its width is 2400 * 300 / 1600 = 450.
		assertArrayEquals(new int[] {450, 300}, size(big.URL + "-" + AppInfo.filterType[0]));	// shorter side sizeMaxThumb (300)
		assertArrayEquals(new int[] {3000, 2001}, size(big.URL + "-ori"));

		// a smaller photo keeps its size less the odd row and column; orientation 6 (turned) swaps the sizes it reports
		Util.resizeOutParams odd = Util.resizeImage(photo("odd.jpg", 1001, 667).getPath(), 6, false);
		assertArrayEquals(new int[] {666, 1000}, new int[] {odd.width, odd.height});
		assertArrayEquals(new int[] {1000, 666}, size(odd.URL));
		// With the third argument false, no "-ori" copy is written.
		assertFalse(new File(odd.URL + "-ori").exists());
	}

	static java.util.List<Integer> rgb(int c) {
		// JPEG is lossy: the channel rounded to 0 or 255
		return Arrays.asList(Math.round(((c >> 16) & 0xff) / 255f) * 255, Math.round(((c >> 8) & 0xff) / 255f) * 255, Math.round((c & 0xff) / 255f) * 255);
	}
}
