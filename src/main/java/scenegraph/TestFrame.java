/*
 * Opens an AWT window showing a textured, smoothly shaded ball built from 26 vertices, lit by an
 * ambient and a directional light and seen through an orthographic camera. Showing the frame leads
 * to windowOpened, which builds the scene graph first and the renderer second, so the camera field
 * stays null until then and the resize handler checks for that. Mouse listeners sit on the
 * renderer's AWT component: a press stores the start point, each drag orbits the camera vehicle
 * about the scene origin, and a click maps the pointer back into the model's frame. The renderer
 * callback paints a red marker square.
 */
package scenegraph;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

public class TestFrame extends Frame implements RendererListener, WindowListener, ComponentListener, MouseListener, MouseMotionListener  {

    public TestFrame(){
        addWindowListener(this);
        addComponentListener(this);
        setLayout(new BorderLayout());
        setSize(new Dimension(600, 600));
        // setVisible comes last so the window and component listeners are registered before the
        // window opens and windowOpened runs the setup.
        setVisible(true);
    }
    @Override
    public void  windowActivated(WindowEvent windowEvent){}
    @Override
    public void windowClosed(WindowEvent windowEvent){}
    @Override
    public void windowClosing(WindowEvent windowEvent)
    {
        // Ends the whole JVM, not just this frame.
        System.exit(0);
    }
    @Override
    public void windowDeactivated(WindowEvent windowEvent){}

    @Override
    public void windowDeiconified(WindowEvent windowEvent){}
    @Override
    public void windowIconified(WindowEvent windowEvent){}

    @Override
    public void windowOpened(WindowEvent windowEvent)
    {
       // The scene must exist before initRenderer, which hands this camera to the render target;
       // initSceneGraph also stores it in the camera field itself.
       camera = initSceneGraph();
       initRenderer(camera);
       System.out.println("hello");
    }

    @Override
    public void componentHidden(ComponentEvent e) {}
    @Override
    public void componentMoved(ComponentEvent e) {}
    @Override
    public void componentShown(ComponentEvent e) {}

    /**
     * Called when the view is resized; does nothing while the camera is not created yet.
     */
    public void set_camera_parameters()
    {
        if (camera == null)
            return;
        // The shorter side of the window spans -2..2, so the ball stays whole and round.
        OrthographicCamera c = (OrthographicCamera)camera;
        // Example: a 600 by 800 window is tall, so x0 = -2, x1 = 2 and y0 is left NaN; an 800 by
        // 600 window instead fixes y0 = -2, y1 = 2 and leaves x0 NaN.
        boolean tall = getHeight() > getWidth();
        c.x0 = tall ? -2 : Float.NaN;
        c.x1 = 2;
        c.y0 = tall ? Float.NaN : -2;
        c.y1 = 2;
        // Redraws so the new ranges show at once.
        renderer.repaint();
    }

    /**
     * updates camera parameters when the component, i.e. viewport, is resized
     */
    @Override
    public void componentResized(ComponentEvent e)
    {
        set_camera_parameters();
    }

    public double scale = 0.05;

    Scene scene;
    Transformable cameraVehicle;
    Camera camera;
    Renderer renderer;
    RenderTarget renderTarget;

    Transformable modelVehicle;
    Transformable worldVehicle;

    /**
     * Initializes sceneGraph: creates scene and populates it
     * @return initialized camera (orthographic camera)
     */
    public Camera initSceneGraph()
        {
        // Tree built here: scene holds the camera vehicle, the two lights and, through
        // createSceneGraph, worldVehicle, then modelVehicle, then the Visual.
        scene = new Scene();

        /* camera */
        cameraVehicle = new Transformable();
        cameraVehicle.setParent(scene);
        // The vehicle sits 4 units along negative z from the scene origin, and the camera, as its
        // child, takes this position.
        cameraVehicle.setPosition(new Vector3d(0,0,-4));

        camera = new OrthographicCamera();
        camera.setParent(cameraVehicle);

        // Relative to scene the vehicle's z axis becomes (0, 0, 1) and y becomes (0, 1, 0);
        // setOrientation derives x as y cross z, which is (1, 0, 0) here.
        cameraVehicle.setOrientation(new Vector3d(0, 0, 1), new Vector3d(0, 1, 0), scene);

        /* light */
        AmbientLight ambientLight = new AmbientLight();
        ambientLight.setParent(scene);
        ambientLight.setColor(new Color(0.2901960784313726, 0.2901960784313726, 0.2901960784313726));

        Transformable sunVehicle = new Transformable();
        sunVehicle.setParent(scene);

        DirectionalLight sunLight = new DirectionalLight();
        sunLight.setColor(new Color(0.7843137254901961, 0.7843137254901961, 0.7843137254901961));
        sunLight.setParent(sunVehicle);

        // A null reference writes the axes straight into the vehicle's own matrix, relative to its
        // parent scene; z becomes the normalized (-1, -1, 3).
        sunVehicle.setOrientation(new Vector3d(-1, -1, 3), new Vector3d(0, 1, 0), null);

        createSceneGraph();

        return camera;
    }


    /**
     * returns camera direction, i.e. the camera's Z-axis.
     * @param reference is object reference
     * @return camera direction relative to reference
     */
    public Vector3 getCameraDirection(ReferenceFrame reference)
    {
        // The third column of the axes matrix is the vehicle's z axis expressed in reference; a
        // null reference gives it relative to the vehicle's parent.
        Matrix3d axes = cameraVehicle.getAxes(reference);
        return new Vector3(axes.m02, axes.m12, axes.m22);
    }

    /**
     * inits renderer with the given camera
     * @param camera which camera to setup
     */
    public void initRenderer(Camera camera)
    {
        renderer = new Renderer();
        renderTarget = renderer.createRenderTarget();
        Component awtComponent = renderTarget.getAWTComponent();

        add("Center", awtComponent);

        // Laying out now gives the render component its bounds before the camera is attached.
        invalidate();
        doLayout();

        renderTarget.addCamera(camera);

        renderTarget.addRendererListener(this);

        // Mouse events come from this component, not the frame, so their coordinates are in the
        // render target's viewport.
        awtComponent.addMouseListener(this);
        awtComponent.addMouseMotionListener(this);
    }

    @Override
    public void rendered(Graphics g)
    {
        // Uses the Graphics passed to this listener callback to fill a 10 by 10 red square in the
        // top-left corner.
        g.setColor(java.awt.Color.red);
        g.fillRect(0, 0, 10, 10);
    }

   public void createSceneGraph()
    {
        worldVehicle = new Transformable();
        worldVehicle.setParent(scene);

        // The ball hangs under modelVehicle, which hangs under worldVehicle, so either can move
        // it; mouseClicked reports points in modelVehicle's frame.
        modelVehicle  = new Transformable();
        modelVehicle.setParent(worldVehicle);

        Visual modelVisual = new Visual();
        modelVisual.setParent(modelVehicle);

        IndexedTriangleArray modelITA = createBallITA(1);
        modelVisual.setGeometry(modelITA);

        Appearance modelAppearance = new Appearance();
        modelVisual.setFrontFacingAppearance(modelAppearance);
        modelAppearance.setDiffuseColor(new Color(0.5, 0.5, 0.5));
        modelAppearance.setFillingStyle(FillingStyle.SOLID);
        modelAppearance.setShadingStyle(ShadingStyle.SMOOTH);

        // If the image cannot be loaded, the exception is printed and the model keeps its gray
        // diffuse color with no map.
        try{
            TextureMap textureMap = new TextureMap();
            textureMap.setImage(TextureMap.loadImage("texture.gif"));
            modelAppearance.setDiffuseColorMap(textureMap);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * creates IndexedTriangleArray for ball with given radius
     * @param radius is radius of the ball
     */
     public IndexedTriangleArray createBallITA(double radius)
    {
        IndexedTriangleArray ballITA = new IndexedTriangleArray();

        Vector3d center = new Vector3d(0, 0, 0);
        Vector3d nv = new Vector3d(0, 0, 0);

        // 26 is one top pole, three rings of 8 and one bottom pole.
        Vertex3d[] ballVertices = new Vertex3d[26];

        int n = 0;
        for(int y=0; y<5; y++){
            // Latitude steps of 45 degrees from the top: y = 0..4 gives 0, 45, 90, 135 and 180
            // degrees, so yradius is the height and xradius the ring radius.
            double yangle = 2*Math.PI * y / 8;

            double yradius = radius * Math.cos(yangle);
            double xradius = radius * Math.sin(yangle);

            // Rings y = 1, 2, 3 fill indices 1-8, 9-16 and 17-24, while the poles at y = 0 and y =
            // 4 take indices 0 and 25.
            if( y!=0 && y!=4 ){
                for(int x=0; x<8; x++){
                    double xangle = 2*Math.PI * x / 8;
                    int i = n++;
                    ballVertices[i] = new Vertex3d();
                    Vector3d v = new Vector3d(xradius * Math.cos(xangle), yradius, xradius * Math.sin(xangle));
                    ballVertices[i].position.set(v);
                    // With the center at the origin the normal is the position scaled to unit
                    // length, pointing straight out of the sphere.
                    nv.sub(v, center);
                    nv.normalize();
                    ballVertices[i].normal.set(nv);
                    // The texture coordinate is the vertex's x and y, each within -radius..radius,
                    // so the image is laid flat along the z axis.
                    ballVertices[i].textureCoordinate0.set((float)v.x, (float)v.y);
                }
            }
            else{
                int i = n++;
                ballVertices[i] = new Vertex3d();
                Vector3d v = new Vector3d(0, yradius, 0);
                ballVertices[i].position.set(v);
                nv.sub(v, center);
                nv.normalize();
                ballVertices[i].normal.set(nv);
                ballVertices[i].textureCoordinate0.set((float)v.x, (float)v.y);
            }
        }

        // 144 indices make 48 triangles: 8 in each pole cap and 2 in each of the 16 quads between
        // the three rings.
        int[] ballIndices = new int[144];
        n = 0;
        for(int x=0; x<8; x++){
            // Bottom cap triangle from ring 17-24 to pole 25, then top cap triangle from ring 1-8
            // to pole 0; the % 8 wraps x = 7 back to the ring's first vertex.
            ballIndices[n++] = 17 + x;
            ballIndices[n++] = 17 + (x + 1) % 8;
            ballIndices[n++] = 25;
            ballIndices[n++] = 1 + x;
            ballIndices[n++] = 0;
            ballIndices[n++] = 1 + (x + 1) % 8;
        }

        for(int y=0; y<2; y++){
            for(int x=0; x<8; x++){
                // Two triangles per quad between ring y and the ring below it; for y = 0 and x = 7
                // they are (8, 1, 16) and (16, 1, 9).
                ballIndices[n++] = 1+y*8 + x;
                ballIndices[n++] = 1+y*8 + (x + 1) % 8;
                ballIndices[n++] = 1+y*8 + x + 8;
                ballIndices[n++] = 1+y*8 + x + 8;
                ballIndices[n++] = 1+y*8 + (x + 1) % 8;
                ballIndices[n++] = 1+y*8 + (x + 1) % 8 + 8;
            }
        }

        ballITA.setVertices(ballVertices);
        ballITA.setIndices(ballIndices);

        return ballITA;
    }

    int prev_x, prev_y;
    public void rotate_camera(Point p)
    {
        // The helper frame has the camera vehicle's axes but sits at the scene origin, so the
        // rotations below swing the camera about that origin along its own current axes.
        Transformable tmpVehicle = new Transformable();
        tmpVehicle.setParent(scene);
        tmpVehicle.setAbsoluteTransformation(cameraVehicle.getAbsoluteTransformation());
        tmpVehicle.setPosition(new Vector3d(0, 0, 0), scene);

        // Horizontal drag turns about the helper's y axis and vertical drag about its x axis, at
        // 100 pixels per radian: moving 50 pixels right gives 0.5 radians.
        cameraVehicle.rotate(new Vector3d(0,1,0), (p.x-prev_x) / 100., tmpVehicle);
        cameraVehicle.rotate(new Vector3d(1,0,0), (p.y-prev_y) / 100., tmpVehicle);

        // Storing the point makes each drag event rotate only by the motion since the previous
        // event.
        prev_x = p.x;
        prev_y = p.y;

        renderer.repaint();
    }


    @Override
    public void mousePressed(MouseEvent mouseEvent)
    {
        // Sets the start point that the first mouseDragged measures its motion from.
        prev_x = mouseEvent.getX();
        prev_y = mouseEvent.getY();
    }

    @Override
    public void mouseDragged(MouseEvent mouseEvent)
    {
        Point p = mouseEvent.getPoint();
        rotate_camera(p);
    }

    @Override
    public void mouseReleased(MouseEvent mouseEvent)
    {
    }


    /**
     * doesn't do anything
     */
    @Override
    public void mouseEntered(MouseEvent e) {}

    /**
     * doesn't do anything
     */
    @Override
    public void mouseExited(MouseEvent e) {}

    /**
     * prints screen coordinates in model's coordinate system
     */
    @Override
    public void mouseClicked(MouseEvent e)
    {
        // The click gets depth 0 and is mapped through the camera into modelVehicle's frame.
        Vector3d local = screen_coords_to_local_coords(new Vector3d(e.getX(), e.getY(), 0), modelVehicle);
        System.out.println("local coords = " + local.x + " " + local.y + " "  +local.z);
    }

    @Override
    public void mouseMoved(MouseEvent e) {}

    /**
     * Transform coordinates in viewport to the coordinates in local coordinate system
     * @param viewportPt, point in viewport
     * @param reference, reference frame of coordinate system
     */
    public Vector3d screen_coords_to_local_coords(Vector3d viewportPt, ReferenceFrame reference)
    {
        // A null reference means scene coordinates.
        if (reference == null)
            reference = scene;

        Vector3d cameraPt = renderTarget.transformFromViewportToCamera(viewportPt, camera);

        // The camera-space point is read as a point in cameraVehicle's frame, then carried into
        // reference.
        return cameraVehicle.transformTo(cameraPt, reference);
    }

    /**
     * Transform coordinates in local coordinate system to the coordinates in viewport.
     * @param localPt, point in local coordinate system of an object
     * @param targetVehicle, transformable entitiy which has the same coordinate system as object in local coordinate system
     * @return point in viewport's coordinate system
     */
    public Vector3 local_coords_to_screen_coords(Vector3d localPt, ReferenceFrame targetVehicle)
    {
        // Reverse path: the local point goes into cameraVehicle's frame, then the render target
        // maps it to the viewport; targetVehicle is dereferenced directly, so it must not be null.
        Vector3d cameraPt = targetVehicle.transformTo(localPt, cameraVehicle);
        return new Vector3(renderTarget.transformFromCameraToViewport(cameraPt, camera));
    }

    public static void main(String[] args) {
        // The constructor shows the frame, and the window events drive all further setup.
        new TestFrame();
    }

}
