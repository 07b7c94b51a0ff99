/*
 * Checks that the discoverer, once started and pointed at a local stub name-to-locations server,
 * deposits one lease per location it reports for a known URN and passes the observed address to
 * the tracker's addExternalIp. The results arrive after enqueue returns, so the test polls for
 * them.
 */
package com.alrolio.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import stubs.N2LServer;

public class NameToLocationsDiscovererTest {
	
	@Test
	public void depositsALeaseForEachLocationAndHandsOnTheObservedAddress() throws Exception {
		N2LServer server = new N2LServer(new File("stubs/data/n2l.txt"));
		// Port 0 lets the stub choose a free port, and start returns the one it got.
		int port = server.start(0);
		final List<String> addresses = new CopyOnWriteArrayList<String>();
		AbstractResourceTracker tracker = new AbstractResourceTracker() {
			public void addExternalIp(String ip) {
				addresses.add(ip);
			}
		};
		try {
			NameToLocationsDiscoverer discoverer = new NameToLocationsDiscoverer(tracker, "http://127.0.0.1:" + port + "/");
			discoverer.go();
			Urn urn = new Urn("URN:SHA1:pump-manual");
			discoverer.enqueue(urn);
			// An unknown URN is queued as well, and must not keep the known one's locations from
			// arriving.
			discoverer.enqueue(new Urn("urn:sha1:unknown"));
			
			// Waits at most ten seconds for both locations, checking every 20 ms; the asserts
			// below then report whatever is missing.
			long deadline = System.currentTimeMillis() + 10000;
			while (tracker.getLocations(urn).size() < 2 && System.currentTimeMillis() < deadline)
				Thread.sleep(20);
			assertEquals(Set.of("http://127.0.0.1:8080/files/pump-manual.pdf", "http://127.0.0.2:8080/mirror/pump-manual.pdf"), tracker.getLocations(urn));
			assertTrue(addresses.contains("127.0.0.1"));
		} finally {
			server.stop();
		}
	}
}
