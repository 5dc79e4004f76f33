package scenegraph;

import com.jogamp.opengl.util.awt.AWTGLReadBufferUtil;

import java.awt.Image;
import java.awt.image.BufferedImage;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLOffscreenAutoDrawable;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.glu.GLU;

public class OffscreenRenderTarget
{
	Renderer renderer;
	Camera camera;
	int width, height;
	GLOffscreenAutoDrawable pbuffer;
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
			GLDrawableFactory factory = GLDrawableFactory.getFactory(GLProfile.getDefault());
			GLCapabilities glcap = new GLCapabilities(GLProfile.getDefault());
			glcap.setDoubleBuffered(false);
			pbuffer = factory.createOffscreenAutoDrawable(
				null,
				glcap,
				null,
				width, height);
			// Shares display lists and textures with the on-screen target, whose ids the renderer keeps.
			if( renderer.renderTarget != null && renderer.renderTarget.getContext() != null )
				pbuffer.setSharedContext(renderer.renderTarget.getContext());
		}
		if( context == null )
		{
			// The context is made at the first display, and set up there as the on-screen one is.
			pbuffer.invoke(false, drawable -> { renderer.init(drawable); return true; });
			context = pbuffer.getContext();
		}
		// Both the render and the readback use the current context.
		context.makeCurrent();
		// render offscreen
		GL2 gl = pbuffer.getGL().getGL2();
		GLU glu = new GLU();
		// renderer must be assigned before this call.
		renderer.display_main(gl, glu, false, camera, (float)height/width);
		image = new AWTGLReadBufferUtil(pbuffer.getGLProfile(), false).readPixelsToBufferedImage(gl, 0, 0, width, height, true);
		context.release();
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
