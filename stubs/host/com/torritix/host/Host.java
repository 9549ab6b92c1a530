package com.torritix.host;

import com.torritix.host.card.SimulatedCaSim;
import com.torritix.host.server.ServerStandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part that tests and the start share, what a phone and the outside world give the app
 * under Robolectric: the service bound, Bluetooth on and the simulated CA-SIM in reach (CardHost),
 * and the server stand-in started on 127.0.0.1 with the server setting pointing at it.
 */
public final class Host {
	/** The app's own code, in the packages its sources name. */
	private static final Pattern APP = Pattern.compile(
			"(com\\.(torritix\\.(entranceguard|ca_entranceguard|parking)|mirotra|fenrinia|fenvora|zalrera|branerio)|cn\\.jpush)\\.|okio\\.(OkHttpUtil|MyFormEncodingBuilder)");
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

	/** The phone is switched off: the server stops, and the app's threads end as its process does. */
	public static void tearDown() {
		if (server != null) {
			server.stop();
			server = null;
		}
		endAppThreads();
	}

	/**
	 * Ends every thread that runs the app's code, but the test's own, as the end of the app's process
	 * would; otherwise a sync, a reconnect or a timer of one test reaches into the next one's files,
	 * card and main looper.
	 */
	@SuppressWarnings("deprecation")
	private static void endAppThreads() {
		List<Thread> ended = new ArrayList<>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() != Thread.currentThread() && runsApp(thread.getValue())) {
				thread.getKey().stop();
				ended.add(thread.getKey());
			}
		}
		for (Thread thread : ended) {
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private static boolean runsApp(StackTraceElement[] stack) {
		for (StackTraceElement frame : stack) {
			if (APP.matcher(frame.getClassName()).lookingAt()) {
				return true;
			}
		}
		return false;
	}
}
