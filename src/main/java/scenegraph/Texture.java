package scenegraph;

import java.awt.image.BufferedImage;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.util.texture.awt.AWTTextureIO;

public class Texture
{
	/**
	 * Uploads image as a 2D texture with linear filtering and no mipmaps, and returns its id. The
	 * rows are flipped first, so texture coordinate t grows upward through the image.
	 */
	public static int create_texture( GL gl, BufferedImage image )
	{
		int width = image.getWidth(), height = image.getHeight();
		BufferedImage flipped = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
		flipped.createGraphics().drawImage( image, 0, height, width, 0, 0, 0, width, height, null );
		return AWTTextureIO.newTexture( gl.getGLProfile(), flipped, false ).getTextureObject();
	}
}
