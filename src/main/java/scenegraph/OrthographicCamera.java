package scenegraph;

/**
 * Parallel projection onto x0..x1 by y0..y1, clipped at near and far. A NaN x0 takes the width
 * from the height and the view's aspect, a NaN y0 the height from the width.
 */
public class OrthographicCamera extends Camera
{
	public float x0 = Float.NaN, x1 = Float.NaN;
	public float y0 = -2, y1 = 2;
	public float near = 0, far = 100;
}
