/*
 * Holds a triangle mesh as a vertex array plus an index array into it. Both start empty, the
 * setters keep the caller's arrays rather than copies, and each setter raises update_requested.
 */
package scenegraph;

public class IndexedTriangleArray
{
	public Vertex3d[] vertices = new Vertex3d[0];
	public int[] indices = new int[0];

	public void setVertices( Vertex3d[] vertices )
	{
		this.vertices = vertices;
		update_requested = true;
	}

	public void setIndices( int[] indices )
	{
		this.indices = indices;
		update_requested = true;
	}

	public void release()
	{

	}

	public Vertex3d[] getVertices()
	{
		return vertices;
	}

	public int[] getIndices()
	{
		return indices;
	}

	public int getVertexCount()
	{
		// Counts vertices only, not indices or triangles.
		return vertices.length;
	}

	boolean update_requested = true;
}
