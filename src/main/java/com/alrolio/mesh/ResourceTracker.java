package com.alrolio.mesh;

import java.util.Set;

/**
 * Tracks locations for each Urn through leases measured in seconds.
 */
public interface ResourceTracker extends ResourceTrackerSource {
    /**
     * Add a lease for a particular urn
     *
     * @return Number of seconds the resource is available. Zero means the resource was denied.
     */
    public long addLease(Lease lease);


    /**
     * Return Set containing all locations for Urn. Will only include those URL's whose leases have not expired.
     */
    public Set getLocations(Urn urn);


    /**
     * Return current allowable lease period in seconds.
     */
    public long getMaxLease();


    /**
     * Notify the tracker about an external IP.
     *
     * @param ip The host portion of a TCP address.
     */
    void addExternalIp(String ip);
}
