/*
 * Shows a scene in a window, then calls pick and the coordinate conversions on the event thread
 * through invokeAndWait. Each result is carried out of the lambda in a one-element array. The
 * @After method closes any window a test opened, whether or not the test passed.
 */
package scenegraph;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.Frame;

import javax.vecmath.Vector3d;

import org.junit.After;
import org.junit.Test;

/**
 * Picking and coordinate conversion on an on-screen target, called on the AWT event thread as a
 * mouse handler calls them.
 */
public class RenderTargetTest extends SceneFixture
{
	Frame frame;

	@After
	public void close()
	{
		if( frame != null )
			frame.dispose();
	}

	PickInfo pick( int x, int y ) throws Exception
	{
		PickInfo[] info = new PickInfo[1];
		// A lambda can capture only effectively final locals, so it stores the result in the
		// array's slot instead of in a variable.
		EventQueue.invokeAndWait( () -> info[0] = renderer.renderTarget.pick( x, y ) );
		return info[0];
	}

	@Test
	public void picksTheVisualsUnderAPointNearestFirst() throws Exception
	{
		Camera camera = addCamera( new OrthographicCamera() );
		// The camera looks along +z from z -4, so the square at z -1 is nearer than the one at z
		// 1. Pixel (80, 50) is x -0.78, outside the small square but inside the large one, and (5,
		// 5) hits neither, so pick returns null.
		Visual far = visual( scene, square( -1, -1, 1, 1, 1, true ), new Color( 0.5, 0, 0 ) );
		Visual near = visual( scene, square( -0.5, -0.5, 0.5, 0.5, -1, true ), new Color( 0, 0.5, 0 ) );
		// A target that was never shown has nothing to pick from and returns null.
		RenderTarget unseen = new Renderer().createRenderTarget();
		unseen.addCamera( camera );
		assertNull( unseen.pick( 100, 50 ) );

		frame = show( renderer, camera, 200, 100 );
		// Read before picking, then compared after a repaint, so picking must leave the drawn
		// frame as it was.
		int center = rgbOnScreen( renderer.renderTarget, 100, 50 ), edge = rgbOnScreen( renderer.renderTarget, 80, 50 );
		assertArrayEquals( new Visual[] { near, far }, pick( 100, 50 ).getVisuals() );
		assertArrayEquals( new Visual[] { far }, pick( 80, 50 ).getVisuals() );
		assertNull( pick( 5, 5 ) );

		renderer.repaint();
		assertEquals( center, rgbOnScreen( renderer.renderTarget, 100, 50 ) );
		assertEquals( edge, rgbOnScreen( renderer.renderTarget, 80, 50 ) );
	}

	@Test
	public void picksInsideACompiledContainerDrawnBeforeThePick() throws Exception
	{
		Camera camera = addCamera( new OrthographicCamera() );
		Container container = new Container();
		container.compile_requested = true;
		container.setParent( scene );
		Visual inside = visual( container, square( -1, -1, 1, 1, 0, true ), new Color( 0, 0.5, 0 ) );
		frame = show( renderer, camera, 200, 100 );
		// Showing the window draws once, which builds the list; the pick must find the visual and
		// keep that same list.
		Integer list = renderer.displaylists.get( container );
		assertNotNull( list );

		assertArrayEquals( new Visual[] { inside }, pick( 100, 50 ).getVisuals() );
		assertEquals( list, renderer.displaylists.get( container ) );
	}

	@Test
	public void convertsBetweenCameraAndViewport() throws Exception
	{
		frame = show( renderer, addCamera( new OrthographicCamera() ), 200, 100 );
		RenderTarget target = renderer.renderTarget;
		Vector3d[] pixel = new Vector3d[2];
		EventQueue.invokeAndWait( () -> {
			pixel[0] = target.transformFromCameraToViewport( new Vector3d( 1, 0.5, 4 ), null );
			pixel[1] = target.transformFromViewportToCamera( pixel[0], null );
		} );
		// x -4..4 over 200 columns, y 2..-2 over 100 rows counted from the top.
		assertEquals( 125, pixel[0].x, 1e-6 );
		assertEquals( 37.5, pixel[0].y, 1e-6 );
		assertEquals( 1, pixel[1].x, 1e-6 );
		assertEquals( 0.5, pixel[1].y, 1e-6 );
		assertEquals( 4, pixel[1].z, 1e-6 );
	}
}
