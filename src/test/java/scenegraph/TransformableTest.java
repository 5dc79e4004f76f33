/*
 * Checks the parent links, frame composition, positioning, orientation and quaternion rules of
 * Transformable. Each test builds small trees of frames with frame() and compares tuples or
 * matrices to 1e-9.
 */
package scenegraph;

import static org.junit.Assert.*;

import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import org.junit.Test;

/**
 * The frame rules that the viewer rests on.
 */
public class TransformableTest
{
	static void assertTuple( double x, double y, double z, Tuple3d t )
	{
		assertEquals( x, t.x, 1e-9 );
		assertEquals( y, t.y, 1e-9 );
		assertEquals( z, t.z, 1e-9 );
	}

	/**
	 * Adds a Transformable under parent and places it at (x, y, z) in that parent's frame.
	 */
	static Transformable frame( Container parent, double x, double y, double z )
	{
		Transformable frame = new Transformable();
		frame.setParent( parent );
		frame.setPosition( new Vector3d( x, y, z ) );
		return frame;
	}

	@Test
	public void setParentKeepsParentAndChildrenInStep()
	{
		Container a = new Container(), b = new Container();
		Node node = new Node();
		node.setParent( a );
		// Setting the same parent twice must still leave a single child entry.
		node.setParent( a );
		assertEquals( 1, a.children.size() );
		node.setParent( b );
		assertSame( b, node.getParent() );
		assertTrue( a.children.isEmpty() );
		assertSame( node, b.children.get( 0 ) );
		node.setParent( null );
		assertNull( node.getParent() );
		assertTrue( b.children.isEmpty() );
	}

	@Test
	public void absoluteTransformationComposesNestedFramesBelowTheScene()
	{
		// Anything above the Scene is left out: outer at (1, 0, 0) scaled by 2, plus inner's (0,
		// 1, 0), gives (1, 2, 0), with no sign of the 100 from above.
		Transformable above = frame( null, 100, 0, 0 );
		Scene scene = new Scene();
		scene.setParent( above );
		Transformable outer = frame( scene, 1, 0, 0 );
		outer.scale( 2 );
		Transformable inner = frame( outer, 0, 1, 0 );

		Matrix4d m = inner.getAbsoluteTransformation();
		assertTuple( 1, 2, 0, new Vector3d( m.m03, m.m13, m.m23 ) );
		Vector3d origin = new Vector3d();
		assertTuple( 0, 1, 0, inner.transformTo( origin, outer ) );
		assertTuple( 0, -1, 0, outer.transformTo( origin, inner ) );
		assertTuple( 3, 4, 5, inner.transformTo( new Vector3d( 3, 4, 5 ), null ) );
	}

	@Test
	public void movesAndTurnsInAReferenceFrame()
	{
		Scene scene = new Scene();
		Transformable parent = frame( scene, 5, 0, 0 );
		Transformable reference = frame( scene, 0, 0, 1 );
		// A quarter turn about z maps the reference's x axis onto the scene's y axis, so reference
		// (1, 0, 0) is scene (0, 1, 1).
		reference.rotate( new Vector3d( 0, 0, 1 ), Math.PI / 2 );
		Transformable child = frame( parent, 0, 0, 0 );

		child.setPosition( new Vector3d( 1, 0, 0 ), reference );
		assertTuple( 1, 0, 0, child.getPosition( reference ) );
		assertTuple( 0, 1, 1, child.getPosition( scene ) );
		child.translate( new Vector3d( 1, 0, 0 ), reference );
		assertTuple( 2, 0, 0, child.getPosition( reference ) );
		// With no reference, the step is taken in the parent's unturned frame and adds 1 to scene
		// z.
		child.translate( new Vector3d( 0, 0, 1 ) );
		assertTuple( 0, 2, 2, child.getPosition( scene ) );

		// About the reference's z axis, the child orbits the reference's origin.
		child.rotate( new Vector3d( 0, 0, 1 ), Math.PI / 2, reference );
		// A quarter turn about the reference's z axis carries reference (2, 0, 1) to (0, 2, 1).
		assertTuple( 0, 2, 1, child.getPosition( reference ) );
		// A null reference turns the child about its own axis, where it stands.
		child.rotate( new Vector3d( 1, 0, 0 ), Math.PI / 2, null );
		assertTuple( 0, 2, 1, child.getPosition( reference ) );
		// The asserts below fix the array's order as z, x, y axes, so [2] is the y axis, which the
		// turn about x swings onto z.
		assertTuple( 0, 0, 1, child.getOrientation( reference )[2] );
	}

	@Test
	public void orientsAndPointsInAReferenceFrame()
	{
		Scene scene = new Scene();
		Transformable parent = frame( scene, 0, 0, 0 );
		parent.rotate( new Vector3d( 0, 1, 0 ), Math.PI / 2 );
		Transformable child = frame( parent, 0, 0, 0 );

		// Inputs that are neither unit length nor perpendicular must still give the identity axes.
		child.setOrientation( new Vector3d( 0, 0, 2 ), new Vector3d( 0, 1, 0.5 ), scene );
		Matrix3d identity = new Matrix3d();
		identity.setIdentity();
		assertTrue( identity.epsilonEquals( child.getAxes( scene ), 1e-9 ) );
		Vector3d[] zxy = child.getOrientation( scene );
		assertTuple( 0, 0, 1, zxy[0] );
		assertTuple( 1, 0, 0, zxy[1] );
		assertTuple( 0, 1, 0, zxy[2] );
		// Seen from the parent, turned a quarter about y, the scene's z axis is its x axis.
		assertTuple( -1, 0, 0, child.getOrientation( null )[0] );

		Transformable target = frame( scene, 3, 0, 0 );
		// The child's z axis aims at the target's origin offset by (0, 4, 0), which is (3, 4, 0)
		// from the child; dividing by 5 gives (0.6, 0.8, 0).
		child.pointAt( target, new Vector3d( 0, 4, 0 ), new Vector3d( 0, 0, 1 ), scene );
		assertTuple( 0.6, 0.8, 0, child.getOrientation( scene )[0] );
	}

	@Test
	public void absoluteAndRelativeTransformationsRoundTrip()
	{
		Scene scene = new Scene();
		Transformable parent = frame( scene, 1, 2, 3 );
		parent.rotate( new Vector3d( 0, 0, 1 ), Math.PI / 2 );
		Transformable child = frame( parent, 0, 0, 0 );
		Transformable other = frame( scene, 2, 0, 3 );
		other.rotate( new Vector3d( 1, 0, 0 ), 0.3 );

		Matrix4d wanted = other.getAbsoluteTransformation();
		// Under a turned parent, setting the absolute transformation must reproduce it exactly.
		child.setAbsoluteTransformation( wanted );
		assertTrue( wanted.epsilonEquals( child.getAbsoluteTransformation(), 1e-9 ) );

		assertTrue( wanted.epsilonEquals( Transformable.getRelativeTransformation( child, scene ), 1e-9 ) );
		Matrix4d identity = new Matrix4d();
		// Multiplied by the child's own transformation, the relative transformation from parent to
		// child must give the identity.
		identity.mul( Transformable.getRelativeTransformation( parent, child ), child.getTransformation( null ) );
		assertTrue( identity.epsilonEquals( new Matrix4d( new double[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 } ), 1e-9 ) );
	}

	@Test
	public void quaternionOfEachDominantComponent()
	{
		Transformable t = new Transformable();
		// Components come as x, y, z, w, so no rotation is (0, 0, 0, 1), and a half turn about an
		// axis gives that unit axis with w 0.
		assertArrayEquals( new double[] { 0, 0, 0, 1 }, t.transformRotateMatrix2Quaternion(), 1e-9 );
		double[][] halfTurns = { { 1, 0, 0, 0 }, { 0, 1, 0, 0 }, { 0, 0, 1, 0 } };
		for( double[] q : halfTurns )
		{
			t = new Transformable();
			t.rotate( new Vector3d( q[0], q[1], q[2] ), Math.PI );
			assertArrayEquals( q, t.transformRotateMatrix2Quaternion(), 1e-9 );
		}
		// A third of a turn about (1, 1, 1): every component is 0.5.
		t = new Transformable();
		// Half the angle is π/3, so w = cos(π/3) = 0.5 and each axis part is sin(π/3) / √3 = 0.5.
		t.rotate( new Vector3d( 1, 1, 1 ), 2 * Math.PI / 3 );
		assertArrayEquals( new double[] { 0.5, 0.5, 0.5, 0.5 }, t.transformRotateMatrix2Quaternion(), 1e-9 );
	}
}
