package com.torritix.host;

import com.torritix.host.card.SimulatedCaSim;
import com.torritix.host.server.ServerStandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part that tests and the start share, what a phone and the outside world give the app
 * under Robolectric: the service bound, Bluetooth on and the simulated CA-SIM in reach (CardHost),
 * and the server stand-in started on 127.0.0.1 with the server setting pointing at it.
 */
public final class Host {
	private static ServerStandIn server;

	private Host() {
	}

	/**
	 * A new phone: an empty external storage that stays in one place for the whole run, as /sdcard
	 * does (the app keeps paths into it in static fields).
	 */
	public static SimulatedCaSim setUp() throws Exception {
		tearDown();
		File sdcard = new File("target/sdcard").getAbsoluteFile();
		if (sdcard.exists()) {
			try (Stream<Path> files = Files.walk(sdcard.toPath())) {
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		server = ServerStandIn.start();
		return CardHost.install(RuntimeEnvironment.getApplication());
	}

	public static ServerStandIn server() {
		return server;
	}

	public static void tearDown() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
