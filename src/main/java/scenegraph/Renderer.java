/*
 * Draws a scene graph with fixed-function OpenGL through JOGL, acting as the GL event listener of
 * the on-screen render target it creates. Each display call runs display_main, which builds the
 * projection from the camera, flips z, multiplies the inverse transforms of the camera's
 * ancestors, then walks the tree twice: first to place lights, then to draw visuals. Containers
 * that request compiling are recorded into display lists, which are deleted once a frame no longer
 * reaches them. pick re-renders in GL select mode with the GL and GLU stored by the last display,
 * naming each visual by its depth-first position, and returns the hits sorted nearest first.
 */
package scenegraph;

import com.jogamp.common.nio.Buffers;

import java.awt.Graphics;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.glu.GLU;
import javax.vecmath.Matrix4d;

public class Renderer implements GLEventListener
{
	
	/**
	 * Only the most recently created target of each kind is kept; display, pick and the coordinate
	 * conversions all read renderTarget, so createRenderTarget must be called before any of them.
	 */
	RenderTarget renderTarget;
	OffscreenRenderTarget offscreenRenderTarget;
	
	public RenderTarget createRenderTarget()
	{
		renderTarget = new RenderTarget();
		renderTarget.renderer = this;
		renderTarget.addGLEventListener(this);  //caution!!! without this line, the render target never calls back into this renderer.
		return renderTarget;
	}
	/**
	 * Unlike the on-screen target, this one is not registered as a listener here, so any drawing
	 * into it goes through display_main directly.
	 */
	public OffscreenRenderTarget createOffscreenRenderTarget()
	{
		offscreenRenderTarget = new OffscreenRenderTarget();
		offscreenRenderTarget.renderer = this;
		return offscreenRenderTarget;
	}
	
	/**
	 * Sets up the view and draws one frame; the projection must already be loaded and the
	 * modelview must hold only the z flip.
	 */
	void display_scenegraph(GL2 gl, GLU glu, Camera camera)
	{
		//Start from Camera, and back to Scene to find the root Transform
		Node current = camera;
		while(true)
		{
			current = current.parent;
			if(current instanceof Scene) break;
			if(current == null) break;
			// Each ancestor's inverse is multiplied on in turn, nearest parent first, so the
			// product is the inverse of the ancestors' combined transform, taking scene
			// coordinates into the camera's frame.
			if(current instanceof Transformable)
			{
				Transformable transformable = (Transformable)current; 
				Matrix4d m = new Matrix4d();
				m.set(transformable.matrix);
				m.invert();
				gl.glMultMatrixd(getOpenGLMatrix(m), 0);
			}
		}
		Scene scene = (Scene)current;
		
		float bc[] = scene.background.color;
		gl.glClearColor(bc[0], bc[1], bc[2], bc[3]);

		gl.glClear(GL.GL_COLOR_BUFFER_BIT |
				GL.GL_DEPTH_BUFFER_BIT);

		// Lights are placed before any geometry so they are in effect when the visuals are shaded.
		set_light(gl, glu, current);
		
		// The active set is rebuilt by this traversal; any list key it did not reach is deleted
		// afterwards.
		active_displaylists.clear();
		display_scenegraph(gl, glu, current);
		inactive_displaylists.clear();
		for(Container visual : displaylists.keySet())
		{
			if( active_displaylists.contains(visual) == false)
			{
				gl.glDeleteLists(displaylists.get(visual).intValue(), 1);
				System.out.println("delete "+displaylists.get(visual).intValue());
				inactive_displaylists.add(visual);
			}
		}
		// Removal is done in a second loop because removing from the map while iterating its
		// keySet would throw ConcurrentModificationException.
		for( Container visual : inactive_displaylists)
		{
			displaylists.remove(visual);
		}
	}
	/**
	 * Containers whose display list was called or walked this frame, keyed by identity of the
	 * container object.
	 */
	HashSet<Container> active_displaylists = new HashSet<Container>();
	HashMap<Container, Integer> displaylists = new HashMap<Container, Integer>();
	HashSet<Container> inactive_displaylists = new HashSet<Container>();
	/**
	 * selection_mode is true during a pick pass; recording is true while a display list is being
	 * compiled, so nested compiled containers are walked instead of starting a second glNewList.
	 */
	boolean selection_mode, recording;
	
	
	/**
	 * vecmath names elements mRowCol while OpenGL expects column-major order, so each group of
	 * four is one column; a translation in m03, m13, m23 lands at indices 12, 13 and 14.
	 */
	double [] getOpenGLMatrix(Matrix4d m)
	{
		return new double[]{
				m.m00, m.m10, m.m20, m.m30,
				m.m01, m.m11, m.m21, m.m31,
				m.m02, m.m12, m.m22, m.m32,
				m.m03, m.m13, m.m23, m.m33
		};
	}
	
	//when current is transform, the matrix of the current transformation is made current on the given glu and OpenGL.
	void set_light(GL2 gl, GLU glu, Node current)
	{
		// The push and pop keep a node's transform from leaking to its siblings.
		gl.glPushMatrix();
		if(current instanceof Transformable)
		{
			Transformable transformable = (Transformable)current; 
			gl.glMultMatrixd(transformable.getOpenGLMatrix(), 0);
		}
		if(current instanceof Container)
		{
			// Walks a shallow copy of the child list, so the container's own list can change
			// without disturbing this iteration.
			ArrayList<Node> children = (ArrayList<Node>)((Container)current).children.clone();
			for (Node child : children)
			{
				set_light(gl, glu, child);
			}
		}
		
		if(current instanceof AmbientLight)
		{
			AmbientLight light = (AmbientLight)current;
			float[] glfLightAmbient = light.color;
		    // Each AmbientLight writes GL_LIGHT1, so when there are several, the last one visited
		    // in tree order wins.
		    gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_AMBIENT, glfLightAmbient, 0);
		    gl.glEnable(GL2.GL_LIGHT1);
		}
		if(current instanceof DirectionalLight)
		{
			DirectionalLight light = (DirectionalLight)current;
			
			float[] glfLightDiffuse = light.color;
		    gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_DIFFUSE, glfLightDiffuse, 0);
		    // A w of 0 makes this a directional light; GL transforms it by the current modelview,
		    // so the direction follows the node's accumulated transform.
		    float[] xyz = {0, 0, -1, 0};
		    gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, xyz, 0);
	        gl.glEnable(GL2.GL_LIGHT0);
		}
		gl.glPopMatrix();
	}
	
	/**
	 * Draws one node and its subtree under the transform accumulated so far.
	 */
	void display_scenegraph(GL2 gl, GLU glu, Node current)
	{
		gl.glPushMatrix();
		if(current instanceof Transformable)
		{
			Transformable transformable = (Transformable)current; 
			gl.glMultMatrixd(transformable.getOpenGLMatrix(), 0);
		}
		if(current instanceof Container)
		{
			// Uncompiled containers are redrawn every frame. Compiled ones record their children
			// once, so later changes to those children are not seen until the list is deleted.
			// A pick pass, or a list being recorded, walks compiled ones directly: their lists
			// hold the picking names of the frame they were made in, and lists cannot nest.
			if(((Container)current).compile_requested == false || selection_mode || recording)
			{
				// A compiled container walked directly is still marked active, so its existing
				// list survives the cleanup.
				if(((Container)current).compile_requested) active_displaylists.add((Container)current);
				for (Node child : ((Container)current).children)
				{
					display_scenegraph(gl, glu, child);
				}
			}
			else
			{
				if(displaylists.containsKey(current)==false)
				{
					int display_list_id = gl.glGenLists(1);
					System.out.println("create "+display_list_id);
					gl.glNewList(display_list_id, GL2.GL_COMPILE);
					recording = true;
					for (Node child : ((Container)current).children)
					{
						display_scenegraph(gl, glu, child);
					}
					recording = false;
					gl.glEndList();
					// GL_COMPILE only records, so the new list must also be called to appear in
					// this frame.
					gl.glCallList(display_list_id);
					displaylists.put((Container)current, display_list_id);
					active_displaylists.add((Container)current);
				}
				else
				{
					gl.glCallList(displaylists.get(current).intValue());
					active_displaylists.add((Container)current);
				}
			}
		}
		if(current instanceof Visual)
		{
			display_visual(gl, glu, (Visual)current);
		}
		gl.glPopMatrix();
	}
	static boolean USE_DISPLAYLIST = false;
	void display_visual(GL2 gl, GLU glu, Visual visual)
	{
		// The name is the visual's position in index_to_visual, or -1 if it was not there at the
		// last pick.
		gl.glLoadName(get_index(visual));  //enable picking.
		{
			// The two passes submit opposite vertex orders; with GL_CULL_FACE enabled in init,
			// only the pass whose winding faces the viewer survives for each triangle, so each
			// side shows its own appearance.
			display_visual_oneside(gl, glu, visual, visual.frontFacingAppearance, true);
			display_visual_oneside(gl, glu, visual, visual.backFacingAppearance, false);
		}
	}
	//return true if any object if the visual update some of its fields.
	boolean update_requested(Visual visual)
	{
		if(visual.update_requested) return true;
		if(visual.frontFacingAppearance!=null && visual.frontFacingAppearance.update_requested) return true;
		if(visual.backFacingAppearance!=null && visual.backFacingAppearance.update_requested) return true;
		if(visual.geometry instanceof IndexedTriangleArray && ((IndexedTriangleArray)visual.geometry).update_requested) return true;
		if(visual.geometry instanceof LineArray && ((LineArray)visual.geometry).update_requested) return true;
		return false;
	}
	void clear_update_requests(Visual visual)
	{
		visual.update_requested = false;
		if(visual.frontFacingAppearance!=null) visual.frontFacingAppearance.update_requested = false;
		if(visual.backFacingAppearance!=null) visual.backFacingAppearance.update_requested = false;
		if(visual.geometry instanceof IndexedTriangleArray) ((IndexedTriangleArray)visual.geometry).update_requested = false;
		if(visual.geometry instanceof LineArray) ((LineArray)visual.geometry).update_requested = false;
	}
	
	void display_visual_oneside(GL2 gl, GLU glu, Visual visual, Appearance appearance, boolean front)
	{
		// A missing appearance skips that side, so a visual with no back appearance draws only its
		// front pass.
		if(appearance==null) return;
		
		// NONE leaves whatever shade model the previous visual set.
		if(appearance.shadingStyle==ShadingStyle.SMOOTH) gl.glShadeModel(GL2.GL_SMOOTH);
		else if(appearance.shadingStyle==ShadingStyle.FLAT) gl.glShadeModel(GL2.GL_FLAT);
		
		gl.glMaterialfv(GL.GL_FRONT, GL2.GL_DIFFUSE, appearance.diffuseColor, 0);
		gl.glMaterialfv(GL.GL_FRONT, GL2.GL_AMBIENT, appearance.ambientColor, 0);
		gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_SPECULAR, appearance.specularColor, 0);
		
		gl.glEnable (GL.GL_BLEND);
        gl.glBlendFunc (GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        
        if(visual.backFacingAppearance!=null)
        {
        	gl.glMaterialfv(GL.GL_BACK, GL2.GL_DIFFUSE, visual.backFacingAppearance.diffuseColor, 0);
        }
		
		if(appearance.diffuseColorMap!=null)
		{
			gl.glEnable(GL.GL_TEXTURE_2D);
			// DECAL puts the texture colour in place of the lit colour where the texture is
			// opaque, so lighting does not show through it.
			gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_DECAL);
			int textureID = appearance.diffuseColorMap.textureID;
			// -1 marks a texture not yet uploaded; the id is stored on the map, so later frames
			// bind it without creating it again.
			if(textureID == -1)
			{
				textureID = appearance.diffuseColorMap.textureID = Texture.create_texture(gl, appearance.diffuseColorMap.image);
			}
			gl.glBindTexture(GL.GL_TEXTURE_2D, textureID);
		}
		else
		{
			gl.glDisable(GL.GL_TEXTURE_2D);
		}
		if(visual.geometry instanceof  IndexedTriangleArray)
		{
			displayIndexedTriangleArray(gl, visual, front);
		}
		else if(visual.geometry instanceof  LineArray)
		{
			displayLineArray(gl, visual);
		}
	}
	
	void displayLineArray(GL2 gl, Visual visual)
	{
		gl.glColor3d(0,0,0);
		gl.glBegin(GL.GL_LINES);
		// GL_LINES takes consecutive vertex pairs as segments; an odd trailing vertex draws
		// nothing.
		for(Vertex3d v : ((LineArray)visual.geometry).vertices)
		{
			gl.glVertex3d( v.position.x, v.position.y, v.position.z);
		}
		gl.glEnd();
	}
	
	void displayIndexedTriangleArray(GL2 gl, Visual visual, boolean front)
	{
		//filling style 1 or 2: draw filled triangles
		if(visual.frontFacingAppearance.fillingStyle == FillingStyle.SOLID || visual.frontFacingAppearance.fillingStyle == FillingStyle.SOLID_AND_WIREFRAME) 
		{
			gl.glBegin(GL.GL_TRIANGLES);
			// Integer division drops one or two trailing indices that do not make a whole
			// triangle.
			for(int i=0; i<((IndexedTriangleArray)visual.geometry).indices.length/3; i++)
			{
				for(int j=0; j<3; j++)
				{
					int index;
					// The front pass reverses each triangle: indices {4,5,6} are sent as 6,5,4,
					// while the back pass sends 4,5,6.
					if(front) index = i*3+(3-1-j);
					else index = i*3+j;
					
					Vertex3d v = ((IndexedTriangleArray)visual.geometry).vertices[((IndexedTriangleArray)visual.geometry).indices[index]];
					gl.glTexCoord2f(v.textureCoordinate0.x, v.textureCoordinate0.y);
					gl.glNormal3d(v.normal.x, v.normal.y, v.normal.z);
					gl.glVertex3d( v.position.x, v.position.y, v.position.z);
				}
			}
			gl.glEnd();
		}
		//filling style 0 or 2: draw the triangle edges
		if(visual.frontFacingAppearance.fillingStyle == FillingStyle.WIREFRAME || visual.frontFacingAppearance.fillingStyle == FillingStyle.SOLID_AND_WIREFRAME) 
		{
			gl.glColor3d(0,0,0);
			gl.glBegin(GL.GL_LINES);
			for(int i=0; i<((IndexedTriangleArray)visual.geometry).indices.length/3; i++)
			{
				for(int j=0; j<3; j++)
				{
					// Each triangle emits its three edges as separate segments, with (j+1)%3
					// wrapping the last vertex back to the first (0-1, 1-2, 2-0), so edges shared
					// by two triangles are drawn twice.
					Vertex3d v = ((IndexedTriangleArray)visual.geometry).vertices[((IndexedTriangleArray)visual.geometry).indices[i*3+j]];
					gl.glVertex3d( v.position.x, v.position.y, v.position.z);
					v = ((IndexedTriangleArray)visual.geometry).vertices[((IndexedTriangleArray)visual.geometry).indices[i*3+(j+1)%3]];
					gl.glVertex3d( v.position.x, v.position.y, v.position.z);
				}
			}
			gl.glEnd();
		}
	}
	
	
	public void repaint()
	{
		renderTarget.repaint();
	}
	
    public void init(GLAutoDrawable drawable)
    {
    	GL gl = drawable.getGL();
        // A swap interval of 1 ties buffer swaps to the display's vertical refresh.
        gl.setSwapInterval(1);
        gl.glEnable(GL.GL_CULL_FACE);
        gl.glEnable(GL2.GL_LIGHTING);
        gl.glEnable(GL.GL_DEPTH_TEST);
        // GL_NORMALIZE rescales normals after transforms that scale, which would otherwise change
        // their length and the lighting.
        gl.glEnable(GL2.GL_NORMALIZE);
        if(drawable == renderTarget) renderTarget.repaint();
    }
	float aspect_ratio = 1;
	GLAutoDrawable drawable;
    public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height)
    {
    	GL gl = drawable.getGL();
    	System.err.println("GL_VENDOR: " + gl.glGetString(GL.GL_VENDOR));
		System.err.println("GL_RENDERER: " + gl.glGetString(GL.GL_RENDERER));
		System.err.println("GL_VERSION: " + gl.glGetString(GL.GL_VERSION));
		// The ratio is height over width and serves as the vertical half-extent: an 800x600 canvas
		// gives 0.75. A zero width gives Infinity, or NaN at 0x0.
		aspect_ratio = (float)height/width;
    }
    public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged)
    {
    }
    public void dispose(GLAutoDrawable drawable)
    {
    }
    
    public void display(GLAutoDrawable drawable)
    {
        try
        {
        	// The listener gets the canvas's AWT Graphics before the scene is drawn.
        	if(renderTarget.renderedListener!=null)
        	{
        		Graphics g = renderTarget.getGraphics();
        		renderTarget.renderedListener.rendered(g);
        		g.dispose();
        	}
    		this.drawable = drawable;
    		GL2 gl = drawable.getGL().getGL2();
    		GLU glu = new GLU();
    		display_main(gl, glu, false, renderTarget.camera, aspect_ratio);
    		// The GL and GLU of the last on-screen frame are kept for pick, which renders outside
    		// the display callback.
    		this.stored_gl = gl;
    		this.stored_glu = glu;


        }
        catch(Exception e)
        {
        	// Exceptions are printed rather than thrown from the JOGL callback.
        	e.printStackTrace();
        }
    }// display
    public void display_main(GL2 gl, GLU glu, boolean selection_mode, Camera camera, float aspect_ratio)
    {
    	if(!gl.getContext().isCurrent()) gl.getContext().makeCurrent(); //make the context current before querying GL state.
    	this.selection_mode = selection_mode;

	    gl.glMatrixMode(GL2.GL_PROJECTION);
	    gl.glLoadIdentity();

	    if(selection_mode)
	    {
	    	int[] viewport = new int[4];
	    	gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);
	    	
	    	// The 1x1 pick region must multiply the projection before the ortho or frustum matrix;
	    	// y is flipped because the viewport's origin is bottom-left while pick_y counts from
	    	// the top.
	    	glu.gluPickMatrix(pick_x, viewport[3]-pick_y, 1, 1, viewport, 0);
	    }
	    
		if(camera instanceof OrthographicCamera)
		{
			OrthographicCamera c = (OrthographicCamera)camera;
			
			// A NaN x0 derives the x range from y: y0=-1, y1=1 and ratio 0.75 give x from -1.333
			// to 1.333. A NaN y0 derives y from x the same way.
			if(Float.isNaN(c.x0))
			{
				gl.glOrtho(c.y0/aspect_ratio, c.y1/aspect_ratio, c.y0, c.y1, c.near, c.far);
			}
			else if(Float.isNaN(c.y0))
			{
				gl.glOrtho(c.x0, c.x1, c.x0*aspect_ratio, c.x1*aspect_ratio, c.near, c.far);
			}
			else
			{
				gl.glOrtho(c.x0, c.x1, c.y0, c.y1, c.near, c.far);
			}
		}
		else
		{
			// Fixed frustum: x spans -1..1 at the near plane 3, a horizontal field of view of
			// 2*atan(1/3), about 36.9 degrees; depth runs to 40.
			gl.glFrustum(-1, 1, -aspect_ratio, aspect_ratio, 3, 40);
		}
	    
	    
	    gl.glMatrixMode(GL2.GL_MODELVIEW);
	    gl.glLoadIdentity();
		// The eye looks down negative z, so after this flip a scene point at z=5 sits at eye z=-5,
		// inside the near 3 to far 40 range.
		gl.glScalef(1f,1f,-1f);
	    
		// Captured only in a normal pass of the on-screen target, because the pick matrix or an
		// offscreen pass would corrupt them. At this point modelview holds only the z flip, before
		// the camera inverse.
		if(selection_mode == false && renderTarget != null && gl.getContext() == renderTarget.getContext())
		{
			//--------------------------------MODELVIEW
			gl.glGetDoublev( GL2.GL_MODELVIEW_MATRIX, modelview, 0);
			//--------------------------------PROJECTION
			gl.glGetDoublev( GL2.GL_PROJECTION_MATRIX, projection, 0);
			//--------------------------------VIEWPORT
			gl.glGetIntegerv( GL.GL_VIEWPORT, viewport, 0);
		}
    	
		display_scenegraph(gl, glu, camera);
	    gl.glFlush();
    }
    
    
    //pick related
    int BUFSIZE = 256;
	int pick_x;
	int pick_y;
    PickInfo pick(int x, int y)
    {
    	// Indices are rebuilt from the current tree so the names loaded during the pass match the
    	// visuals now present.
    	set_index(get_scene(renderTarget.camera));
    	int[] selectBuf = new int[BUFSIZE];

        // glSelectBuffer needs a direct buffer; its contents are copied into selectBuf once hits
        // are counted.
        IntBuffer selectBuffer = Buffers.newDirectIntBuffer(BUFSIZE);
        
        pick_x = x;
        pick_y = y;
        if(stored_gl==null) return null;
        stored_gl.getContext().makeCurrent();
        
        stored_gl.glSelectBuffer(BUFSIZE, selectBuffer);
        stored_gl.glRenderMode(GL2.GL_SELECT);
        
        stored_gl.glInitNames();
        // A placeholder name gives glLoadName a stack entry to replace.
        stored_gl.glPushName(0);
        
        //set up the selection matrix
        
        display_main(stored_gl, stored_glu, true, renderTarget.camera, aspect_ratio);
        
        // Leaving select mode returns the hit count and fills the buffer.
        int hits = stored_gl.glRenderMode(GL2.GL_RENDER);
        stored_gl.getContext().release();
	    if(hits==0) return null;
	    
	    selectBuffer.get(selectBuf);
        return processHits(hits, selectBuf);
    }
    
    /**
     * Climbs from the camera itself through its parents and returns null if no Scene is found.
     */
    Scene get_scene(Camera camera)
    {
    	Node node=camera;
    	
    	while(true)
    	{
    		if(node instanceof Scene) break;
    		if(node==null) return null;
    		node = node.parent;
    	}
    	return (Scene)node;
    }
    
    ArrayList<Visual> index_to_visual = new ArrayList<Visual>();
    GL2 stored_gl;

	/**
	 * Linear search by identity, so drawing costs time proportional to the number of visuals for
	 * each visual drawn.
	 */
	int get_index(Visual visual)
	{
		for(int i=0; i<index_to_visual.size(); i++)
		{
			if(index_to_visual.get(i)==visual) return i;
		}
		return -1;
	}
	void set_index(Node node)
	{
		index_to_visual.clear();
		set_index(node, 0);
	}
	/**
	 * Depth-first preorder numbering; index always equals the list size and is returned so the
	 * caller continues the count.
	 */
	int set_index(Node node, int index)
	{
		if(node instanceof Visual)
		{
			index_to_visual.add((Visual)node);
			index++;
		}
		if(node instanceof Container)
		{
			for(Node child : ((Container)node).children)
			{
				index = set_index(child, index);
			}
			return index; 
		}
		return index; 
	}
    /**
     * Each record is: name count, minimum depth, maximum depth, then the names; only the last name
     * is kept, which here is the visual's index.
     */
    PickInfo processHits(int hits, int buffer[])
    {
	    int ptr = 0;
	    
	    VisualDepth[] visualdepths = new VisualDepth[hits];
	    for (int i = 0; i < hits; i++)
	    { 	/*  for each hit  */
		    int names;
		    int depth;
	
		    names = buffer[ptr]; ptr++;
		    //minimum depth of the hit; the maximum depth is skipped
		    depth = buffer[ptr]; ptr++;
		    ptr++;
		    
		    Visual visual=null;
		    for (int j = 0; j < names; j++)   /*  for each name */
		    {   
		    	visual = index_to_visual.get(buffer[ptr]); ptr++;
		    }
		    visualdepths[i] = new VisualDepth(visual, depth);
	    }
	    
	    Arrays.sort(visualdepths, new Comparator<VisualDepth>(){
			public int compare(VisualDepth o1, VisualDepth o2)
			{
				//depths are unsigned; flipping the sign bit makes signed comparison order them correctly
				int depth1=o1.depth ^ Integer.MIN_VALUE;
				int depth2=o2.depth ^ Integer.MIN_VALUE;
				
				// Example: a far depth 0xFFFFFFFF is -1 as a signed int, but after the XOR it
				// becomes 0x7FFFFFFF, the largest, so it sorts last.
				if(depth1<depth2) return -1;
				else if(depth1>depth2) return 1;
				else return 0;
			}
		});
	    
	    PickInfo pickInfo = new PickInfo();
	    pickInfo.visuals = new Visual[hits];
	    for(int i=0; i<hits; i++)
	    {
	    	pickInfo.visuals[i] = visualdepths[i].visual;
	    }
	    return  pickInfo;
	}
	class VisualDepth
	{
		Visual visual;
		int depth;
		VisualDepth(Visual _visual, int _depth)
		{
			visual = _visual;
			depth = _depth;
		}
	}
    
    

	
	/**
	 * Replaced with the frame's GLU on each display.
	 */
	GLU stored_glu = new GLU();

    
    /**
     * Filled in display_main during normal on-screen passes; all zeros until the first one.
     */
    double[] modelview = new double[16];
    double[] projection = new double[16];
    int[] viewport = new int[4];
	public double[] world_coords_to_screen_coords(double x, double y, double z)
	{
		double[] v = new double[3];
		stored_glu.gluProject( x, y, z, modelview, 0, projection, 0, viewport, 0, v, 0 );
		// Window y counts up from the bottom, so it is flipped to canvas y, which counts down from
		// the top; v[2] is window depth.
		v[1] = renderTarget.getHeight() - v[1];
		return v;
	}
	public double[] screen_coords_to_world_coords(double x, double y, double z)
	{
		y = renderTarget.getHeight() - y;  //x, y correspond to the canvas, whose y axis points down.
		double[] v = new double[3];
	    // z is window depth: 0 unprojects onto the near plane, 1 onto the far plane.
	    stored_glu.gluUnProject(x,y,z, modelview,0 , projection,0 , viewport,0, v, 0);
		return v;
	}
}
