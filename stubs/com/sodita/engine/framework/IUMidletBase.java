// Stand-in for the maker's framework class com.sodita.engine.framework.IUMidletBase (not published; written for
// this project): the MIDlet base with only the members the game calls.
package com.sodita.engine.framework;

import javax.microedition.midlet.MIDlet;

import unnamed.Component;

public abstract class IUMidletBase extends MIDlet {
   /* the running game; d() answers whether it continues a saved game */
   public interface Session {
      boolean d();
   }

   public static IUMidletBase instance;
   public static Session a;
   /* sound on */
   public static boolean b = true;

   public IUMidletBase() {
      instance = this;
   }

   /* whether a restarted level reads back its checkpoint */
   public abstract boolean shouldRestore();

   /* the game's screen of this index */
   public abstract Component getScreen(int index);
}
