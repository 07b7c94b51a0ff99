/*
 * A plain list item made from a title and optional label and drawable resources, for rows that are
 * not server objects. The shorter constructors default the missing resources to 0, which the
 * adapter treats as no label. Badge and detail are always absent.
 */
package com.zenbevia.holamobile.model;

public class DYSimpleListable implements DYListable
{
    private int labelResource;
    private String title;
    private int drawableResource;

    public DYSimpleListable(String title)
    {
    	this(title, 0, 0);
    }

    public DYSimpleListable(String title, int labelResource)
    {
    	this(title, labelResource, 0);
    }

    public DYSimpleListable(String title, int labelResource, int drawableResource)
    {
    	this.title = title;
		this.labelResource = labelResource;
    	this.drawableResource = drawableResource;
    }

	@Override
	public String getListTitle()
	{
		return this.title;
	}
	
	@Override
	public int getListDrawableResource()
	{
		return this.drawableResource;
	}
	
	@Override
	public int getListLabelResource()
	{
		return this.labelResource;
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
