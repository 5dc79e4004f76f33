/*
 * Root container of a scene graph; its background colour clears each frame.
 */
package scenegraph;

public class Scene extends Container
{
	Background background = new Background();
	
	public void setBackground(Background background)
	{
		this.background = background;
	}
}
