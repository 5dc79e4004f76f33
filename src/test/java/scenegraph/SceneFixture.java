package scenegraph;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import javax.vecmath.Vector3d;

/**
 * Builds small scenes for the renderer's tests, shows them in a window or reads an image, and
 * reads their pixels.
 */
class SceneFixture
{
	static final int BLUE = 0x0000ff;

	Scene scene = new Scene();
	Transformable cameraVehicle = new Transformable();
	Renderer renderer = new Renderer();

	/**
	 * A blue background, white ambient light and a directional light, and a camera 4 units down
	 * -z looking at the origin, as TestFrame sets them up.
	 */
	Camera addCamera( Camera camera )
	{
		Background background = new Background();
		background.setColor( java.awt.Color.blue );
		scene.setBackground( background );
		AmbientLight ambientLight = new AmbientLight();
		ambientLight.setParent( scene );
		ambientLight.setColor( java.awt.Color.white );
		Transformable sunVehicle = new Transformable();
		sunVehicle.setParent( scene );
		new DirectionalLight().setParent( sunVehicle );
		cameraVehicle.setParent( scene );
		cameraVehicle.setPosition( new Vector3d( 0, 0, -4 ) );
		cameraVehicle.setOrientation( new Vector3d( 0, 0, 1 ), new Vector3d( 0, 1, 0 ), scene );
		camera.setParent( cameraVehicle );
		return camera;
	}

	static Vertex3d vertex( double x, double y, double z )
	{
		Vertex3d v = new Vertex3d();
		v.position.set( x, y, z );
		v.normal.set( 0, 0, -1 );
		v.textureCoordinate0.set( (float)x, (float)y );
		return v;
	}

	/**
	 * A square from (x0, y0) to (x1, y1) at depth z facing the camera, or facing away.
	 */
	static IndexedTriangleArray square( double x0, double y0, double x1, double y1, double z, boolean facing )
	{
		IndexedTriangleArray square = new IndexedTriangleArray();
		square.setVertices( new Vertex3d[] { vertex( x0, y0, z ), vertex( x1, y0, z ), vertex( x1, y1, z ), vertex( x0, y1, z ) } );
		square.setIndices( facing ? new int[] { 0, 2, 1, 0, 3, 2 } : new int[] { 0, 1, 2, 0, 2, 3 } );
		return square;
	}

	/**
	 * An opaque visual lit by the white ambient light alone: the directional light is black.
	 */
	static Visual visual( Container parent, Object geometry, Color color )
	{
		Appearance appearance = new Appearance();
		appearance.setAmbientColor( color );
		appearance.setDiffuseColor( color );
		appearance.setFillingStyle( FillingStyle.SOLID );
		Visual visual = new Visual();
		visual.setGeometry( geometry );
		visual.setFrontFacingAppearance( appearance );
		visual.setParent( parent );
		return visual;
	}

	static int rgb( BufferedImage image, int x, int y )
	{
		return image.getRGB( x, y ) & 0xffffff;
	}

	static boolean near( int rgb0, int rgb1 )
	{
		for( int shift = 0; shift < 24; shift += 8 )
			if( Math.abs( (rgb0 >> shift & 0xff) - (rgb1 >> shift & 0xff) ) > 8 )
				return false;
		return true;
	}

	static Robot robot;

	static Frame show( Renderer renderer, Camera camera, int width, int height ) throws Exception
	{
		RenderTarget target = renderer.createRenderTarget();
		target.addCamera( camera );
		target.setPreferredSize( new Dimension( width, height ) );
		Frame frame = new Frame();
		frame.add( target );
		frame.pack();
		frame.setVisible( true );
		waitForFirstFrame( renderer );
		return frame;
	}

	static void waitForFirstFrame( Renderer renderer ) throws Exception
	{
		for( int i = 0; i < 200 && renderer.stored_gl == null; i++ )
			Thread.sleep( 50 );
		if( renderer.stored_gl == null )
			throw new IllegalStateException( "no frame drawn" );
	}

	/**
	 * Waits until what was asked of the window is drawn, then reads one pixel of the component.
	 */
	static int rgbOnScreen( Component component, int x, int y ) throws Exception
	{
		if( robot == null )
			robot = new Robot();
		robot.waitForIdle();
		Point p = component.getLocationOnScreen();
		return robot.getPixelColor( p.x + x, p.y + y ).getRGB() & 0xffffff;
	}
}
