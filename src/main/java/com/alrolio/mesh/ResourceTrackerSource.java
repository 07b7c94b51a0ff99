package com.alrolio.mesh;

/**
 * Something that fires ResourceTrackerEvents to the ResourceTrackerListeners added to it.
 */
public interface ResourceTrackerSource {
    public void addResourceTrackerListener(ResourceTrackerListener rtl);


    public void removeResourceTrackerListener(ResourceTrackerListener rtl);
}
