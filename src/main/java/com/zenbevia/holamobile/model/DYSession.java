/*
 * A logged-in session holding a server address, the user and that user's workspaces, and finding
 * any object in those workspaces by ID. The name is taken from user.name, so the user passed in
 * must not be null. Both lookups return null until setWorkspaces supplies a list. They scan the
 * workspaces in order, match a workspace's own ID before searching inside it, and return the first
 * hit.
 */
package com.zenbevia.holamobile.model;

import android.util.Pair;

import java.util.List;

public class DYSession extends DYAbstractServerObject
{
	String address;
	DYUser user;
	List<DYWorkspace> workspaces;

	public DYSession(String ID, String address, DYUser user)
	{
		super(ID, null, user.name);
		this.address = address;
		this.user = user;
		this.workspaces = null;
	}
	
	public String getAddress() {
		return address;
	}

	public DYUser getUser() {
		return user;
	}

	public List<DYWorkspace> getWorkspaces() {
		return workspaces;
	}

	public void setWorkspaces(List<DYWorkspace> workspaces) {
		this.workspaces = workspaces;
	}
	
	/**
	 * Also returns the workspace that contains the hit; for a workspace match, both members of the
	 * pair are that workspace.
	 */
	public Pair<DYAbstractServerObject, DYWorkspace> getWorkspacesDescendantAndContainingWorkspaceWithID(String ID)
	{
		if(workspaces!=null)
		{
			for(DYWorkspace workspace : workspaces)
			{
				if(workspace.ID.equals(ID))
				{
					return new Pair<DYAbstractServerObject, DYWorkspace>(workspace, workspace);
				}
				
				DYAbstractServerObject descendant = workspace.getDescendantWithID(ID);
				if(descendant!=null)
				{
					return new Pair<DYAbstractServerObject, DYWorkspace>(descendant, workspace);
				}
			}
		}
		
		return null;
	}
	
	public DYAbstractServerObject getWorkspacesDescendantWithID(String ID)
	{
		if(workspaces!=null)
		{
			for(DYWorkspace workspace : workspaces)
			{
				if(workspace.ID.equals(ID))
				{
					return workspace;
				}
				
				DYAbstractServerObject descendant = workspace.getDescendantWithID(ID);
				if(descendant!=null)
				{
					return descendant;
				}
			}
		}
		
		return null;
	}

	@Override
	public String getListTitle()
	{
		return null;
	}

	@Override
	public int getListDrawableResource()
	{
		return 0;
	}

    @Override
    public CharSequence getListDetail()
    {
        return null;
    }
}
