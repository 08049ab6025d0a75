// Stand-in for the maker's framework class com.sodita.engine.framework.IUMidlet (not published; written for this
// project): only the members the game calls - the class table, the default save store and its name.
package com.sodita.engine.framework;

import unnamed.ConfigFile;
import unnamed.SaveStore;

public final class IUMidlet {
   public static ConfigFile classConfig;
   public static SaveStore saveStore;

   public static String getStoreName() {
      return "IUMidlet";
   }

   public static void registerClasses(ConfigFile config) {
      classConfig = config;
   }
}
