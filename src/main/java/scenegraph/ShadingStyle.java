/*
 * Shading constants; the renderer maps FLAT and SMOOTH to GL shade models.
 */
package scenegraph;

public class ShadingStyle
{
	public final static int NONE = 0;
	public final static int FLAT = 1;
	public final static int SMOOTH = 2;
}
