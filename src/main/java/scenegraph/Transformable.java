package scenegraph;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

public class Transformable extends Container implements ReferenceFrame 
{	
	/**
	 * Local-to-parent transform with column vectors. Columns 0 to 2 are the x, y and z axes in
	 * parent coordinates; m03, m13 and m23 hold the position.
	 */
	Matrix4d matrix = new Matrix4d();

	public Transformable() 
	{
		matrix.setIdentity();
	}
	
	/** matrix for OpenGL is a transponated matrix for correct multiplication*/
	double[] getOpenGLMatrix()
    {
        // OpenGL takes 16 values in column-major order, and listing each column of the row-major
        // vecmath fields in turn gives that layout.
        return new double[]
                   {
                        matrix.m00, matrix.m10, matrix.m20, matrix.m30,
                        matrix.m01, matrix.m11, matrix.m21, matrix.m31,
                        matrix.m02, matrix.m12, matrix.m22, matrix.m32,
                        matrix.m03, matrix.m13, matrix.m23, matrix.m33,
                   };
    }

    /**
	 *  Sets position in parent's coordinates
	 * @param p is new position
	 */
	public void setPosition(Vector3d p)
	{
		matrix.m03 = p.x;
		matrix.m13 = p.y;
		matrix.m23 = p.z;
	}
	
	/**
	 * Scales entity by the ratio
	 * @param ratio is scale factor
	 */
	public void scale(double ratio)
	{
		// Scales only the 3x3 part about the entity's own origin. Position is untouched, and the
		// axes from getAxes and getOrientation no longer have unit length.
		matrix.m00 *= ratio;
		matrix.m01 *= ratio;
		matrix.m02 *= ratio;
		matrix.m10 *= ratio;
		matrix.m11 *= ratio;
		matrix.m12 *= ratio;
		matrix.m20 *= ratio;
		matrix.m21 *= ratio;
		matrix.m22 *= ratio;
	}
	
	/**
	 * Rotates entity around an axis in its local coordinates
	 * @param axis is axis to rotate around
	 * @param angle rotation angle, i.e. how much to rotate around the axie in rads
	 */
	public void rotate(Vector3d axis, double angle)
	{
		AxisAngle4d a = new AxisAngle4d(axis.x, axis.y, axis.z, angle);
		Matrix4d m = new Matrix4d();
		m.set(a);
		
		// Post-multiplying applies the rotation in local coordinates: the axis is read in the
		// entity's own frame, and its position does not change.
		matrix.mul(matrix, m);
	}

    /**
     * translates entity by vector v
     * @param v vector
     */
    public void translate(Vector3d v)
    {
        // Adds in parent coordinates, not along the entity's own axes.
        matrix.m03+=v.x;
        matrix.m13+=v.y;
        matrix.m23+=v.z;
    }

    /**
     * Sets vehicles position relative to reference
     * @param p is new position
     * @param reference is referenced frame
     */
    public void setPosition(Vector3d p, ReferenceFrame reference)
	{
		if (reference == null)
		{
			setPosition(p);
			return;
		}
		
		// This holds the parent's absolute transform, so local_to_reference maps parent
		// coordinates into reference coordinates. A non-null reference requires a parent.
		Matrix4d local_to_absolute = parent.getAbsoluteTransformation();
		Matrix4d reference_to_absolute = reference.getAbsoluteTransformation();
		reference_to_absolute.invert();
		
		Matrix4d local_to_reference = new Matrix4d();
		local_to_reference.mul(reference_to_absolute, local_to_absolute);
		
		// Express this transform in reference coordinates, replace its translation, then map it
		// back to parent coordinates. The rotation part is kept.
		matrix.mul(local_to_reference, matrix);
		matrix.m03 = p.x;
		matrix.m13 = p.y;
		matrix.m23 = p.z;
		local_to_reference.invert();
		matrix.mul(local_to_reference, matrix);
	}

    /**
     * Translates entity by vector v
     * @param v vector
     */
    public void translate(Vector3d v, ReferenceFrame reference)
    {
        if (reference == null)
        {
            translate(v);
            return;
        }

        Matrix4d local_to_absolute = parent.getAbsoluteTransformation();
        Matrix4d reference_to_absolute = reference.getAbsoluteTransformation();
        reference_to_absolute.invert();

        Matrix4d local_to_reference = new Matrix4d();
        local_to_reference.mul(reference_to_absolute, local_to_absolute);

        // v is added along the reference frame's axes, not the parent's.
        matrix.mul(local_to_reference, matrix);

        matrix.m03 +=v.x;
        matrix.m13 +=v.y;
        matrix.m23 +=v.z;

        local_to_reference.invert();
        matrix.mul(local_to_reference, matrix);
    }

	/**
	 * Rotates entity around an axie that is relative to reference
	 * @param axis is axis to rotate around
	 * @param angle rotation angle, i.e. how much to rotate around the axie in rads
	 * @param reference is referenced frame
	 */
	public void rotate(Vector3d axis, double angle, ReferenceFrame reference)
	{
		if (reference == null) // null reference rotates around a local axis
		{
			rotate(axis, angle);
			return;
		}
		
		AxisAngle4d a = new AxisAngle4d(axis.x, axis.y, axis.z, angle);
		Matrix4d am = new Matrix4d();
		am.set(a);
		
		Matrix4d local_to_absolute = parent.getAbsoluteTransformation();
		Matrix4d reference_to_absolute = reference.getAbsoluteTransformation();
		reference_to_absolute.invert();
		
		Matrix4d local_to_reference = new Matrix4d();
		local_to_reference.mul(reference_to_absolute, local_to_absolute);
		
		// Conjugating by parent-to-reference expresses the rotation in parent coordinates.
		// Pre-multiplying then turns the entity about the reference origin, so its position also
		// orbits that origin.
		am.mul(am, local_to_reference);
		local_to_reference.invert();
		am.mul(local_to_reference, am);
		matrix.mul(am, matrix);
	}
	
	/**
	 * Sets absolute transformation for object. You can think of it as of transformation
	 * from model's space to the world's space.
	 */
	public void setAbsoluteTransformation(Matrix4d new_absolute_matrix)
	{
		Matrix4d absolute_matrix_parent = parent.getAbsoluteTransformation();
		absolute_matrix_parent.invert();
		// A parent must be set before calling this.
		matrix.mul(absolute_matrix_parent, new_absolute_matrix);
	}
	
	public Matrix3d getAxes(ReferenceFrame reference)
	{
		Matrix4d _matrix = new Matrix4d();
		if (reference == null)
		{
			// A null reference gives the axes relative to the parent.
			_matrix = matrix;
		}
		else
		{
			Matrix4d local_to_absolute = parent.getAbsoluteTransformation();
			Matrix4d reference_to_absolute = reference.getAbsoluteTransformation();
			reference_to_absolute.invert();
			
			Matrix4d local_to_reference = new Matrix4d();
			local_to_reference.mul(reference_to_absolute, local_to_absolute);
			_matrix.mul(local_to_reference, matrix);
		}		
		
		Matrix3d m =  new Matrix3d();
		m.m00 = _matrix.m00;
		m.m01 = _matrix.m01;
		m.m02 = _matrix.m02;
		m.m10 = _matrix.m10;
		m.m11 = _matrix.m11;
		m.m12 = _matrix.m12;
		m.m20 = _matrix.m20;
		m.m21 = _matrix.m21;
		m.m22 = _matrix.m22;
		return m;
	}
	
	/**
	 * Returns position of entity relative to reference
	 * @param reference is referenced frame
	 * @return entity position relative to reference
	 */
	public Vector3 getPosition(ReferenceFrame reference)
	{
		Vector3d p = new Vector3d();
		return transformTo(p, reference);
	}
	
	/**
	 * Returns entity's axes (z, x, y) relative to reference
	 * @param reference is referenced frame
	 * @return entity axes relative to reference
	 */
	public Vector3d[] getOrientation(ReferenceFrame reference)
	{
		Matrix4d _matrix = new Matrix4d();
		if (reference == null)
		{
			_matrix = matrix;
		}
		else
		{
			Matrix4d local_to_absolute = parent.getAbsoluteTransformation();
			Matrix4d reference_to_absolute = reference.getAbsoluteTransformation();
			reference_to_absolute.invert();
			
			Matrix4d local_to_reference = new Matrix4d();
			local_to_reference.mul(reference_to_absolute, local_to_absolute);
			_matrix.mul(local_to_reference, matrix);
		}
		
		Vector3d x = new Vector3d(_matrix.m00, _matrix.m10, _matrix.m20);
		Vector3d y = new Vector3d(_matrix.m01, _matrix.m11, _matrix.m21);
		Vector3d z = new Vector3d(_matrix.m02, _matrix.m12, _matrix.m22);		
		
		// Returned in z, x, y order, not x, y, z.
		return new Vector3d[] {z, x, y};
	}
	
	static void setOrientation(Matrix4d _matrix, Vector3d x, Vector3d y, Vector3d z)
	{
		_matrix.m00 = x.x;
		_matrix.m10 = x.y;
		_matrix.m20 = x.z;
		_matrix.m01 = y.x;
		_matrix.m11 = y.y;
		_matrix.m21 = y.z;
		_matrix.m02 = z.x;
		_matrix.m12 = z.y;
		_matrix.m22 = z.z;
	}
		
	/**
	 * Sets transformation relative to reference
	 * @param m is new transformation matrix
	 * @param reference is referenced frame
	 */
	public void setTransformation(Matrix4d m, ReferenceFrame reference)
	{
		if (reference == null)
		{
			// Stores the caller's matrix object itself, so later changes through either reference
			// affect the other.
			matrix = m;
			return;
		}
		
		Matrix4d local_to_absolute = parent.getAbsoluteTransformation();
		Matrix4d reference_to_absolute = reference.getAbsoluteTransformation();
		reference_to_absolute.invert();
		
		Matrix4d local_to_reference = new Matrix4d();
		local_to_reference.mul(reference_to_absolute, local_to_absolute);
		local_to_reference.invert();
		
		// The caller's m is overwritten in place with the parent-space result.
		matrix = m;
		matrix.mul(local_to_reference, matrix);
	}
	
	/**
	 * Returns transformation relative to reference
	 * @param reference is referenced frame
	 */
	public Matrix4d getTransformation(ReferenceFrame reference)
	{
		if (reference == null)
		{
			// Returns the internal matrix itself, so editing it moves this entity.
			return matrix;
		}
		
		Matrix4d local_to_absolute = parent.getAbsoluteTransformation();
		Matrix4d reference_to_absolute = reference.getAbsoluteTransformation();
		reference_to_absolute.invert();
		
		Matrix4d local_to_reference = new Matrix4d();
		local_to_reference.mul(reference_to_absolute, local_to_absolute);
		
		Matrix4d m = new Matrix4d();
		m.mul(local_to_reference, matrix);
		return m;
	}
	
	/**
	 * Sets orientation of entity, i.e. its axis
	 * @param z orientation of entity's z-axie
	 * @param y orientation of entity's y-axie
	 */
	public void setOrientation(Vector3d z, Vector3d y, ReferenceFrame reference)
	{
		// Copies are made so the caller's vectors stay unchanged. z keeps its direction exactly,
		// while y is only a hint that gets re-orthogonalized against z. For example, z=(0,0,1) and
		// y=(0,1,0) give x=y×z=(1,0,0), then y=z×x=(0,1,0). Parallel or zero z and y make x zero,
		// and the axes become NaN.
		z = new Vector3d(z);
		z.normalize();
		y = new Vector3d(y);
		y.normalize();
		Vector3d x = new Vector3d();
		x.cross(y, z);
		x.normalize();
		y.cross(z, x);
		y.normalize();
		
		// Any scale in the 3x3 part is replaced by these unit axes; the position is kept.
		if (reference == null)
		{
			setOrientation (matrix, x, y, z);
			return;
		}
		
		Matrix4d local_to_absolute = parent.getAbsoluteTransformation();
		Matrix4d reference_to_absolute = reference.getAbsoluteTransformation();
		reference_to_absolute.invert();
		
		Matrix4d local_to_reference = new Matrix4d();
		local_to_reference.mul(reference_to_absolute, local_to_absolute);
		matrix.mul(local_to_reference, matrix);
		
		setOrientation (matrix, x, y, z);
		
		local_to_reference.invert();
		matrix.mul(local_to_reference, matrix);
	}
	
	/**
	 * sets orientation of an object so that it will face target object
	 */
	public void pointAt(ReferenceFrame target, Vector3d offset, Vector3d up_vec, ReferenceFrame reference)
	{
		// reference must be non-null here. The target origin plus offset, minus this entity's
		// origin (all in reference coordinates), becomes the new z axis. If the two points
		// coincide, the axes become NaN.
		Matrix4d target_to_reference = getRelativeTransformation(target, reference);
		Vector3d target_p = new Vector3d();
		target_p = transform(target_to_reference, target_p);
		target_p.add(offset);

		Matrix4d local_to_reference = getRelativeTransformation(this, reference);
		Vector3d local_p = new Vector3d();
		local_p = transform(local_to_reference, local_p);
		
		Vector3d z = new Vector3d();
		z.sub(target_p, local_p);
		
		setOrientation(z, up_vec, reference);
	}

    /**
     * It returns transformation matrix for transforming local's coordinates to
     * represent them in the form of reference's coordinates
     * @param local is object whose coordinates we want to transform
     * @param reference is new object which we use to represent coordinates of local
     * @return transformation matrix
     */
    public static Matrix4d getRelativeTransformation(ReferenceFrame local, ReferenceFrame reference)
    {
        // Both frames must be non-null. The result, inverse(referenceAbs) * localAbs, maps local
        // coordinates into reference coordinates.
        Matrix4d local_to_absolute = local.getAbsoluteTransformation();
        Matrix4d reference_to_absolute = reference.getAbsoluteTransformation();
        reference_to_absolute.invert();

        Matrix4d local_to_reference = new Matrix4d();
        local_to_reference.mul(reference_to_absolute, local_to_absolute);
        return local_to_reference;
    }

    /**
     * Transform rotate matrix to the quaternion
     * @return quaternion
     * Re(q) = q[3]
     * Im(q_i) = q[i], where i - 0..2
     */
    public double[] transformRotateMatrix2Quaternion()
    {
        double[] elem = new double[4];

        elem[0] =  matrix.m00 - matrix.m11 - matrix.m22 + 1.;
        // For a pure rotation with quaternion (x, y, z, w), these four values are 4x², 4y², 4z²
        // and 4w². The 3x3 part must have unit scale for that to hold.
        elem[1] = -matrix.m00 + matrix.m11 - matrix.m22 + 1.;
        elem[2] = -matrix.m00 - matrix.m11 + matrix.m22 + 1.;
        elem[3] =  matrix.m00 + matrix.m11 + matrix.m22 + 1.;

        // Dividing by the largest component keeps the divisor away from zero. The four values
        // always sum to 4, so the largest is at least 1 and v is at least 0.5.
        int biggestIndex = 0;
        for (int i = 1; i < 4; ++i)
        {
            if (elem[i] > elem[biggestIndex]) biggestIndex = i;
        }

        if (elem[biggestIndex] < 0)
        {
            System.out.println("mistake matrix");
            return new double[4];
        }

        double[] q =   new double[4];

        // For example, identity gives elem = (0,0,0,4), so v = 1 and q = (0,0,0,1). A half turn
        // about x gives elem = (4,0,0,0) and q = (1,0,0,0).
        double v = Math.sqrt(elem[biggestIndex]) * 0.5;
        q[biggestIndex] = v;
        double mult = 0.25 / v;

        switch(biggestIndex)
        {
            case 0:
                q[1] = (matrix.m10 + matrix.m01) * mult;
                q[2] = (matrix.m02 + matrix.m20) * mult;
                q[3] = (matrix.m21 - matrix.m12) * mult;
                break;
            case 1:
                q[0] = (matrix.m10 + matrix.m01) * mult;
                q[2] = (matrix.m21 + matrix.m12) * mult;
                q[3] = (matrix.m02 - matrix.m20) * mult;
                break;
            case 2:
                q[0] = (matrix.m02 + matrix.m20) * mult;
                q[1] = (matrix.m21 + matrix.m12) * mult;
                q[3] = (matrix.m10 - matrix.m01) * mult;
                break;
            case 3:
                q[0] = (matrix.m21 - matrix.m12) * mult;
                q[1] = (matrix.m02 - matrix.m20) * mult;
                q[2] = (matrix.m10 - matrix.m01) * mult;
                break;
        }

        return q;
    }
}
