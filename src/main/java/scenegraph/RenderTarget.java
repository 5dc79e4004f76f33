/*
 * On-screen OpenGL panel that hands coordinate conversion and picking to its Renderer and, after
 * each paint, notifies one registered listener. It holds one camera and one listener, and adding
 * another replaces the previous one. The renderer field has to be set before conversion or
 * picking, since those calls dereference it.
 */
package scenegraph;

import java.awt.Component;
import java.awt.Graphics;

import com.jogamp.opengl.awt.GLJPanel;
import javax.vecmath.Vector3d;

public class RenderTarget extends GLJPanel
{
    Renderer renderer;

    Camera camera;
    RendererListener renderedListener;

    RenderTarget()
    {

    }

    //--------------------------------------------------------------------------------------------------
    public void setDisplayDevice()
    {
    }

    public Component getAWTComponent()
    {
        // The panel is itself the AWT component, so callers can add it straight to a container.
        return this;
    }

    //--------------------------------------------------------------------------------------------------
    public void addCamera( Camera camera )
    {
        this.camera = camera;
    }

    //--------------------------------------------------------------------------------------------------
    public void addRendererListener( RendererListener listener )
    {
        // Replaces any earlier listener rather than adding to a list; passing null turns
        // notification off.
        renderedListener = listener;
    }

    //--------------------------------------------------------------------------------------------------
    public Vector3d transformFromViewportToCamera( Vector3d p, Camera camera )
    {
        // The renderer returns a double array whose first three entries are x, y and z.
        double[] q = renderer.screen_coords_to_world_coords( p.x, p.y, p.z );
        return new Vector3d( q[0], q[1], q[2] );
    }

    //--------------------------------------------------------------------------------------------------
    public Vector3d transformFromCameraToViewport( Vector3d p, Camera camera )
    {
        double[] q = renderer.world_coords_to_screen_coords( p.x, p.y, p.z );
        return new Vector3d( q[0], q[1], q[2] );
    }

    //--------------------------------------------------------------------------------------------------
    /// Paints the panel, then notifies the renderer listener.
    public void paint( Graphics g )
    {
        try
        {
            super.paint(g);
            // Reached only if the panel's own paint finished without throwing.
            if( renderedListener != null )
                renderedListener.rendered( g );
        }
        catch( Exception e )
        {
            // Exceptions from painting or from the listener are printed and swallowed here, so
            // they do not leave paint.
            e.printStackTrace();
        }
    }

    //--------------------------------------------------------------------------------------------------
    public PickInfo pick( int x, int y, boolean flag0, boolean flag1 )
    {
        // Picks by window position alone, the same way as the two-argument overload.
        return renderer.pick( x, y );
    }

    public PickInfo pick( int x, int y )
    {
        return renderer.pick( x, y );
    }
}
