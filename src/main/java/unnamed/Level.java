package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * One registered level: its name, its level file (/map/level_*.sia), the name of the next level,
 * the parts read from the level file and the checkpoint record kept under its name.
 */
public final class Level {
   /**
    * Ids come from this counter in construction order, starting at 0; nothing in this class resets
    * it.
    */
   private static int count = 0;
   public String objectName;
   public int objectId;
   public String resourcePath;
   public String nextLevel;
   public ResourceEntry resource;   // the part being played
   public Vector entries;           // ResourceEntry parts reached through exit zones
   public Vector models;            // ModelTemplate kept for the level
   public Vector resources;         // SceneLoader resident scenes
   private SaveStore store;

   public Level(String name, String resourcePath, boolean save, String nextLevel) {
      this.objectName = name;
      this.resourcePath = resourcePath;
      this.nextLevel = nextLevel;
      this.objectId = count++;
      // During construction resources is still null, so unload only creates the empty vectors;
      // after this no Vector field is null.
      unload();
   }

   /** Reads the body of the level file: main part, parts, models, resident scenes. */
   public final void readLevel(DataInputStream in) throws IOException {
      unload();
      // File layout: the main part (path, overlay, nav mesh), then a count of parts each led by
      // its alias, then a count of model names, then a count of scene paths.
      resource = readEntry(in, "");
      int n = in.readInt();
      for (int i = 0; i < n; i++) {
         entries.addElement(readEntry(in, in.readUTF()));
      }
      n = in.readInt();
      for (int i = 0; i < n; i++) {
         models.addElement(ModelTemplate.loadTemplate(in.readUTF()));
      }
      n = in.readInt();
      for (int i = 0; i < n; i++) {
         // Scene paths are stored as strings here; reloadAll turns every one into a SceneLoader
         // before readLevel returns.
         resources.addElement(in.readUTF());
      }
      reloadAll();
   }

   private ResourceEntry readEntry(DataInputStream in, String alias) throws IOException {
      ResourceEntry entry = new ResourceEntry(this);
      entry.alias = alias;
      entry.path = in.readUTF();
      entry.overlayPath = in.readUTF();
      entry.navMeshPath = in.readUTF();
      return entry;
   }

   /** Reads the resident scenes again, dropping the ones read before. */
   public final void reloadAll() {
      // An element is a path on first load or a loader on later calls; a loader is destroyed and
      // rebuilt from its own name.
      for (int i = 0; i < resources.size(); i++) {
         Object element = resources.elementAt(i);
         String path;
         if (element instanceof SceneLoader) {
            ((SceneLoader) element).destroy();
            path = ((SceneLoader) element).name;
         } else {
            path = (String) element;
         }
         SceneLoader scene = new SceneLoader(GameCore.instance, GameCore.instance.map, path);
         scene.flags |= 0x20000000000L;
         resources.setElementAt(scene, i);
      }
   }

   /** Starts the resident scenes' objects again before another part is loaded. */
   public final void reset() {
      // The cast holds only after reloadAll has replaced every path with a loader.
      for (int i = 0; i < resources.size(); i++) {
         ((SceneLoader) resources.elementAt(i)).refresh();
      }
   }

   public final void unload() {
      if (resources != null) {
         for (int i = 0; i < resources.size(); i++) {
            ((SceneLoader) resources.elementAt(i)).destroy();
         }
      }
      resource = null;
      entries = new Vector();
      models = new Vector();
      resources = new Vector();
   }

   public final void destroy() {
      unload();
      flush();
      store = null;
   }

   /** Finds an object of a resident scene by name. */
   public final GameObject findActor(String name) {
      for (int i = 0; i < resources.size(); i++) {
         Vector children = ((SceneLoader) resources.elementAt(i)).sceneObjects;
         for (int k = 0; children != null && k < children.size(); k++) {
            GameObject child = (GameObject) children.elementAt(k);
            if (name.equals(child.label) || name.equals(child.objectName)) {
               return child;
            }
         }
      }
      return null;
   }

   public final SaveStore getStore() {
      // The first call creates the store, later calls reopen it; each use ends with flush, which
      // releases it.
      if (store == null) {
         store = new SaveStore();
      } else {
         SaveStore.openStore(store);
      }
      return store;
   }

   public final void flush() {
      if (store != null) {
         store.release();
      }
   }

   /** The checkpoint: the player, then the spawners. */
   public final void writeCheckpoint(Event event) throws IOException {
      // loadCheckpoint reads the same two blocks in this order, so both methods must change
      // together.
      PlayerController.instance.save(event);
      GameCore.instance.map.onEvent(event);
   }

   public final void save() throws IOException {
      Event event = new Event(getStore().getRecord(objectName));
      writeCheckpoint(event);
      // The event is closed before flush releases the store.
      event.close();
      flush();
      GameCore.instance.saveIndex();
   }

   /** Reads the checkpoint back, in the order writeCheckpoint wrote it. */
   public final void loadCheckpoint() {
      SaveStore saveStore = getStore();
      try {
         // With no record under the level name nothing is read; on an IOException the trace is
         // printed and the store is still released.
         if (saveStore.has(objectName)) {
            RecordInputStream in = new RecordInputStream(saveStore.getRecord(objectName));
            PlayerController.instance.load(in);
            GameCore.instance.map.onMessage(in);
            in.close();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
      flush();
   }
}
