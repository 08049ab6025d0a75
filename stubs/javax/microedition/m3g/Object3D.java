// Stand-in for the JSR-184 (M3G) class of this name, written for this project: only what the game uses.
package javax.microedition.m3g;

import java.util.Vector;

public abstract class Object3D implements Cloneable {
   int userID;
   Object userObject;
   Vector tracks = new Vector();

   public int getUserID() {
      return userID;
   }

   public void setUserID(int userID) {
      this.userID = userID;
   }

   public Object getUserObject() {
      return userObject;
   }

   public void setUserObject(Object userObject) {
      this.userObject = userObject;
   }

   public void addAnimationTrack(AnimationTrack track) {
      // No checks are made here; JSR-184 throws NullPointerException for a null track and
      // IllegalArgumentException for a track that is already added.
      tracks.addElement(track);
   }

   public void removeAnimationTrack(AnimationTrack track) {
      tracks.removeElement(track);
   }

   // no animation is applied by the stand-in
   public final int animate(int time) {
      return 0;
   }

   public Object3D duplicate() {
      Object3D copy;
      try {
         copy = (Object3D) clone();
      } catch (CloneNotSupportedException e) {
         throw new RuntimeException(e.toString());
      }
      copy.tracks = (Vector) tracks.clone();
      return copy;
   }

   public Object3D find(int userID) {
      if (this.userID == userID) {
         return this;
      }
      Vector refs = new Vector();
      references(refs);
      for (int i = 0; i < refs.size(); i++) {
         Object3D found = (Object3D) refs.elementAt(i);
         if (found != null && (found = found.find(userID)) != null) {
            return found;
         }
      }
      return null;
   }

   void references(Vector refs) {
      for (int i = 0; i < tracks.size(); i++) {
         refs.addElement(tracks.elementAt(i));
      }
   }
}
