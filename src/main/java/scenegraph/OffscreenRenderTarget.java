package scenegraph;

import com.sun.opengl.util.Screenshot;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.media.opengl.GL;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLContext;
import javax.media.opengl.GLDrawableFactory;
import javax.media.opengl.GLPbuffer;
import javax.media.opengl.glu.GLU;

public class OffscreenRenderTarget
{
	Renderer renderer;
	Camera camera;
	int width, height;
	GLPbuffer pbuffer;
	GLContext context;
	BufferedImage image;

	OffscreenRenderTarget()
	{
	}

	public void addCamera( Camera camera )
	{
		this.camera = camera;
	}

	public void setSize( int width, int height )
	{
		this.width = width;
		this.height = height;
	}

	public void clearAndRenderOffscreen()
	{
		// Created once, with the size at first render; call setSize before then, since later sizes
		// don't resize it.
		if( pbuffer == null )
		{
			GLDrawableFactory factory = GLDrawableFactory.getFactory();
			GLCapabilities glcap = new GLCapabilities();
			glcap.setDoubleBuffered(false);
			glcap.setPbufferRenderToTexture(false);
			pbuffer = factory.createGLPbuffer(
				glcap,
				null,
				width, height,
				null);
		}
		if( context == null )
			context = pbuffer.getContext();
		// Both the render and the Screenshot readback use the current context.
		context.makeCurrent();
		// render offscreen
		GL gl = pbuffer.getGL();
		GLU glu = new GLU();
		// renderer must be assigned before this call.
		renderer.display_main(gl, glu, false);
		image = Screenshot.readToBufferedImage(width,height);
	}

	public Image getOffscreenImage()
	{
		return image;
	}

	/**
	 * Nulls both so a later render builds a fresh context and pbuffer.
	 */
	public void release()
	{
		if( context != null )
		{
			context.destroy();
			context = null;
		}
		if( pbuffer != null )
		{
			pbuffer.destroy();
			pbuffer = null;
		}
	}

	public void copyOffscreenImageToTextureMap( TextureMap textureMap )
	{
		textureMap.setImage( image );
	}
}
