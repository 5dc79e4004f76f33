/*
 * Coordinate system that reports its absolute matrix and maps a local point into another frame.
 */
package scenegraph;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

public interface ReferenceFrame
{
	public Matrix4d getAbsoluteTransformation();

	public Vector3d transformTo( Vector3d localPt, ReferenceFrame reference );
}
