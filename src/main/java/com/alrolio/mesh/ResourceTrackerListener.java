/*
 * Callbacks for tracker changes; each string constant equals a callback's method name, and the
 * tracker passes one to ReflectiveEventDispatch.fire to choose which callback runs.
 */
package com.alrolio.mesh;

import java.util.EventListener;

public interface ResourceTrackerListener extends EventListener {
    public static final String LOCATION_ADDED = "locationAdded";
    public static final String RESOURCE_ADDED = "resourceAdded";
    public static final String RESOURCE_REMOVED = "resourceRemoved";

    /**
     * Passed to ReflectiveEventDispatch when a listener is added or removed, naming the callbacks
     * it covers.
     */
    public static final String[] METHODS = {
            RESOURCE_ADDED,
            RESOURCE_REMOVED,
            LOCATION_ADDED
    };


    public void resourceAdded(ResourceTrackerEvent rte);


    public void resourceRemoved(ResourceTrackerEvent rte);


    public void locationAdded(ResourceTrackerEvent rte);
}
