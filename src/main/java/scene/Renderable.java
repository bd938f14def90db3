/*
 * Draw data: a bone, a material, a visibility flag, and the node-to-matrix binding that
 * updateRenderables turns into boneTransforms.
 */
package scene;

import com.badlogic.gdx.math.Matrix4;

import material.Material;

import utils.ArrayMap;

public class Renderable {
   public Bone bone;
   public ArrayMap<Node, Matrix4> binding;
   public Material material;
   public Matrix4[] boneTransforms;
   public boolean visible = true;
}
