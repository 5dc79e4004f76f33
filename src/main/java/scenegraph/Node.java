/*
 * Base scene-graph node that keeps its single parent Container in step with that container's
 * children list and maps points between nodes' coordinate systems. getAbsoluteTransformation walks
 * up the parent chain, stopping at a Scene or the root, and composes the matrices of Transformable
 * nodes along the way. transformTo combines this node's absolute matrix with the inverse of the
 * reference frame's to carry a point from one frame into the other.
 */
package scenegraph;

import java.util.ArrayList;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

public class Node implements ReferenceFrame
{
	Container parent;

	public Container getParent()
	{
		return parent;
	}

	public void setParent( Container new_parent )
	{
		// Re-attaching to the current parent returns at once, so repeating the call does not add
		// the node to the list twice.
		if( new_parent == parent )
			return;
		if( parent != null )
			parent.children.remove( this );
		parent = new_parent;
		if( new_parent != null )
			new_parent.children.add( this );
	}

	//--------------------------------------------------------------------------------------------------
	public Matrix4d getAbsoluteTransformation()
	{
		// Filled from this node outward, so the first entry is the innermost matrix.
		ArrayList<Matrix4d> chain = new ArrayList<Matrix4d>();
		{
			Node current = this;
			if( current instanceof Transformable )
				chain.add( ((Transformable)current).matrix );
			do
			{
				current = current.parent;
				if( current == null )
					break;
				// A Scene and everything above it add no matrix, even if Transformable.
				if( current instanceof Scene )
					break;
				if( current instanceof Transformable )
					chain.add( ((Transformable)current).matrix );
			}
			while( true);
		}

		{
			Matrix4d absolute_matrix = new Matrix4d();
			absolute_matrix.setIdentity();
			for( Matrix4d m : chain )
			{
				// Left-multiplying by each outer matrix builds outer * ... * inner; for chain [A,
				// B] the result is B*A, which applies A to a point first.
				absolute_matrix.mul( m, absolute_matrix );
			}
			return absolute_matrix;
		}
	}

	//--------------------------------------------------------------------------------------------------
	/// Linear coordinate transformation from 'this' 3D cartesian coordinate system to a 3D refeence frame coordinate system.
	/// @param localPt position in 'this' 3D cartesian coordinate system
	/// @param reference reference 3D cartesian coordinate system. Can be null, in which case localPt is returned unchanged.
	public Vector3 transformTo( Vector3d localPt, ReferenceFrame reference )
	{
		Vector3 p = new Vector3();
		if( reference == null ) { p.set( localPt ); return p; }

		Matrix4d local_to_absolute = getAbsoluteTransformation();
		Matrix4d reference_to_absolute = reference.getAbsoluteTransformation();
		// Inverted in place to map absolute coordinates into the reference frame; a singular
		// matrix makes invert throw.
		reference_to_absolute.invert();
		Matrix4d local_to_reference = new Matrix4d();
		local_to_reference.mul( reference_to_absolute, local_to_absolute );

		p = transform( local_to_reference, localPt );

		return p;
	}

	Vector3 transform( Matrix4d m, Vector3d v )
	{
		// Applies the upper 3x4 block, treating v as a point with w = 1 so translation is added,
		// and ignores the bottom row.
		return new Vector3( m.m00 * v.x + m.m01 * v.y + m.m02 * v.z + m.m03,
							m.m10 * v.x + m.m11 * v.y + m.m12 * v.z + m.m13,
							m.m20 * v.x + m.m21 * v.y + m.m22 * v.z + m.m23 );
	}

}
