/*
 * Keyframe tracks for one node's position, scale and rotation; each track stays null until it is
 * assigned.
 */
package scene;

import math.Quaternion;
import math.Vector3;

import utils.ObjectArray;

public class NodeAnimation {
   public Node node;
   public ObjectArray<Keyframe<Vector3>> positionKeys = null;
   public ObjectArray<Keyframe<Vector3>> scaleKeys = null;
   public ObjectArray<Keyframe<Quaternion>> rotationKeys = null;
}
