/*
 * Carries the urn of a tracker change; AbstractResourceTracker fills location only for
 * location-added events, using the three-argument constructor.
 */
package com.alrolio.mesh;

import java.util.EventObject;

public class ResourceTrackerEvent extends EventObject {
    private Urn urn;
    private String location;


    public ResourceTrackerEvent(ResourceTrackerSource source, Urn urn) {
        super(source);
        this.urn = urn;
    }


    public ResourceTrackerEvent(ResourceTrackerSource source, Urn urn, String location) {
        super(source);
        this.urn = urn;
        this.location = location;
    }


    public Urn getUrn() {
        return urn;
    }


    /**
     * Null when the event was built with the two-argument constructor.
     */
    public String getLocation() {
        return location;
    }
}
