package com.alrolio.mesh;

public class Lease {
    public final static long LEASE_DENIED = 0;
    /**
     * A duration of -1 means no expiry and is stored as expires = Long.MAX_VALUE.
     */
    public final static long LEASE_FOREVER = -1;
    private long expires;
    private String url;
    private Urn urn;


    /**
     * Create a new instance
     *
     * @param urn      Urn of resource for this Lease
     * @param url      Location of resource for this Lease
     * @param duration Number of seconds this Lease has left. Use LEASE_FOREVER for no expiration.
     */
    public Lease(Urn urn, String url, long duration) {
        super();
        if (duration == LEASE_FOREVER) {
            expires = Long.MAX_VALUE;
        } else {
            // Seconds to milliseconds, e.g. duration 600 gives now + 600000.
            expires = System.currentTimeMillis() + (1000 * duration);
        }
        this.url = url;
        this.urn = urn;
    }


    /**
     * Usually test before using
     */
    public boolean isExpired() {
        // Strict less-than keeps the lease valid during its final millisecond.
        return expires < System.currentTimeMillis();
    }


    /**
     * Return number of seconds left on lease.
     */
    public long getRemaining() {
        // Integer division truncates, so 1999 ms left reports 1. An expired lease gives 0 or a
        // negative value.
        return (expires - System.currentTimeMillis()) / 1000;
    }


    /**
     * @see #getRemaining()
     */
    public void setDuration(long seconds) {
        if (seconds == LEASE_FOREVER) {
            expires = Long.MAX_VALUE;
        } else {
            expires = System.currentTimeMillis() + (1000 * seconds);
        }
    }


    public String getUrl() {
        return url;
    }


    public Urn getUrn() {
        return urn;
    }


    public String toString() {
        return "Lease[urn=" + urn + ",url=" + url + ",expires=" + expires + "]";
    }
}
