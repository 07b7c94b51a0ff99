package com.zenbevia.holamobile.model;

import android.os.Parcel;

/**
 * A group of users and groups that can act as a workflow participant, like
 * DYUser objects.
 */
public class DYUserGroup extends DYAbstractServerGroup implements DYWorkflowParticipant
{
    // ==============
    // Parcelable
    // ==============
    protected DYUserGroup(Parcel in)
    {
        // This is the only constructor, so instances come from a Parcel or from a subclass. Only
        // the base fields are restored.
        super(in);
    }
    
	// =================
    // DYListable methods
    // =================

	@Override
	public String getListTitle()
	{
		// The list shows no title and no icon for a user group.
		return null;
	}

    @Override
    public CharSequence getListDetail()
    {
        return null;
    }

    @Override
    public int getListDrawableResource()
    {
        return 0;
    }
}
