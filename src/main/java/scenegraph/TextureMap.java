package scenegraph;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

public class TextureMap
{
	/**
	 * -1 until the renderer uploads the image and stores the OpenGL texture id here.
	 */
	public int textureID = -1;
	public BufferedImage image;

	/**
	 * Resets textureID, so the next frame uploads the new image.
	 */
	public void setImage( BufferedImage image )
	{
		this.image = image;
		textureID = -1;
	}

	/**
	 * Reads an image that lies in this package on the class path.
	 */
	public static BufferedImage loadImage( String name ) throws IOException
	{
		return ImageIO.read( TextureMap.class.getResource( name ) );
	}
}
