package com.zenbevia.holamobile.model;

/**
 * Objects that can be displayed by a DYListableAdapter must implement this
 * interface.
 */
public interface DYListable
{
	/**
	 * The title of the list element
	 * @return The title
	 */
	public String getListTitle();
	
	/**
	 * The detailed description portion of the list element
	 * @return The detailed description
	 */
	public CharSequence getListDetail();

	/**
	 * The primary drawable resource of the list element 
	 * @return The primary drawable
	 */
	public int getListDrawableResource();
	
	/**
	 * The badge for the primary drawable (may be 0)
	 * @return If greater than zero, then a resource; otherwise, ignored.
	 */
	public int getListBadgeDrawableResource();
	
	/**
	 * The label to display alongside the object element.
	 * @return If greater than zero, then a resource; otherwise, ignored.
	 */
	public int getListLabelResource();
}
