/*
 * Each test builds a small scene with the fixture, attaches a camera to an offscreen target
 * through target(), draws with render() and checks chosen pixels against the blue background.
 * Pixel positions follow from the default orthographic camera placed 4 units down -z: at 200x100
 * it spans x -4..4 and y -2..2, so each pixel is 0.04 units. Several tests call addCamera again on
 * one target to draw through another camera. Two tests also compare the offscreen image with the
 * on-screen window or inspect the renderer's display-list map.
 */
package scenegraph;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.image.BufferedImage;

import javax.vecmath.Vector3d;

import org.junit.Test;

/**
 * Renders through an OffscreenRenderTarget and checks the pixels of its image.
 */
public class OffscreenRenderTargetTest extends SceneFixture
{
	/**
	 * The camera may be null, as in projectsByEachKindOfCamera, which adds each camera later
	 * before it renders.
	 */
	OffscreenRenderTarget target( Camera camera, int width, int height )
	{
		OffscreenRenderTarget target = renderer.createOffscreenRenderTarget();
		target.addCamera( camera );
		target.setSize( width, height );
		return target;
	}

	/**
	 * Each call clears and draws a fresh frame, so a test must call it again after changing the
	 * scene or camera before it reads pixels.
	 */
	BufferedImage render( OffscreenRenderTarget target )
	{
		target.clearAndRenderOffscreen();
		return (BufferedImage)target.getOffscreenImage();
	}

	@Test
	public void rendersTheCamerasViewIntoAnImage()
	{
		Camera camera = addCamera( new OrthographicCamera() );
		// The square hangs under a Transformable raised to y 1, so its world y range is 0.5..1.5;
		// the row count in the comment below depends on the parent's offset reaching the child.
		Transformable vehicle = new Transformable();
		vehicle.setParent( scene );
		vehicle.setPosition( new Vector3d( 0, 1, 0 ) );
		visual( vehicle, square( -1, -0.5, 1, 0.5, 0, true ), new Color( 0, 0.5, 0 ) );

		OffscreenRenderTarget target = renderer.createOffscreenRenderTarget();
		target.addCamera( camera );
		target.setSize( 200, 100 );
		BufferedImage image = render( target );

		assertEquals( 200, image.getWidth() );
		assertEquals( 100, image.getHeight() );
		// Opposite corners lie outside the square, so they show only the background.
		assertEquals( BLUE, rgb( image, 0, 0 ) );
		assertEquals( BLUE, rgb( image, 199, 99 ) );
		// y -2..2 over 100 rows, x -4..4 over 200 columns: the square covers rows 13..37.
		assertNotEquals( BLUE, rgb( image, 100, 25 ) );
		// Row 75 is y -1, below the square; column 130 is x 1.2, right of its edge at x 1 (column
		// 125).
		assertEquals( BLUE, rgb( image, 100, 75 ) );
		assertEquals( BLUE, rgb( image, 130, 25 ) );
	}

	@Test
	public void copiesTheImageIntoATextureMap()
	{
		Camera camera = addCamera( new OrthographicCamera() );
		// In a 64x64 view both axes span -2..2 at 0.0625 units per pixel, so pixel (32, 8) lies
		// near x 0, y 1.47, inside this square.
		Visual upper = visual( scene, square( -1, 0.5, 1, 1.5, 0, true ), new Color( 0, 0.5, 0 ) );
		OffscreenRenderTarget target = renderer.createOffscreenRenderTarget();
		target.addCamera( camera );
		target.setSize( 64, 64 );
		BufferedImage picture = render( target );

		// A second scene shows the picture on a square that fills its view.
		SceneFixture screen = new SceneFixture();
		Camera screenCamera = screen.addCamera( new OrthographicCamera() );
		// This square fills screenCamera's 64x64 view, and the loop maps x and y from -2..2 onto
		// texture coordinates 0..1, e.g. x 2 gives (2 + 2) / 4 = 1.
		IndexedTriangleArray square = square( -2, -2, 2, 2, 0, true );
		for( Vertex3d v : square.getVertices() )
			v.textureCoordinate0.set( (float)(v.position.x + 2) / 4, (float)(v.position.y + 2) / 4 );
		TextureMap map = new TextureMap();
		// The textured square lives in a separate Scene, which only screenCamera sees.
		visual( screen.scene, square, new Color( 1, 1, 1 ) ).frontFacingAppearance.setDiffuseColorMap( map );

		// The copy is taken while the target still holds the picture rendered through camera, and
		// only then does the target switch to screenCamera.
		target.copyOffscreenImageToTextureMap( map );
		target.addCamera( screenCamera );
		BufferedImage shown = render( target );
		// near allows each channel to differ by up to 8. Pixel (32, 48) is y -1.03 in the picture,
		// below the square, so it shows blue there.
		assertTrue( near( rgb( picture, 32, 8 ), rgb( shown, 32, 8 ) ) );
		assertTrue( near( BLUE, rgb( shown, 32, 48 ) ) );

		// A new picture, copied again, replaces the first.
		upper.setParent( null );
		// With the square removed, the picture is rendered and copied again into the same map;
		// pixel (32, 8) must then show blue instead of green.
		target.addCamera( camera );
		render( target );
		target.copyOffscreenImageToTextureMap( map );
		target.addCamera( screenCamera );
		shown = render( target );
		assertTrue( near( BLUE, rgb( shown, 32, 8 ) ) );
	}

	/**
	 * A small square at (1, 0.5) lands on one of these pixels of a 200x100 view for each kind of
	 * camera: width from height, height from width, both set, perspective.
	 */
	static final int[][] SPOTS = { { 125, 37 }, { 150, 25 }, { 150, 37 }, { 175, 12 } };

	/**
	 * A 0.2-unit square centred on (1, 0.5), small enough to cover one of the SPOTS.
	 */
	void addMarker( Container parent )
	{
		visual( parent, square( 0.9, 0.4, 1.1, 0.6, 0, true ), new Color( 0, 0.5, 0 ) );
	}

	/**
	 * Each spot must be non-blue exactly when its index equals spot, and a failure names the
	 * spot's index.
	 */
	static void assertMarkerOnlyAt( BufferedImage image, int spot )
	{
		for( int i = 0; i < SPOTS.length; i++ )
			assertEquals( "spot " + i, i == spot, rgb( image, SPOTS[i][0], SPOTS[i][1] ) != BLUE );
	}

	@Test
	public void drawsItsOwnCameraBesideTheOnScreenTarget() throws Exception
	{
		// Both cameras hang under cameraVehicle, so they share one position and view direction but
		// project differently.
		Camera onScreenCamera = addCamera( new OrthographicCamera() );
		Camera camera = new PerspectiveCamera();
		camera.setParent( cameraVehicle );
		// Compiled, so the offscreen target calls the display list that the on-screen one made.
		Container compiled = new Container();
		compiled.compile_requested = true;
		compiled.setParent( scene );
		addMarker( compiled );
		Frame frame = show( renderer, onScreenCamera, 200, 100 );
		try
		{
			// At 200x100 the on-screen orthographic camera puts the marker at SPOTS[0].
			assertNotEquals( BLUE, rgbOnScreen( renderer.renderTarget, 125, 37 ) );
			// Recorded before the offscreen render and compared afterwards, so drawing through
			// another camera must leave the renderer's on-screen projection unchanged.
			double[] marker = renderer.world_coords_to_screen_coords( 1, 0.5, 4 );

			// Where its own camera puts the marker at its own aspect; the on-screen camera at the
			// on-screen aspect would put it at (62, 37).
			BufferedImage image = render( target( camera, 100, 100 ) );
			assertNotEquals( BLUE, rgb( image, 87, 31 ) );
			assertEquals( BLUE, rgb( image, 62, 37 ) );

			assertArrayEquals( marker, renderer.world_coords_to_screen_coords( 1, 0.5, 4 ), 1e-9 );
			// After a repaint the window must still show the orthographic view: the marker stays
			// at (125, 37) and not at the perspective spot (175, 12).
			renderer.repaint();
			assertNotEquals( BLUE, rgbOnScreen( renderer.renderTarget, 125, 37 ) );
			assertEquals( BLUE, rgbOnScreen( renderer.renderTarget, 175, 12 ) );
		}
		finally
		{
			// In finally, so a failed assertion still closes the window.
			frame.dispose();
		}
	}

	@Test
	public void releasedTargetRendersAgainAtItsNewSize()
	{
		OffscreenRenderTarget target = target( addCamera( new OrthographicCamera() ), 20, 10 );
		render( target );
		// After release, the next render must follow the new 40x30 size; the bottom-right pixel
		// (39, 29) shows that the whole new area is drawn.
		target.release();
		target.setSize( 40, 30 );
		BufferedImage image = render( target );
		assertEquals( 40, image.getWidth() );
		assertEquals( 30, image.getHeight() );
		assertEquals( BLUE, rgb( image, 39, 29 ) );
	}

	@Test
	public void projectsByEachKindOfCamera()
	{
		// Working through SPOTS: widthFromHeight keeps x0 NaN, so x spans -4..4 and the marker
		// sits at column 125, row 37. heightFromWidth sets x -2..2, so y spans -1..1 at 200x100,
		// which gives column 150, row 25. bothSet has x -2..2 and y -2..2, which gives column 150,
		// row 37.
		Camera widthFromHeight = addCamera( new OrthographicCamera() );
		addMarker( scene );
		OrthographicCamera heightFromWidth = new OrthographicCamera();
		heightFromWidth.x0 = -2;
		heightFromWidth.x1 = 2;
		heightFromWidth.y0 = Float.NaN;
		OrthographicCamera bothSet = new OrthographicCamera();
		bothSet.x0 = -2;
		bothSet.x1 = 2;
		Camera[] cameras = { widthFromHeight, heightFromWidth, bothSet, new PerspectiveCamera() };
		// No camera yet; each loop pass adds the next camera before rendering.
		OffscreenRenderTarget target = target( null, 200, 100 );
		for( int i = 0; i < cameras.length; i++ )
		{
			// Setting widthFromHeight's parent again is harmless, because setParent to the same
			// parent keeps a single child entry, as TransformableTest checks.
			cameras[i].setParent( cameraVehicle );
			target.addCamera( cameras[i] );
			assertMarkerOnlyAt( render( target ), i );
		}
	}

	@Test
	public void fillsAndOutlinesByFillingStyleAndDrawsLines()
	{
		Camera camera = addCamera( new OrthographicCamera() );
		// A square in the upper half, and below it a triangle facing away, which no fill shows.
		IndexedTriangleArray triangles = square( -1, 0.5, 1, 1.5, 0, true );
		Vertex3d[] vertices = triangles.getVertices();
		triangles.setVertices( new Vertex3d[] { vertices[0], vertices[1], vertices[2], vertices[3],
			vertex( -1, -1.52, 0 ), vertex( 1, -1.52, 0 ), vertex( 0, -0.5, 0 ) } );
		// The first six indices reuse the facing square's winding. The third triangle, 4 5 6, runs
		// the other way, like a square built with facing false.
		triangles.setIndices( new int[] { 0, 2, 1, 0, 3, 2, 4, 5, 6 } );
		Visual visual = visual( scene, triangles, new Color( 0, 0.5, 0 ) );
		OffscreenRenderTarget target = target( camera, 200, 100 );

		// Indexed by style, so FillingStyle.WIREFRAME must be 0 and the three styles must be
		// consecutive. Pixel (80, 22) is about (-0.78, 1.1), inside the square and away from its
		// edges. Row 88 holds the away triangle's bottom edge at y -1.52, so only styles that draw
		// outlines mark it.
		boolean[][] insideAndEdge = { { false, true }, { true, false }, { true, true } };
		for( int style = FillingStyle.WIREFRAME; style <= FillingStyle.SOLID_AND_WIREFRAME; style++ )
		{
			visual.frontFacingAppearance.setFillingStyle( style );
			BufferedImage image = render( target );
			assertEquals( "inside, style " + style, insideAndEdge[style][0], rgb( image, 80, 22 ) != BLUE );
			assertEquals( "edge, style " + style, insideAndEdge[style][1], rgb( image, 110, 88 ) != BLUE );
		}

		LineArray line = new LineArray();
		line.setVertices( new Vertex3d[] { vertex( -1, -1.02, 0 ), vertex( 1, -1.02, 0 ) } );
		// setGeometry replaces the triangles, so (110, 88) turns blue again. The line at y -1.02
		// falls on row (2 + 1.02) / 0.04 = 75.5, while row 70 (y -0.8) stays clear.
		visual.setGeometry( line );
		BufferedImage image = render( target );
		assertNotEquals( BLUE, rgb( image, 110, 75 ) );
		assertEquals( BLUE, rgb( image, 110, 70 ) );
		assertEquals( BLUE, rgb( image, 110, 88 ) );
	}

	@Test
	public void compiledContainerIsDrawnFromOneDisplayListUntilItLeaves()
	{
		Camera camera = addCamera( new OrthographicCamera() );
		Container container = new Container();
		container.setParent( scene );
		visual( container, square( -1, -1, 1, 1, 0, true ), new Color( 0, 0.5, 0 ) );
		OffscreenRenderTarget target = target( camera, 40, 40 );
		BufferedImage uncompiled = render( target );
		// An uncompiled container creates no display list.
		assertTrue( renderer.displaylists.isEmpty() );

		container.compile_requested = true;
		BufferedImage compiled = render( target );
		// The second render must reuse this same list rather than build a new one, and the
		// compiled image must match the uncompiled one pixel for pixel.
		Integer list = renderer.displaylists.get( container );
		render( target );
		assertEquals( list, renderer.displaylists.get( container ) );
		for( int x = 0; x < 40; x++ )
			for( int y = 0; y < 40; y++ )
				assertEquals( uncompiled.getRGB( x, y ), compiled.getRGB( x, y ) );

		// Leaving the scene removes the container's map entry and deletes its list. glIsList is
		// asked in the pbuffer's context, so that context is made current first and released
		// afterwards.
		container.setParent( null );
		BufferedImage image = render( target );
		assertTrue( renderer.displaylists.isEmpty() );
		assertEquals( BLUE, rgb( image, 20, 20 ) );
		target.context.makeCurrent();
		assertFalse( target.pbuffer.getGL().getGL2().glIsList( list ) );
		target.context.release();
	}

	@Test
	public void compiledContainerInsideACompiledOneKeepsEveryVisual()
	{
		Camera camera = addCamera( new OrthographicCamera() );
		Container outer = new Container();
		outer.compile_requested = true;
		outer.setParent( scene );
		Container inner = new Container();
		inner.compile_requested = true;
		inner.setParent( outer );
		visual( inner, square( -2, -1, -1, 1, 0, true ), new Color( 0, 0.5, 0 ) );
		visual( outer, square( 1, -1, 2, 1, 0, true ), new Color( 0.5, 0, 0 ) );
		OffscreenRenderTarget target = target( camera, 200, 100 );

		// The first render builds the lists and the second draws from them. Pixel (62, 50) is x
		// -1.5, in the inner square, and (137, 50) is x 1.5, in the outer one.
		render( target );
		BufferedImage image = render( target );
		assertTrue( near( 0x009900, rgb( image, 62, 50 ) ) );
		assertTrue( near( 0x990000, rgb( image, 137, 50 ) ) );
	}

	@Test
	public void backFacingAppearanceDrawsTheBackOfTriangles()
	{
		Camera camera = addCamera( new OrthographicCamera() );
		IndexedTriangleArray triangles = square( -2, -1, -1, 1, 0, true );
		// The right square faces away, and its four vertices become indices 4..7 of the combined
		// mesh.
		IndexedTriangleArray away = square( 1, -1, 2, 1, 0, false );
		Vertex3d[] vertices = triangles.getVertices();
		triangles.setVertices( new Vertex3d[] { vertices[0], vertices[1], vertices[2], vertices[3],
			away.vertices[0], away.vertices[1], away.vertices[2], away.vertices[3] } );
		triangles.setIndices( new int[] { 0, 2, 1, 0, 3, 2, 4, 5, 6, 4, 6, 7 } );
		Visual visual = visual( scene, triangles, new Color( 0.5, 0, 0 ) );
		OffscreenRenderTarget target = target( camera, 200, 100 );

		// With only a front appearance, the away-facing square is not drawn, so x 1.5 shows the
		// background.
		assertEquals( BLUE, rgb( render( target ), 137, 50 ) );

		Appearance back = new Appearance();
		back.setAmbientColor( new Color( 0, 0.5, 0 ) );
		back.setDiffuseColor( new Color( 0, 0.5, 0 ) );
		visual.setBackFacingAppearance( back );
		BufferedImage image = render( target );
		// The front square keeps its red appearance, while the back square now shows the green
		// one.
		assertTrue( near( 0x990000, rgb( image, 62, 50 ) ) );
		assertTrue( near( 0x009900, rgb( image, 137, 50 ) ) );
	}
}
