/*
 * A server group shown in lists with the kfm drawable and the cabinet label. It has no detail
 * line, and the inherited 0 badge keeps the badge view hidden.
 */
package com.zenbevia.holamobile.model;

import com.zenbevia.holamobile.R;

public class DYCabinet extends DYAbstractServerGroup implements DYListable
{
	public DYCabinet(String ID, String workspaceID, String name)
    {
        super(ID, workspaceID, name);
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
		return R.drawable.kfm;
	}

    @Override
    public int getListLabelResource()
    {
        return R.string.label_cabinet;
    }

    @Override
    public CharSequence getListDetail()
    {
        return null;
    }
}
