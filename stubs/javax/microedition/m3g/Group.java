// Stand-in for the JSR-184 (M3G) class of this name, written for this project: only what the game uses.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
   Vector children = new Vector();

   public void addChild(Node child) {
      child.parent = this;
      children.addElement(child);
   }

   public int getChildCount() {
      return children.size();
   }

   public Node getChild(int index) {
      return (Node) children.elementAt(index);
   }

   // children are duplicated with the group
   public Object3D duplicate() {
      Group copy = (Group) super.duplicate();
      copy.children = new Vector();
      for (int i = 0; i < children.size(); i++) {
         copy.addChild((Node) getChild(i).duplicate());
      }
      return copy;
   }

   void references(Vector refs) {
      super.references(refs);
      for (int i = 0; i < children.size(); i++) {
         refs.addElement(children.elementAt(i));
      }
   }
}
