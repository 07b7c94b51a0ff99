package com.alrolio.mesh;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Given an Urn, query a HTTP web application that acts as a
 * NameToLocationsServer. Results, in the form of Lease's, are
 * deposited into a ResourceTracker.
 */
public class NameToLocationsDiscoverer {
    /**
     * Queue of Urn waiting to be queried, guarded by its own monitor; the crawler waits on it.
     */
    private LinkedList queryQueue = new LinkedList();
    private ResourceTracker tracker;
    private String n2lUri;


    public NameToLocationsDiscoverer(ResourceTracker tracker, String uri) {
        this.tracker = tracker;
        this.n2lUri = uri;
    }


    // Starts a thread that will crawl the queue
    public void go() {
        // Each call starts another crawler on the same queue, so with several crawlers no query
        // order is kept.
        final Thread t = new Thread("N2L-Crawler") {
            public final void run() {
                while (true) {
                    Urn urn = null;
                    synchronized (queryQueue) {
                        if (queryQueue.isEmpty()) {
                            // Wait for more work
                            try {
                                queryQueue.wait();
                            } catch (InterruptedException ignored) {
                            }
                            // Re-check after every wakeup or interrupt, since the queue may still
                            // be empty. Interrupts are swallowed, so they cannot stop this loop.
                            continue;
                        }

                        // Taken under the lock, but queried after the lock is released so enqueue
                        // is not blocked during the HTTP request.
                        urn = (Urn) queryQueue.removeFirst();
                    }
                    // Query
                    query(urn);
                }
            }
        };
        t.start();
    }


    /**
     * Duplicates are not filtered; the same urn queued twice is queried twice, and addLease merges
     * the repeated locations.
     */
    public void enqueue(Urn urn) {
        synchronized (queryQueue) {
            // Queue it up
            System.out.println("N2LDiscoverer.enqueue=>" + urn);
            queryQueue.add(urn);

            // Let the Crawler thread know
            queryQueue.notify();
        }
    }


    private final void query(Urn urn) {
        System.out.println("NameToLocationsDiscoverer.query(" + urn + ")");
        try {
            // Query string is the urn text as is, e.g. "?urn:nid:nss"; the nss is already
            // percent-encoded by Urn.
            final URL url = new URL(n2lUri + "?" + urn);
            final URLConnection urlConnection = url.openConnection();

            // Header name match is case-sensitive and only the first matching header is used.
            for (final Iterator i = urlConnection.getHeaderFields().entrySet().iterator(); i.hasNext();) {
                Map.Entry headerEntry = (Map.Entry) i.next();

                // The status line is stored under a null key
                if ("X-Observed-IP".equals(headerEntry.getKey())) {
                    for (final Iterator j = ((List) headerEntry.getValue()).iterator(); j.hasNext();) {
                        tracker.addExternalIp((String) j.next());
                    }
                    break;
                }
            }

            // The answer of the same connection, closed when read or on a read error
            try (final BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                String line = null;
                while ((line = br.readLine()) != null) {
                    System.out.println("N2Ls said: '" + line + "'");
                    // Ignore blank lines and comments
                    if (line.length() == 0 || line.charAt(0) == '#') {
                        continue;
                    }

                    // Add result to tracker as Lease
                    final Lease lease = new Lease(urn, line, Lease.LEASE_FOREVER);
                    // Every non-blank, non-comment line is one location.
                    tracker.addLease(lease);
                }
            }
        } catch (IOException doh) {
            // A malformed n2lUri also ends up here; remaining lines are dropped and the crawler
            // keeps going.
            System.out.println("Unable to N2Ls on '" + urn + "':" + doh.getMessage());
        }
    }
}
