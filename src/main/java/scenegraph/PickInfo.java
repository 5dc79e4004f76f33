/*
 * Result of a pick, holding the picked Visual objects in a public array returned as-is.
 */
package scenegraph;

public class PickInfo
{
	public Visual[] visuals;

	public Visual[] getVisuals()
	{
		return visuals;
	}
}
