/*
 * A Vector3d subclass whose constructors hand their arguments straight to Vector3d.
 */
package scenegraph;

import javax.vecmath.Vector3d;

public class Vector3 extends Vector3d
{
	public Vector3()
	{
	}

	public Vector3( double x, double y, double z )
	{
		super( x, y, z );
	}

	public Vector3( Vector3d v )
	{
		super( v );
	}
}
