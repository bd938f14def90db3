/*
 * A time paired with a value of any type, used as one step of an animation track.
 */
package scene;

public class Keyframe<T> {
   public float time;
   public final T value;

   public Keyframe(float time, T value) {
      this.time = time;
      this.value = value;
   }
}
