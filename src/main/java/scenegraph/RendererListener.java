/*
 * Callback given the render target's Graphics just before each frame is drawn.
 */
package scenegraph;

import java.awt.Graphics;

public interface RendererListener
{
	public void rendered(Graphics g);
}
