/*
 * Integer codes for how a surface is drawn, passed to Appearance.setFillingStyle.
 */
package scenegraph;

public class FillingStyle
{
	public final static int WIREFRAME = 0;
	public final static int SOLID = 1;
	public final static int SOLID_AND_WIREFRAME = 2;
}
