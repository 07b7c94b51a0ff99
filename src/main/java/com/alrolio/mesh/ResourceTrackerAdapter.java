/*
 * Empty bodies for all three listener callbacks, so a subclass overrides only the events it
 * handles.
 */
package com.alrolio.mesh;

public class ResourceTrackerAdapter implements ResourceTrackerListener {
    public void resourceAdded(ResourceTrackerEvent rte) {}


    public void resourceRemoved(ResourceTrackerEvent rte) {}


    public void locationAdded(ResourceTrackerEvent rte) {}
}
