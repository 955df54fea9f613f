/*
 * Converts Android bitmaps to YUV bytes and encodes them as JPEG. A static fixed-point table gives
 * each 8-bit R, G or B value its share of Y, Cb and Cr, so one output sample costs three table
 * reads, an add and a shift. compress and compressNoRecycle get NV21 bytes from the native
 * rgbYccConvert and hand them to YuvImage, which writes the JPEG to the given stream.
 */
package com.velnetia.printage.libs;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.FileOutputStream;

public class LibJPEG {

	private static final int JSAMPLE_SIZE = 256;
	private static final int CENTERJSAMPLE = 128;
	private static final int SCALEBITS = 16;
	private static final int CBCR_OFFSET = CENTERJSAMPLE << SCALEBITS;
	private static final int ONE_HALF = 1 << (SCALEBITS - 1);
	private static final int R_Y_OFFSET = 0;
	private static final int G_Y_OFFSET = JSAMPLE_SIZE;
	private static final int B_Y_OFFSET = JSAMPLE_SIZE * 2;
	private static final int R_CB_OFFSET = JSAMPLE_SIZE * 3;
	private static final int G_CB_OFFSET = JSAMPLE_SIZE * 4;
	private static final int B_CB_OFFSET = JSAMPLE_SIZE * 5;
	private static final int R_CR_OFFSET = JSAMPLE_SIZE * 6;
	private static final int G_CR_OFFSET = JSAMPLE_SIZE * 7;
	private static final int B_CR_OFFSET = JSAMPLE_SIZE * 8;
	private static final int TABLE_SIZE = JSAMPLE_SIZE * 9;
	/**
	 * Nine 256-entry slices sit at the *_OFFSET bases, with values in 16.16 fixed point. The Y
	 * weights sum to 65536, so white gives (65536*255 + 32768) >> 16 = 255, and CBCR_OFFSET
	 * centres chroma at 128.
	 */
	private static final int rgb_ycc_tab[] = new int[TABLE_SIZE];

	static {
		int i;
		for (i = 0; i < JSAMPLE_SIZE; i++) {
			rgb_ycc_tab[i + R_Y_OFFSET] = FIX(0.299) * i;
			rgb_ycc_tab[i + G_Y_OFFSET] = FIX(0.587) * i;
			rgb_ycc_tab[i + B_Y_OFFSET] = FIX(0.114) * i + ONE_HALF;
			rgb_ycc_tab[i + R_CB_OFFSET] = (-FIX(0.168735892)) * i;
			rgb_ycc_tab[i + G_CB_OFFSET] = (-FIX(0.331264108)) * i;
			// ONE_HALF - 1 keeps the top of the range in a byte: b=255 with r=g=0 gives (8355840 +
			// 8388608 + 32767) >> 16 = 255, not 256.
			rgb_ycc_tab[i + B_CB_OFFSET] = FIX(0.5) * i + CBCR_OFFSET
					+ ONE_HALF - 1;
			rgb_ycc_tab[i + R_CR_OFFSET] = FIX(0.5) * i + CBCR_OFFSET
					+ ONE_HALF - 1;
			rgb_ycc_tab[i + G_CR_OFFSET] = (-FIX(0.418687589)) * i;
			rgb_ycc_tab[i + B_CR_OFFSET] = (-FIX(0.081312411)) * i;
		}
	}

	/**
	 * Rounds x to 16.16 fixed point, e.g. FIX(0.299) = (int)(19595.264 + 0.5) = 19595.
	 */
	private static int FIX(double x) {
		return ((int) ((x) * (1L << SCALEBITS) + 0.5));
	}

	// src/main/jni/libjpeg.c, built into liblibjpeg.so
	static {
		System.loadLibrary("libjpeg");
	}

	static native byte[] rgbYccConvert(Bitmap image_data, int stride, int height);

	// Writes NV21: the Y plane first, then interleaved Cr/Cb samples for every 2x2 block
	static void rgb_ycc_convert(Bitmap image_data, int stride, int height,
			byte[] baos) {
		int[] rgb_ycc = rgb_ycc_tab;
		int[] rgb = new int[stride];

		// Chroma follows the Y plane and is sampled from the top-left pixel of each 2x2 block, not
		// averaged, so even sizes need stride*height*3/2 bytes.
		int uv_offset = stride * height;
		int ycc_offset = 0;
		int idx = 0;

		for (int j = 0; j < height; j++) {
			image_data.getPixels(rgb, 0, stride, 0, j, stride, 1);
			for (int i = 0; i < stride; i++) {
				int r = (rgb[i] & 0x00FF0000) >> 16;
				int g = (rgb[i] & 0x0000FF00) >> 8;
				int b = rgb[i] & 0x000000FF;

				baos[ycc_offset] = (byte) ((rgb_ycc[r + R_Y_OFFSET]
						+ rgb_ycc[g + G_Y_OFFSET] + rgb_ycc[b + B_Y_OFFSET]) >> SCALEBITS);

				if (j % 2 == 0 && idx % 2 == 0) {
					baos[uv_offset++] = (byte) ((rgb_ycc[r
							+ R_CR_OFFSET] + rgb_ycc[g + G_CR_OFFSET] + rgb_ycc[b
							+ B_CR_OFFSET]) >> SCALEBITS);
					baos[uv_offset++] = (byte) ((rgb_ycc[r + R_CB_OFFSET]
							+ rgb_ycc[g + G_CB_OFFSET] + rgb_ycc[b
							+ B_CB_OFFSET]) >> SCALEBITS);
				}

				ycc_offset++;
				idx++;
			}
		}
	}

	/**
	 * Packs Y0 Cb Y1 Cr at two bytes per pixel: idx grows by 2 for each pixel, so sel alternates
	 * between 0 and 2, and pixel 0 fills bytes 0-1 while pixel 1 fills bytes 2-3.
	 */
	static void rgb_yuy2_convert(Bitmap bitmap, int width, int height,
			byte[] out) {
		int[] rgb_ycc = rgb_ycc_tab;
		int[] rgb = new int[width];
		int idx = 0;

		for (int j = 0; j < height; j++) {
			bitmap.getPixels(rgb, 0, width, 0, j, width, 1);
			for (int i = 0; i < width; i++) {
				int r = (rgb[i] & 0x00FF0000) >> 16;
				int g = (rgb[i] & 0x0000FF00) >> 8;
				int b = rgb[i] & 0x000000FF;

				int sel = idx % 4;
				out[idx++] = (byte) ((rgb_ycc[r + R_Y_OFFSET]
						+ rgb_ycc[g + G_Y_OFFSET] + rgb_ycc[b + B_Y_OFFSET]) >> SCALEBITS);
				if (sel == 0) {
					out[idx++] = (byte) ((rgb_ycc[r + R_CB_OFFSET]
							+ rgb_ycc[g + G_CB_OFFSET] + rgb_ycc[b
							+ B_CB_OFFSET]) >> SCALEBITS);
				} else if (sel == 2) {
					out[idx++] = (byte) ((rgb_ycc[r + R_CR_OFFSET]
							+ rgb_ycc[g + G_CR_OFFSET] + rgb_ycc[b
							+ B_CR_OFFSET]) >> SCALEBITS);
				}
			}
		}
	}

	/**
	 * Trims odd sizes so NV21's 2x2 blocks fit, e.g. 1001x751 encodes as 1000x750. bm is recycled,
	 * so callers must not reuse it; returns {1 or 0 for compressToJpeg's result, w, h}.
	 */
	public static int[] compress(Bitmap bm, int q, FileOutputStream fos) {
		int w = bm.getWidth();
		int h = bm.getHeight();
		if (w % 2 != 0)
			w -= 1;
		if (h % 2 != 0)
			h -= 1;
		byte[] baos = rgbYccConvert(bm, w, h);
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
		}
		YuvImage yuvImage = new YuvImage(baos, ImageFormat.NV21, w, h, null);
		boolean result = yuvImage.compressToJpeg(new Rect(0, 0, w, h), q, fos);
		return new int[] { (result ? 1 : 0), w, h };
	}

	/**
	 * Uses the same trimming and encoding as compress, but the bitmap stays usable and the success
	 * flag is dropped.
	 */
	public static void compressNoRecycle(Bitmap bm, int q, FileOutputStream fos) {
		int w = bm.getWidth();
		int h = bm.getHeight();
		if (w % 2 != 0)
			w -= 1;
		if (h % 2 != 0)
			h -= 1;
		byte[] baos = rgbYccConvert(bm, w, h);
		YuvImage yuvImage = new YuvImage(baos, ImageFormat.NV21, w, h, null);
		yuvImage.compressToJpeg(new Rect(0, 0, w, h), q, fos);
	}

}
