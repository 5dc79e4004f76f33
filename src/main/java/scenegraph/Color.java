package scenegraph;

/**
 * RGBA components, usually 0..1.
 */
public class Color
{
	public double r, g, b, a;

	/**
	 * Opaque: alpha is 1.
	 */
	public Color( double r, double g, double b )
	{
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = 1;
	}
}
