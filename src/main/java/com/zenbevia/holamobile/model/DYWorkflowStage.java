/*
 * Groups the nodes of one workflow step, keeping the given list by reference.
 */
package com.zenbevia.holamobile.model;

import java.util.List;

public class DYWorkflowStage {

	List<DYWorkflowNode> nodes;

	public DYWorkflowStage(List<DYWorkflowNode> nodes) {
		this.nodes = nodes;
	}
}
