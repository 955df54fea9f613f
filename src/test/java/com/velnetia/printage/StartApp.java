package com.velnetia.printage;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import server.ReplacementServer;

/**
 * The app's start in its host: the replacement server on 127.0.0.1, then Main in Robolectric, as
 * a new user opens it; its window is saved as target/start/Main.png.
 * Run: mvn -B test -Dtest=StartApp (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		HostHttp.install();
		ReplacementServer server = ReplacementServer.start(Integer.getInteger("server.port", 0), new File("target/server-data"), false);
		try (ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup()) {
			for (int i = 0; i < 50; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			View root = c.get().getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			// view animations (the spinner's fade) move on with the frames' drawing time
			Field attachInfo = View.class.getDeclaredField("mAttachInfo");
			attachInfo.setAccessible(true);
			Object frame = attachInfo.get(root);
			Field drawingTime = frame.getClass().getDeclaredField("mDrawingTime");
			drawingTime.setAccessible(true);
			for (int i = 0; i < 5; i++) {
				drawingTime.setLong(frame, SystemClock.uptimeMillis());
				root.draw(new Canvas(bitmap));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			File dir = new File("target/start");
			dir.mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(dir, "Main.png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("start: page " + Main.curPage + ", window saved to target/start/Main.png");
		} finally {
			server.stop();
		}
	}
}
