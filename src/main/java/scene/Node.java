/*
 * A scene-graph node that holds a local position, rotation and scale, the matrices built from
 * them, its renderables and its child nodes. insertChild and removeChild keep the hierarchy a
 * tree: a node has at most one parent and can never become its own ancestor. updateTransforms
 * walks depth first, parent before children, so each child combines a parent globalTransform that
 * is already up to date. updateRenderables reads the bound nodes' globalTransform, so it belongs
 * after that pass.
 */
package scene;

import com.badlogic.gdx.math.Matrix4;

import math.Quaternion;
import math.Vector3;

import utils.ArrayMap;
import utils.ObjectArray;
import utils.SceneException;

import java.util.Iterator;

public class Node {
   protected Node parent;
   public String name;
   /**
    * Read only by getLocalTransform. While false, the local matrix is rebuilt from position,
    * rotation and scale; while true, whatever localTransform already holds is kept.
    */
   public boolean dirty;
   /**
    * When false, or when the node has no parent, globalTransform comes from localTransform alone.
    */
   public boolean inheritTransform = true;
   public final Vector3 localPosition = new Vector3();
   public final Quaternion localRotation = new Quaternion(0.0F, 0.0F, 0.0F, 1.0F);
   public final Vector3 localScale = new Vector3(1.0F, 1.0F, 1.0F);
   public final Matrix4 localTransform = new Matrix4();
   public final Matrix4 globalTransform = new Matrix4();
   public ObjectArray<Renderable> renderables = new ObjectArray(2);
   private final ObjectArray<Node> children = new ObjectArray(2);

   /**
    * A direct match in nodes beats any descendant, and within one list the first match in order
    * wins. Returns null when nothing matches or nodes is empty.
    */
   public static Node findChild(ObjectArray<Node> nodes, String id, boolean recursive, boolean ignoreCase) {
      int size = nodes.size;
      int start = 0;
      int i;
      if (ignoreCase) {
         for(i = 0; i < size; ++i) {
            Node node = nodes.get(i);
            if (node.name.equalsIgnoreCase(id)) {
               return node;
            }
         }
      } else {
         for(i = 0; i < size; ++i) {
            Node node = nodes.get(i);
            if (node.name.equals(id)) {
               return node;
            }
         }
      }

      // Each node's whole subtree is searched before the next node's, so a deep match under an
      // earlier node beats a shallow match under a later one.
      if (recursive) {
         for(i = start; i < size; ++i) {
            Node found = findChild(nodes.get(i).children, id, true, ignoreCase);
            if (found != null) {
               return found;
            }
         }
      }

      return null;
   }

   public <T extends Node> int addChild(T child) {
      return this.insertChild(-1, child);
   }

   public Node getParent() {
      return this.parent;
   }

   public Matrix4 getLocalTransform() {
      if (!this.dirty) {
         this.localTransform.class_(this.localPosition, this.localRotation, this.localScale);
      }

      return this.localTransform;
   }

   /**
    * Returns the position actually used. A negative or too-large index appends; for example, index
    * 7 with three children gives 3. A child already under this node is removed first, so index
    * counts positions after that removal.
    */
   public <T extends Node> int insertChild(int index, T child) {
      Node node;
      // Walking up from this node rejects the child if it is this node or any of its ancestors;
      // for example, B.addChild(A) throws when A is B's parent.
      for(node = this; node != null; node = node.getParent()) {
         if (node == child) {
            throw new SceneException("Cannot add a parent as a child");
         }
      }

      node = child.getParent();
      // Detaching the child first keeps it in exactly one children list.
      if (node != null && !node.removeChild(child)) {
         throw new SceneException("Could not remove child from its current parent");
      } else {
         ObjectArray nodes;
         if (index >= 0) {
            nodes = this.children;
            if (index < nodes.size) {
               nodes.insert(index, child);
            } else {
               index = nodes.size;
               nodes.add(child);
            }
         } else {
            nodes = this.children;
            index = nodes.size;
            nodes.add(child);
         }

         child.parent = this;
         return index;
      }
   }

   // Recomputes each renderable's bone matrices from the bound nodes' world transforms.
   public void updateRenderables(boolean recursive) {
      Iterator iterator = this.renderables.iterator();
      while (iterator.hasNext()) {
         Renderable renderable = (Renderable) iterator.next();
         ArrayMap<Node, Matrix4> binding = renderable.binding;
         if (binding != null) {
            Matrix4[] boneTransforms = renderable.boneTransforms;
            if (boneTransforms != null) {
               int size = binding.size;
               // Entry i of binding pairs with boneTransforms[i], so a renderable whose counts
               // differ is skipped, as are renderables with a null binding or null bone matrices.
               if (size != boneTransforms.length) {
                  continue;
               }
               for (int i = 0; i < size; i++) {
                  // Uses the bound node's current globalTransform together with the binding's
                  // matrix, so updateTransforms must run first.
                  renderable.boneTransforms[i].break_(renderable.binding.keys[i].globalTransform).try_(renderable.binding.values[i]);
               }
            }
         }
      }

      if (recursive) {
         Iterator childIterator = this.children.iterator();
         while (childIterator.hasNext()) {
            ((Node) childIterator.next()).updateRenderables(true);
         }
      }
   }

   /**
    * Refreshes this node's local matrix and then its world matrix before visiting the children,
    * because each child reads its parent's globalTransform.
    */
   public void updateTransforms(boolean recursive) {
      this.getLocalTransform();
      this.getWorldTransform();
      if (recursive) {
         Iterator iterator = this.children.iterator();

         while(iterator.hasNext()) {
            ((Node)iterator.next()).updateTransforms(true);
         }
      }

   }

   /**
    * Matches by identity. Returns false, leaving the child's parent untouched, when the child is
    * not in this list.
    */
   public <T extends Node> boolean removeChild(T child) {
      if (!this.children.removeValue(child, true)) {
         return false;
      } else {
         child.parent = null;
         return true;
      }
   }

   /**
    * Reads the parent's stored globalTransform without refreshing it, and reads the localTransform
    * field rather than calling getLocalTransform, so ancestors and the local matrix must be
    * updated first.
    */
   public Matrix4 getWorldTransform() {
      Node parent;
      if (this.inheritTransform && (parent = this.parent) != null) {
         this.globalTransform.break_(parent.globalTransform).try_(this.localTransform);
      } else {
         this.globalTransform.break_(this.localTransform);
      }

      return this.globalTransform;
   }
}
