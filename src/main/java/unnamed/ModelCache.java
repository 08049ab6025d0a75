package unnamed;

import java.util.Hashtable;

/**
 * Loaded assets (models, textures, templates) by resource path, one table for the whole game.
 */
public final class ModelCache {
   public static Hashtable cache = new Hashtable();
   public static Hashtable entries = cache;
   private static ModelCache instance;

   public static ModelCache getInstance() {
      if (instance == null) {
         instance = new ModelCache();
      }
      return instance;
   }

   public final void put(String path, Object value) {
      cache.put(path, value);
   }

   public static void clear() {
      cache.clear();
   }
}
