/*
 * Base for server objects that contain other server objects, holding an optional child list and
 * searching it by ID. Children are not written to or read from a parcel, so a group rebuilt from a
 * parcel starts with no children.
 */
package com.zenbevia.holamobile.model;

import android.os.Parcel;

import java.util.List;

public abstract class DYAbstractServerGroup extends DYAbstractServerObject
{
    // Instance variables
	private List<DYAbstractServerObject> children = null;
    
    // ==============
    // Parcelable
    // ==============
    protected DYAbstractServerGroup(Parcel in)
    {
        super(in);
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out,  flags);
    }
    
    // ==============
    // Initialization
    // ==============
	public DYAbstractServerGroup(String ID, String workspaceID, String name)
	{
		super(ID, workspaceID, name);
	}
	
	// ============
    // Accessors 
    // ============
	public List<DYAbstractServerObject> getChildren() {
		return children;
	}

	public void setChildren(List<DYAbstractServerObject> children) {
		this.children = children;
	}
	
	public void addChildren(List<DYAbstractServerObject> children)
	{
		// While no list is set, the given list is stored as is and becomes the group's own, so
		// later adds go into the caller's list. Otherwise only children whose ID is not already
		// present are appended, since contains uses the ID-based equals.
		if(this.children==null)
		{
			this.children = children;
		}
		else
		{
			for(DYAbstractServerObject child : children)
			{
				if(!this.children.contains(child))
				{
					this.children.add(child);
				}
			}
		}
	}
	
	public void sortChildren()
	{
	    // Does nothing.
	}
	
	public DYAbstractServerObject getChildWithID(String ID)
	{
		if(children!=null)
		{
			for(DYAbstractServerObject child : children)
			{
				if(child.ID.equals(ID))
				{
					return child;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Depth-first: each child is checked by ID before its own subtree, and an earlier child's
	 * subtree is searched before later siblings.
	 */
	public DYAbstractServerObject getDescendantWithID(String ID)
	{
		if(children!=null)
		{
			for(DYAbstractServerObject child : children)
			{
				if(child.ID.equals(ID))
				{
					return child;
				}
				else if(child instanceof DYAbstractServerGroup)
				{
					child = ((DYAbstractServerGroup) child).getDescendantWithID(ID);
					if(child!=null)
					{
						return child;
					}
				}
			}
		}
		
		return null;
	}
}
