package com.torritix.host;

import com.torritix.host.card.SimulatedCaSim;
import com.torritix.host.server.ServerStandIn;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part that tests and the start share, what a phone and the outside world give the app
 * under Robolectric: the service bound, Bluetooth on and the simulated CA-SIM in reach (CardHost),
 * and the server stand-in started on 127.0.0.1 with the server setting pointing at it.
 */
public final class Host {
	private static ServerStandIn server;

	private Host() {
	}

	public static SimulatedCaSim setUp() throws Exception {
		tearDown();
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
