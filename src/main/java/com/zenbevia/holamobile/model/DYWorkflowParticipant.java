/*
 * Empty marker type for whatever can fill a workflow node's participant slot.
 */
package com.zenbevia.holamobile.model;

public interface DYWorkflowParticipant {

}
