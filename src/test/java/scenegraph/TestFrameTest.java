/*
 * Launches the viewer through TestFrame.main, finds its live window and waits for the renderer and
 * its first frame. The tests then drive the mouse with a Robot and check pixels, camera state or
 * printed output. Every test ends by disposing of the window.
 */
package scenegraph;

import static org.junit.Assert.*;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.vecmath.Vector3d;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Starts the viewer as main does, and uses it with the mouse.
 */
public class TestFrameTest
{
	TestFrame frame;
	RenderTarget panel;
	Robot robot;

	@Before
	public void start() throws Exception
	{
		TestFrame.main( new String[0] );
		// getFrames can also return windows from earlier tests, so only a displayable TestFrame is
		// taken.
		for( java.awt.Frame f : java.awt.Frame.getFrames() )
			if( f instanceof TestFrame && f.isDisplayable() )
				frame = (TestFrame)f;
		// renderer can be set after main returns, so this polls for up to 200 × 50 ms.
		for( int i = 0; i < 200 && frame.renderer == null; i++ )
			Thread.sleep( 50 );
		SceneFixture.waitForFirstFrame( frame.renderer );
		panel = frame.renderTarget;
		robot = new Robot();
	}

	@After
	public void close()
	{
		frame.dispose();
	}

	/**
	 * Moves the pointer to panel coordinates and presses button 1; the caller releases it.
	 */
	void press( int x, int y )
	{
		robot.mouseMove( panel.getLocationOnScreen().x + x, panel.getLocationOnScreen().y + y );
		robot.mousePress( InputEvent.BUTTON1_DOWN_MASK );
	}

	@Test
	public void drawsTheLitBallOverTheBackground() throws Exception
	{
		int ball = SceneFixture.rgbOnScreen( panel, panel.getWidth() / 2, panel.getHeight() / 2 );
		assertTrue( ball > 0 );
		// The ball's red and blue channels are equal. The far corner must be exactly black, and
		// the near corner pure red.
		assertEquals( ball & 0xff, ball >> 16 & 0xff );
		assertEquals( 0, SceneFixture.rgbOnScreen( panel, panel.getWidth() - 5, panel.getHeight() - 5 ) );
		assertEquals( 0xff0000, SceneFixture.rgbOnScreen( panel, 5, 5 ) );
	}

	@Test
	public void dragOrbitsTheCameraAroundTheBall() throws Exception
	{
		int x = panel.getWidth() / 2, y = panel.getHeight() / 2;
		press( x, y );
		// The pointer moves in 10-pixel steps to a total of 50 pixels right of the press.
		for( int dx = 10; dx <= 50; dx += 10 )
			robot.mouseMove( panel.getLocationOnScreen().x + x + dx, panel.getLocationOnScreen().y + y );
		robot.mouseRelease( InputEvent.BUTTON1_DOWN_MASK );
		robot.waitForIdle();

		// 50 pixels turn the camera by half a radian about its y axis.
		Vector3 direction = frame.getCameraDirection( frame.scene );
		assertEquals( Math.cos( 0.5 ), direction.z, 1e-6 );
		assertEquals( Math.sin( 0.5 ), Math.abs( direction.x ), 1e-6 );
		// Stepping 4 units along the view direction reaches the origin, so the camera stays 4
		// units from the ball's centre and keeps facing it.
		Vector3 position = frame.cameraVehicle.getPosition( frame.scene );
		position.scaleAdd( 4, direction, position );
		assertEquals( 0, position.length(), 1e-6 );
	}

	@Test
	public void clickPrintsTheBallsCoordinates() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures the line the click prints; finally restores the console even if the robot
		// fails.
		System.setOut( new PrintStream( printed, true ) );
		try
		{
			press( panel.getWidth() / 2, panel.getHeight() / 2 );
			robot.mouseRelease( InputEvent.BUTTON1_DOWN_MASK );
			robot.waitForIdle();
		}
		finally
		{
			System.setOut( out );
		}
		// The printed line is expected to read "local coords =" followed by numbers, and the first
		// two are near 0 at the ball's centre.
		String[] words = printed.toString().trim().split( " " );
		assertEquals( "local coords =", words[0] + " " + words[1] + " " + words[2] );
		assertEquals( 0, Double.parseDouble( words[3] ), 0.01 );
		assertEquals( 0, Double.parseDouble( words[4] ), 0.01 );

		// A point of the ball maps to its pixel and back.
		Vector3 pixel = frame.local_coords_to_screen_coords( new Vector3d( 0.5, 0.5, -0.5 ), frame.modelVehicle );
		// The height spans 4 units, so unit is pixels per unit. For example, at 400 pixels high,
		// unit is 100, and the point lands 50 pixels right of and above the centre.
		double unit = panel.getHeight() / 4.0;
		assertEquals( panel.getWidth() / 2.0 + unit / 2, pixel.x, 1e-6 );
		assertEquals( panel.getHeight() / 2.0 - unit / 2, pixel.y, 1e-6 );
		Vector3d local = frame.screen_coords_to_local_coords( pixel, frame.modelVehicle );
		local.sub( new Vector3d( 0.5, 0.5, -0.5 ) );
		assertEquals( 0, local.length(), 1e-6 );
	}

	@Test
	public void keepsTheBallWholeAndRoundInATallWindow() throws Exception
	{
		frame.setSize( 300, 600 );
		// waitForIdle and the sleep give the resize time to be drawn.
		robot.waitForIdle();
		Thread.sleep( 500 );
		int x = panel.getWidth() / 2, y = panel.getHeight() / 2;
		// The width spans -2..2, so the ball's radius is a quarter of it.
		assertNotEquals( 0, SceneFixture.rgbOnScreen( panel, x - panel.getWidth() / 5, y ) );
		// For a 300-wide panel, width / 5 = 60 pixels lies inside the 75-pixel radius and 3 × 300
		// / 10 = 90 lies outside it.
		assertNotEquals( 0, SceneFixture.rgbOnScreen( panel, x, y - panel.getWidth() / 5 ) );
		assertEquals( 0, SceneFixture.rgbOnScreen( panel, x, y - panel.getWidth() * 3 / 10 ) );
	}
}
