/*
 * Holds line vertices, kept by reference, and raises update_requested each time they are set.
 */
package scenegraph;

public class LineArray
{
	Vertex3d[] vertices;

	public void setVertices( Vertex3d[] vertices )
	{
		this.vertices = vertices;
		update_requested = true;
	}

	public void release()
	{

	}

	public Vertex3d[] getVertices()
	{
		return vertices;
	}

	public int getVertexCount()
	{
		// vertices starts null, so setVertices must be called first.
		return vertices.length;
	}

	boolean update_requested = true;
}
