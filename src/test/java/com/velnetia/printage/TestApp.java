package com.velnetia.printage;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velnetia.printage.models.AppInfo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import server.ReplacementServer;

/**
 * The app as the tests run it: one replacement server on 127.0.0.1 for the whole run (ServerURL
 * reads its address once), and Main started on it.
 */
public class TestApp {

	static ReplacementServer server;
	static int port;
	static boolean pays;

	/** The shared server; started again on the same port when a test asks billing to pay or not. */
	public static synchronized ReplacementServer server(boolean billingPays) throws IOException {
		if (server != null && pays == billingPays) return server;
		if (server != null) server.stop();
		File data = new File("target/test-server");
		if (server == null) {	// each run starts from the seed data
			HostHttp.install();
			try (Stream<Path> old = Files.walk(data.toPath())) {
				old.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			} catch (NoSuchFileException e) {
				// no earlier run
			}
		}
		server = ReplacementServer.start(port, data, billingPays);
		port = server.port();
		pays = billingPays;
		return server;
	}

	/** Starts Main against the server (billing unpaid) and lets the first page settle. */
	public static ActivityController<Main> start() throws IOException {
		server(false);
		AppInfo.renewAppCaps = true;	// as in a new process: the first page asks for the app caps again
		ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
		settle(1500);
		return c;
	}

	/** Main as the app starts it, minus its first page and that page's own server calls. */
	public static ActivityController<Main> startWithoutFirstPage() {
		Class<? extends nuPhotoPage> firstPage = Main.pages.remove("ChooseProduct");
		try {
			return Robolectric.buildActivity(Main.class).setup();
		} finally {
			Main.pages.put("ChooseProduct", firstPage);
		}
	}

	/** Runs the main looper for about ms, letting background work and the server answer. */
	public static void settle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Runs the main looper until the condition holds, for at most ms. */
	public static boolean settleUntil(BooleanSupplier done, long ms) {
		for (long t = 0; t < ms; t += 50) {
			if (done.getAsBoolean()) return true;
			settle(50);
		}
		return done.getAsBoolean();
	}
}
