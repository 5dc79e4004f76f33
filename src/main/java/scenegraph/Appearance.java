/*
 * Stores a surface's material: diffuse, ambient, emissive and specular RGBA colors, filling and
 * shading style codes, opacity and a diffuse texture map. Every setter raises update_requested, a
 * change flag that starts true so a fresh Appearance already counts as changed.
 */
package scenegraph;

public class Appearance
{
	public float[] diffuseColor = new float[] {0,0,0,0};
	/**
	 * Ambient defaults to mid grey with alpha 0.5 and specular to opaque white, while diffuse and
	 * emissive start as transparent black.
	 */
	float[] ambientColor = new float[] {0.5f,0.5f,0.5f,0.5f};
	float[] emissiveColor = new float[] {0,0,0,0};
	float[] specularColor = new float[] {1,1,1,1};
	int fillingStyle;
	int shadingStyle;
	/**
	 * Starts at 0 until setOpacity is called, and is kept apart from the alpha channels of the
	 * colors.
	 */
	float opacity;
	boolean update_requested = true;
	TextureMap diffuseColorMap;

	public void setDiffuseColor( java.awt.Color color )
	{
		// AWT channels in 0..255 are scaled to 0..1; for example 51 becomes 0.2.
		diffuseColor[0] = (float)(color.getRed()/255.0);
		diffuseColor[1] = (float)(color.getGreen()/255.0);
		diffuseColor[2] = (float)(color.getBlue()/255.0);
		diffuseColor[3] = (float)(color.getAlpha()/255.0);
		update_requested = true;
	}

	public void setDiffuseColor( Color color )
	{
		diffuseColor[0] = (float)(color.r);
		diffuseColor[1] = (float)(color.g);
		diffuseColor[2] = (float)(color.b);
		diffuseColor[3] = (float)(color.a);
		update_requested = true;
	}

	public void setAmbientColor( Color color )
	{
		ambientColor[0] = (float)(color.r);
		ambientColor[1] = (float)(color.g);
		ambientColor[2] = (float)(color.b);
		ambientColor[3] = (float)(color.a);
		update_requested = true;
	}

	public void setEmissiveColor( Color color )
	{
		emissiveColor[0] = (float)(color.r);
		emissiveColor[1] = (float)(color.g);
		emissiveColor[2] = (float)(color.b);
		emissiveColor[3] = (float)(color.a);
		update_requested = true;
	}

	public void setDiffuseColorMap( TextureMap map )
	{
		diffuseColorMap = map;
		update_requested = true;
	}

	public void setOpacity( double opacity )
	{
		this.opacity = (float)opacity;
		update_requested = true;
	}

	public void setFillingStyle( int style )
	{
		// Stored as given with no range check; FillingStyle defines the codes 0, 1 and 2.
		fillingStyle = style;
		update_requested = true;
	}

	public void setShadingStyle( int style )
	{
		shadingStyle = style;
		update_requested = true;
	}

	public int getShadingStyle()
	{
		return shadingStyle;
	}

	public int getFillingStyle()
	{
		return fillingStyle;
	}
}
