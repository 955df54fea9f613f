package com.velnetia.printage;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * A device encodes a YuvImage to JPEG natively; Robolectric's compressToJpeg returns false and
 * writes nothing. This one converts the NV21 data (the only format the app gives it) to RGB with
 * the JFIF formulas and writes it with javax.imageio at the asked quality.
 */
@Implements(YuvImage.class)
public class YuvImageShadow {

	@RealObject YuvImage real;

	@Implementation
	protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
		if (real.getYuvFormat() != ImageFormat.NV21) return false;
		byte[] d = real.getYuvData();
		int w = real.getWidth(), h = real.getHeight();
		BufferedImage img = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
		for (int y = rect.top; y < rect.bottom; y++)
			for (int x = rect.left; x < rect.right; x++) {
				int c = w * h + (y / 2) * w + (x & ~1);
				float l = d[y * w + x] & 0xff, v = (d[c] & 0xff) - 128, u = (d[c + 1] & 0xff) - 128;
				img.setRGB(x - rect.left, y - rect.top, clamp(l + 1.402f * v) << 16
						| clamp(l - 0.344136f * u - 0.714136f * v) << 8 | clamp(l + 1.772f * u));
			}
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality / 100f);
		try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(img, null, null), param);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			writer.dispose();
		}
	}

	static int clamp(float f) {
		return Math.max(0, Math.min(255, Math.round(f)));
	}
}
