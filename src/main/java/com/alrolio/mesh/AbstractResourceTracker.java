package com.alrolio.mesh;

import com.alrolio.util.ReflectiveEventDispatch;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Extend this class to create a resource tracker. Expired leases are discarded automatically but nothing happens when a
 * lease expires.
 */
public abstract class AbstractResourceTracker implements ResourceTracker {
    /**
     * Maps Urn to another hashtable that maps url String to Lease.
     */
    private HashMap urnToLeases = new HashMap();
    /**
     * Maps url String to Lease across all urns, so a url added under a second urn replaces the
     * earlier entry here.
     */
    private HashMap locationToLease = new HashMap();

    private long created = System.currentTimeMillis();
    /**
     * Both limits are in seconds, not milliseconds.
     */
    private long initialMax = 10 * 60; // 10 minutes
    private long finalMax = 24 * 60 * 60; // 1 day
    private double growthRate = 2.0;
    private ReflectiveEventDispatch listeners = null;


    /**
     * Create new instance
     *
     * @param re ReflectiveEventDispatch that will deliver events to listeners.
     */
    public AbstractResourceTracker(ReflectiveEventDispatch re) {
        super();
        listeners = re;
    }


    /**
     * Create a new instance
     */
    public AbstractResourceTracker() {
        this(new ReflectiveEventDispatch());
    }


    /**
     * How big leases will be accepted initially in seconds. Defaults to 10 minutes.
     */
    public void setInitialMaxLease(int minLease) {
        initialMax = minLease;
    }


    /**
     * How big will the largest lease ever be in seconds. Defaults to 1 day.
     */
    public void setFinalMaxLease(int maxLease) {
        finalMax = maxLease;
    }


    /**
     * How rapidly will the allowable lease grow.
     *
     * @param rate Leases grow this many seconds for every second of uptime.
     */
    public void setGrowthRate(double rate) {
        growthRate = rate;
    }


    /**
     * Uptime times growthRate, clamped to [initialMax, finalMax]; e.g. defaults after 1000 s give
     * 2000, after 12 h give 86400. If finalMax is set below initialMax, initialMax wins because
     * max is applied last.
     */
    public long getMaxLease() {
        // System.currentTimeMillis is milliseconds
        final long retval = Math.max(initialMax, Math.min(finalMax, (int) (growthRate * ((System.currentTimeMillis() - created) / 1000.0))));
        System.out.println("getMaxLease=>" + retval);
        return retval;
    }


    /**
     * Returns the granted seconds. A LEASE_FOREVER request has a huge remaining time, so it is cut
     * to getMaxLease() and is never stored as endless.
     */
    public long addLease(Lease requested) {
        System.err.println("ResourceTracker.addLease(requested:" + requested + ")");

        // LEASE_DENIED is 0, the same value a lease cut to a zero max would return.
        if (requested.isExpired()) {
            return Lease.LEASE_DENIED;
        }

        // Shorten it if needed
        requested.setDuration(Math.min(getMaxLease(), requested.getRemaining()));

        final Urn urn = requested.getUrn();
        final String url = requested.getUrl();

        boolean firstUrn = false;
        boolean firstUrl = false;
        // Atomicly add and notice if this is the first Lease for
        // this urn or url
        synchronized (locationToLease) {
            // Lock order is locationToLease then urnToLeases; any other code that takes both must
            // use this order or it can deadlock.
            synchronized (urnToLeases) {
                HashMap inner = (HashMap) urnToLeases.get(urn);
                if (inner == null) {
                    firstUrn = true;
                    urnToLeases.put(urn, inner = new HashMap());
                }
                Lease oldLease = (Lease) inner.get(url);
                if (oldLease == null) {
                    // Only put and fire if not present
                    firstUrl = true;
                    inner.put(url, requested);
                    locationToLease.put(url, requested);
                } else {
                    // Is present. We replace the requested Lease
                    // with the old one. Update old one with new
                    // duration.
                    oldLease.setDuration(requested.getRemaining());
                    // On a repeat, the Lease already in both maps is kept and returned, and the
                    // caller's object is dropped. Its duration is replaced, so it can get shorter.
                    requested = oldLease;
                }
            }
        }
        // Events fire after both locks are released, so listener code never runs while holding the
        // maps.
        if (firstUrn) {
            listeners.fire( new ResourceTrackerEvent(this, urn), ResourceTrackerListener.RESOURCE_ADDED );
        }
        if (firstUrl) {
            listeners.fire( new ResourceTrackerEvent(this, urn, url), ResourceTrackerListener.LOCATION_ADDED );
        }
        System.err.println("ResourceTracker.addLease(granted:" + requested + ")");
        return requested.getRemaining();
    }


    /**
     * Prunes expired leases as a side effect. The urn entry stays even if it empties, so a later
     * lease for it fires no second RESOURCE_ADDED. An unknown urn gets the shared immutable empty
     * set, so callers must not modify the result.
     */
    public Set getLocations(Urn urn) {
        synchronized (urnToLeases) {
            // Get the inner HashTable
            final HashMap inner = (HashMap) urnToLeases.get(urn);
            if (inner == null) {
                return Collections.EMPTY_SET;
            }

            // We have a hashtable
            final HashSet found = new HashSet();

            // Expired entries are removed through the iterator
            final Iterator it = inner.entrySet().iterator();
            while (it.hasNext()) {
                final Map.Entry entry = (Map.Entry) it.next();
                if (((Lease) entry.getValue()).isExpired()) {
                    // Discard this entry
                    it.remove();
                } else {
                    // Keep this location
                    found.add(entry.getKey());
                }
            }

            return found;
        }
    }


    public void addResourceTrackerListener(ResourceTrackerListener rtl) {
        listeners.addListener(this, rtl, ResourceTrackerListener.METHODS);
    }


    public void removeResourceTrackerListener(ResourceTrackerListener rtl) {
        listeners.removeListener(this, rtl, ResourceTrackerListener.METHODS);
    }


    /**
     * No-op here; subclasses override it to use observed addresses.
     */
    public void addExternalIp(String ip) {
        // do nothing
    }
}
