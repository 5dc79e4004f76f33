/*
 * Holds a node's geometry and its front- and back-facing appearances, raising update_requested
 * whenever any of them is replaced.
 */
package scenegraph;

public class Visual extends Node
{
	public Object geometry;
	public Appearance frontFacingAppearance;
	public Appearance backFacingAppearance;
	
	public void setGeometry(Object geometry)
	{
		this.geometry = geometry;
		update_requested = true;
	}
	
	public void setFrontFacingAppearance(Appearance appearance)
	{
		frontFacingAppearance = appearance;
		update_requested = true;
	}
	
	public void setBackFacingAppearance(Appearance appearance)
	{
		backFacingAppearance = appearance;
		update_requested = true;
	}
	
	/**
	 * Starts true, so a new Visual is flagged before any setter runs.
	 */
	boolean update_requested = true;
}
