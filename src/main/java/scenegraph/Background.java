/*
 * Holds the background's RGBA clear color as four floats, set either from an AWT color scaled to
 * 0..1 or copied from a scenegraph Color.
 */
package scenegraph;

public class Background extends Node
{
    float[] color = new float[] {0,0,0,0};

    public void setColor( java.awt.Color awtcolor )
    {
        // Alpha is scaled like the color channels, so an opaque AWT color gives 1.0.
        color[0] = (float)(awtcolor.getRed()/255.0);
        color[1] = (float)(awtcolor.getGreen()/255.0);
        color[2] = (float)(awtcolor.getBlue()/255.0);
        color[3] = (float)(awtcolor.getAlpha()/255.0);
    }

    public void setColor( Color color )
    {
        this.color[0] = (float)(color.r);
        this.color[1] = (float)(color.g);
        this.color[2] = (float)(color.b);
        this.color[3] = (float)(color.a);
    }

}
