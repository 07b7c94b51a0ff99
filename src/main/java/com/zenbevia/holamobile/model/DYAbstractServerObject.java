/*
 * Common base for server objects, built from an ID, a workspace ID and a name, with parceling,
 * list defaults, and an identity and ordering based on them. Subclass parcel constructors and
 * writeToParcel call up to this class first, so the three strings always lead the parcel in the
 * order ID, workspaceID, name, and subclass fields follow. Equality and hash use only the ID,
 * while compareTo orders by kind and then by name.
 */
package com.zenbevia.holamobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbevia.holamobile.utils.DYL10N;

public abstract class DYAbstractServerObject implements DYListable, Parcelable,
    Comparable<DYAbstractServerObject>
{
    // Instance variables
    protected String ID;
    protected String workspaceID;
    protected String name;
    
    // ==============
    // Parcelable
    // ==============
    protected DYAbstractServerObject(Parcel in)
    {
        // Called by subclasses' constructors with a Parcel parameter.
        ID = in.readString();
        workspaceID = in.readString();
        name = in.readString();
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Called by subclasses' writeToParcel(...) methods.
        out.writeString(ID);
        out.writeString(workspaceID);
        out.writeString(name);
    }
    
    // =============
    // Initialization
    // =============
    public DYAbstractServerObject()
    {
        // Do nothing.
    }
    
    // Parses an object from reply XML; subclasses that support this must
    // implement their own initializer.
    public DYAbstractServerObject(String XML)
    {
        // A subclass that calls this constructor without supplying its own parsing fails at
        // construction with a RuntimeException.
        throw new RuntimeException("Subclasses must implement!");
    }
    
    public DYAbstractServerObject(String ID, String workspaceID, String name)
    {
        super();
        this.ID = ID;
        this.workspaceID = workspaceID;
        this.name = name;
    }
    
    // ============
    // Accessors 
    // ============
    public String getID()
    {
        return ID;
    }
    
    public void setID(String ID)
    {
        this.ID = ID;
    }
    
	public String getWorkspaceID()
	{
		return workspaceID;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	@Override
	public String toString()
	{
		return super.toString() + " { ID: " + ID + "; workspaceID: " + workspaceID + "; name: \""
		    + name + "\" }";
	}
	
	// =================
	// DYListable methods 
	// =================
    @Override
    public int getListLabelResource()
    {
        // Zero is below 1, so the adapter hides the label, and the badge below, for subclasses
        // that keep these defaults.
        return 0;
    }
    
    @Override
    public int getListBadgeDrawableResource()
    {
        return 0;
    }
    
    // ====================
    // Comparable methods 
    // ====================
	@Override
	public boolean equals(Object object)
	{
		// Equality is by ID alone and ignores the subclass, so a DYFolder and a DYDocument sharing
		// an ID are equal. DYAbstractServerGroup.addChildren relies on this to skip duplicates.
		return object instanceof DYAbstractServerObject
		    && this.ID.equals(((DYAbstractServerObject) object).ID);
	}
	
	@Override
	public int hashCode()
	{
		// By ID, as equals is.
		return ID.hashCode();
	}
	
	@Override
	public int compareTo(DYAbstractServerObject other)
	{
        int compareResult = 0;
	    
	    // Order: equal IDs give 0; groups sort before non-groups; then names that
	    // DYL10N.startsWithChinese accepts sort first; remaining cases fall to a case-insensitive
	    // name comparison. For example, a DYFolder named "zeta" sorts before a DYDocument named
	    // "Alpha" (-1). Two documents "apple" and "Banana" give a negative result, since 'a'
	    // precedes 'b'.
	    if(equals(other))
	    {
	        compareResult = 0;
	    }
	    else
	    {
	        // Sort groups ahead of other objects
	        boolean thisIsGroup = this instanceof DYAbstractServerGroup;
	        boolean otherIsGroup = other instanceof DYAbstractServerGroup;
	        if(thisIsGroup && !otherIsGroup)
	        {
	            compareResult = -1;
	        }
	        else if(otherIsGroup && !thisIsGroup)
	        {
	            compareResult = 1;
	        }
	        else
	        {
	            // Sort names starting with Chinese characters first.
	            boolean thisIsCJK = DYL10N.startsWithChinese(this.name);
	            boolean otherIsCJK = DYL10N.startsWithChinese(other.name);
	            if(thisIsCJK && !otherIsCJK)
	            {
	                compareResult = -1;
	            }
	            else if(otherIsCJK && !thisIsCJK)
	            {
	                compareResult = 1;
	            }
	            else
	            {
	                compareResult = this.name.compareToIgnoreCase(other.name);
	            }
	        }
	    }
        
	    // Return negative number, zero, or positive number.
        return compareResult;
	}
}
