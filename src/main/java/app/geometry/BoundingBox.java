package app.geometry;

import com.badlogic.gdx.math.Vector3;

import java.io.Serializable;

/** Encloses an arbitrary number of points in a 3-D space in an axis-aligned bounding box. */
public class BoundingBox implements Serializable {
	private static final long serialVersionUID = -1286036817192127343L;
	/** the minimum and maximum vector **/
	public final Vector3 minCorner = new Vector3(), maxCorner = new Vector3();
	private final Vector3 center = new Vector3();
	private final Vector3 size = new Vector3();
	private final static Vector3 scratch = new Vector3();

	/** Constructs a new bounding box with the minimum and maximum vector set to zeros. */
	public BoundingBox () {
		setZero();
	}

	/** Sets the minimum and maximum vector to zero. */
	public BoundingBox setZero() {
		// Passes its own corners in. This works because both are zero, so their order is already
		// correct.
		return setBounds(minCorner.set(0, 0, 0), maxCorner.set(0, 0, 0));
	}

	/** Sets the bounding box minimum and maximum vector from the given points.
	 * 
	 * @param minimum minimum vector
	 * @param maximum maximum vector
	 * @return this bounding box for chaining */
	public BoundingBox setBounds (final Vector3 minimum, final Vector3 maximum) {
		// Each axis is ordered on its own. For example, (1,5,0) and (3,2,0) give min (1,2,0) and
		// max (3,5,0). If the arguments are this box's own corners, they must already be ordered,
		// because minCorner is overwritten before maxCorner is computed.
		minCorner.set(minimum.x < maximum.x ? minimum.x : maximum.x,
				minimum.y < maximum.y ? minimum.y : maximum.y,
				minimum.z < maximum.z ? minimum.z : maximum.z);
		maxCorner.set(minimum.x > maximum.x ? minimum.x : maximum.x,
				minimum.y > maximum.y ? minimum.y : maximum.y,
				minimum.z > maximum.z ? minimum.z : maximum.z);
		// Center and size are cached. Any direct write to the public corners needs a call to
		// updateCenterSize afterwards.
		updateCenterSize();
		return this;
	}

	/** Copies the center vector of this bounding box into out.
	 * @return out */
	public Vector3 getCenter (final Vector3 out) {
		return out.set(center);
	}

	/** Calculates the center and the dimensional vector of the bounding box. */
	public void updateCenterSize() {
		// For min (0,0,0) and max (2,4,6), center is (1,2,3) and size is (2,4,6).
		center.set(minCorner).add(maxCorner).scl(0.5f);
		size.set(maxCorner).sub(minCorner);
	}

	/** Extends this bounding box by the given vector.
	 * @param v the vector
	 * @return this bounding box for chaining */
	public BoundingBox union (final Vector3 v) {
		return setBounds(minCorner.set(min(minCorner.x, v.x), min(minCorner.y, v.y), min(minCorner.z, v.z)),
				maxCorner.set(Math.max(maxCorner.x, v.x), Math.max(maxCorner.y, v.y), Math.max(maxCorner.z, v.z)));
	}

	/** Copies the dimensions vector of this bounding box into out.
	 * @return out */
	public Vector3 getSize(final Vector3 out) {
		return out.set(size);
	}

	/** Returns a string representation of this bounding box. */
	@Override
	public String toString() {
		return "[" + minCorner + "|" + maxCorner + "]";
	}

	/** Sets the minimum to positive and the maximum to negative infinity, and zeroes center and size. */
	public BoundingBox reset() {
		// Infinite corners make the first union set both corners to that point.
		minCorner.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
		maxCorner.set(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
		// Zeroed rather than computed, since adding +∞ and -∞ would give NaN.
		center.set(0, 0, 0);
		size.set(0, 0, 0);
		return this;
	}

	/** Returns the smaller of the two values.
	 * @param value the first value
	 * @param otherValue the second value
	 * @return the minimum */
	static final float min (final float value, final float otherValue) {
		return value > otherValue ? otherValue : value;
	}
}
