/*
 * A user identified by ID and name with no workspace, shown in lists with the user drawable and no
 * badge, label or detail. It can act as a workflow participant.
 */
package com.zenbevia.holamobile.model;

import com.zenbevia.holamobile.R;

public class DYUser extends DYAbstractServerObject implements DYWorkflowParticipant
{
	public DYUser(String ID, String name) {
		super(ID, null, name);
	}
	
    // =================
    // DYListable methods
    // =================
	@Override
	public String getListTitle() {
		return name;
	}
	
	@Override
	public int getListDrawableResource()
	{
		return R.drawable.user;
	}

    @Override
    public int getListBadgeDrawableResource()
    {
        return 0;
    }

    @Override
    public CharSequence getListDetail()
    {
        return null;
    }
}
