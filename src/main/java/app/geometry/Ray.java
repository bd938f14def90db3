package app.geometry;

import com.badlogic.gdx.math.Vector3;

import java.io.Serializable;

/*
Ray
A ray with an origin and a normalized direction.
*/
public class Ray implements Serializable {
	private static final long serialVersionUID = -620692054835390878L;
	/** A ray origin **/
	public final Vector3 origin = new Vector3();

	/** The ray direction, normalized **/
	public final Vector3 direction = new Vector3();

	static Vector3 scratch = new Vector3();

	/** Constructs a ray with zero origin and direction. */
	public Ray(){}

	/** Constructor, sets the ray start point and direction. */
	public Ray (final Vector3 origin, final Vector3 direction) {
		this.origin.set(origin);
		// Normalized only here. Writes to the public direction field are not normalized.
		this.direction.set(direction).nor();
	}

	@Override
	public boolean equals (final Object obj) {
		if (obj == this) return true;
		// Comparing classes means a subclass instance never equals a Ray.
		if (obj == null || obj.getClass() != this.getClass()) return false;
		final Ray other = (Ray)obj;
		if (!this.direction.equals(other.direction)||!this.origin.equals(other.origin))
			return false;
		return true;
	}

	@Override
	public int hashCode () {
		// Hashes the same two fields that equals compares, so equal rays have equal hashes.
		int result = 73 + direction.hashCode();
		result = result * 73 + origin.hashCode();
		return result;
	}

	@Override
	public String toString () {
		return "ray [" + origin + ":" + direction + "]";
	}

}
