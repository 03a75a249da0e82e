/*
 * Pairs a menu label with an int resource value; the constructor sets both, and the getters and
 * setters read and change them in place.
 */
package com.talvobex.education.data;

public class LeftMenuData
{
	
	private String menuName;
	private int menuResourceID;
	
	public LeftMenuData( String name, int resouceID )
	{
		menuName = name;
		menuResourceID = resouceID;
	}
	
	public String getMenuName()
	{
		return menuName;
	}

	public void setMenuName(String menuName) 
	{
		this.menuName = menuName;
	}

	public int getMenuResourceID()
	{
		return menuResourceID;
	}

	public void setMenuResourceID(int menuResourceID) 
	{
		this.menuResourceID = menuResourceID;
	}
	
}
