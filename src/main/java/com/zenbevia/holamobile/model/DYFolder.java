/*
 * A server folder that can be parceled and shown as a list row with the folder_yellow drawable and
 * no detail. Parceling goes through the base class, so only ID, workspaceID and name are carried,
 * not the children set on the group. CREATOR rebuilds a folder through the private Parcel
 * constructor.
 */
package com.zenbevia.holamobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbevia.holamobile.R;

public class DYFolder extends DYAbstractServerGroup implements DYListable, Parcelable
{
	public DYFolder(String ID, String workspaceID, String name)
	{
		super(ID, workspaceID, name);
	}
	
    // ==============
    // Parcelable
    // ==============
    private DYFolder(Parcel in)
    {
        super(in);
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
    }
    
    public static final Parcelable.Creator<DYFolder> CREATOR = new Parcelable.Creator<DYFolder>()
    {
        public DYFolder createFromParcel(Parcel in)
        {
            return new DYFolder(in);
        }
        
        public DYFolder[] newArray(int size)
        {
            return new DYFolder[size];
        }
    };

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
		return R.drawable.folder_yellow;
	}
    
    @Override
    public CharSequence getListDetail()
    {
        return null;
    }
}
