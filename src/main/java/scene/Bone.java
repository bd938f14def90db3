/*
 * A bone identified by its transform, type, index and layer. update refreshes its cached center,
 * half-size and radius from the transform's bounding box.
 */
package scene;

import app.geometry.BoundingBox;

import graphics.Transform;

import math.Vector3;

public class Bone {
   private static final BoundingBox engine = new BoundingBox();
   public String label;
   public int index;
   public int type;
   public int layer;
   public Transform transform;
   public final Vector3 position = new Vector3();
   public final Vector3 scale = new Vector3();
   public float progress = -1.0F;

   /**
    * Compares identity fields only: label, position, scale and progress are ignored, and transform
    * is compared by reference.
    */
   public boolean matches(Bone other) {
      return other == this || other != null && other.transform == this.transform && other.type == this.type && other.index == this.index && other.layer == this.layer;
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == null) {
         return false;
      } else if (obj == this) {
         return true;
      } else {
         return !(obj instanceof Bone) ? false : this.matches((Bone)obj);
      }
   }

   /**
    * One static BoundingBox is shared by every bone, so calls must not overlap across threads.
    * progress becomes the length of the half-size; for example, size 2,4,4 gives scale 1,2,2 and
    * progress 3.
    */
   public void update() {
      Transform transform = this.transform;
      BoundingBox bounds = engine;
      transform.calculateBoundingBox(bounds, this.index, this.layer);
      bounds.getCenter(this.position);
      bounds.getSize(this.scale).scale(0.5F);
      this.progress = this.scale.length();
   }
}
