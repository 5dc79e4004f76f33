/*
 * Holds one vertex's position, normal and texture coordinate, each preallocated so callers fill
 * them with set.
 */
package scenegraph;

import javax.vecmath.TexCoord2f;
import javax.vecmath.Vector3d;

public class Vertex3d
{
	public Vector3d position = new Vector3d();
	public Vector3d normal = new Vector3d();
	public TexCoord2f textureCoordinate0 = new TexCoord2f();
}
