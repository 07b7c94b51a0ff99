/*
 * Exercises the lease rules of AbstractResourceTracker: how long a lease is granted, which
 * additions fire listener events, that a removed listener hears nothing more, and that leases
 * which are already over, or are granted no time, are refused or dropped.
 */
package com.alrolio.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class ResourceTrackerTest {
	private final Urn urn = new Urn("urn:sha1:pump-manual");
	
	@Test
	public void leasesAreCutToTheMaxAndNewUrnsAndUrlsFireEvents() {
		final List<String> events = new ArrayList<String>();
		ResourceTrackerListener listener = new ResourceTrackerAdapter() {
			public void resourceAdded(ResourceTrackerEvent rte) {
				events.add("resource " + rte.getUrn());
			}
			public void locationAdded(ResourceTrackerEvent rte) {
				events.add("location " + rte.getLocation());
			}
		};
		AbstractResourceTracker tracker = new AbstractResourceTracker() {};
		tracker.addResourceTrackerListener(listener);
		
		long granted = tracker.addLease(new Lease(urn, "http://a", Lease.LEASE_FOREVER));
		// A forever lease is cut to the tracker's maximum; the check accepts the maximum or one
		// less.
		assertTrue(granted <= tracker.getMaxLease() && granted >= tracker.getMaxLease() - 1);
		tracker.addLease(new Lease(urn, "http://b", 60));
		tracker.addLease(new Lease(urn, "http://a", 60));
		assertEquals(List.of("resource urn:sha1:pump-manual", "location http://a", "location http://b"), events);
		
		// Another tracker's events and those after removal reach no one.
		new AbstractResourceTracker() {}.addLease(new Lease(new Urn("urn:x:y"), "http://c", 60));
		tracker.removeResourceTrackerListener(listener);
		tracker.addLease(new Lease(urn, "http://d", 60));
		assertEquals(3, events.size());
		assertEquals(Set.of("http://a", "http://b", "http://d"), tracker.getLocations(urn));
	}
	
	@Test
	public void expiredLeasesAreDeniedAndDropped() throws Exception {
		AbstractResourceTracker tracker = new AbstractResourceTracker() {};
		// A negative duration is refused outright.
		assertEquals(Lease.LEASE_DENIED, tracker.addLease(new Lease(urn, "http://old", -5)));
		
		tracker.setInitialMaxLease(0);
		tracker.setGrowthRate(0);
		// With the initial maximum and the growth rate both zero, a 60-second request is granted
		// 0, so the location is gone after the short sleep.
		assertEquals(0, tracker.addLease(new Lease(urn, "http://brief", 60)));
		Thread.sleep(5);
		assertEquals(Set.of(), tracker.getLocations(urn));
	}
}
