/*
 * A named, scaled scene that holds a list of node animations.
 */
package scene;

import utils.ObjectArray;

public class Scene {
   public String name;
   public float scale;
   public ObjectArray<NodeAnimation> animations = new ObjectArray();
}
