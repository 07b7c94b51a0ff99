/*
 * Holds one participant's place in a workflow: who must act, the deadline, and the action taken,
 * with its taker and date once recorded.
 */
package com.zenbevia.holamobile.model;

import java.util.Date;

public class DYWorkflowNode {

	enum Action {
		NONE, APPROVED, REJECTED
	};

	private DYWorkflowParticipant participant;
	private Date deadlineDate = null;

	private Action actionTaken = null;
	private Date actionDate = null;
	private DYUser actionTaker = null;

	/**
	 * Starts a pending node: the action is NONE, and the taker and date stay null.
	 */
	public DYWorkflowNode(DYWorkflowParticipant participant, Date deadline) {
		this.participant = participant;
		deadlineDate = deadline;
		actionTaken = Action.NONE;
		actionDate = null;
		actionTaker = null;
	}

	/**
	 * Rebuilds a node whose outcome is already known; every value is stored exactly as given.
	 */
	public DYWorkflowNode(DYWorkflowParticipant participant, Date deadline,
			Action action, DYUser actionTaker, Date actionDate) {
		this.participant = participant;
		deadlineDate = deadline;
		actionTaken = action;
		this.actionTaker = actionTaker;
		this.actionDate = actionDate;
	}
}
