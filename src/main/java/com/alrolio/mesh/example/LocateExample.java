package com.alrolio.mesh.example;

import com.alrolio.mesh.AbstractResourceTracker;
import com.alrolio.mesh.NameToLocationsDiscoverer;
import com.alrolio.mesh.ResourceTrackerEvent;
import com.alrolio.mesh.ResourceTrackerListener;
import com.alrolio.mesh.Urn;

/**
 * Asks an N2L server for the locations of the URNs given, through a tracker that prints its
 * events. Usage: LocateExample N2L_URI URN...
 */
public class LocateExample {

    /**
     * The library leaves the tracker to its caller; this one prints the addresses it is told of.
     */
    static class PrintingTracker extends AbstractResourceTracker {
        public void addExternalIp(String ip) {
            System.out.println("the N2L server sees us as " + ip);
        }
    }


    public static void main(String[] args) throws InterruptedException {
        final PrintingTracker tracker = new PrintingTracker();
        tracker.addResourceTrackerListener(new ResourceTrackerListener() {
            public void resourceAdded(ResourceTrackerEvent rte) {
                System.out.println("resource added: " + rte.getUrn());
            }


            public void resourceRemoved(ResourceTrackerEvent rte) {
                System.out.println("resource removed: " + rte.getUrn());
            }


            public void locationAdded(ResourceTrackerEvent rte) {
                System.out.println("location added: " + rte.getUrn() + " at " + rte.getLocation());
            }
        });

        final NameToLocationsDiscoverer discoverer = new NameToLocationsDiscoverer(tracker, args[0]);
        discoverer.go();
        final Urn[] urns = new Urn[args.length - 1];
        for (int i = 0; i < urns.length; i++) {
            urns[i] = new Urn(args[i + 1]);
            discoverer.enqueue(urns[i]);
        }

        // The discoverer works on its own thread; give it a moment to answer.
        Thread.sleep(2000);
        for (int i = 0; i < urns.length; i++) {
            System.out.println(urns[i] + " => " + tracker.getLocations(urns[i]));
        }
        System.exit(0);
    }
}
