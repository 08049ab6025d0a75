package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class SceneLoader
  extends GameObject
{
  public static boolean loading;
  public int levelIndex;
  public int actorLimit;
  public int entityLayer;
  private int colorFileIndex;
  private Vector strings;
  public Property[] propertyList;
  private GameCore game;
  public LevelLoader owner;
  public Vector sceneObjects;
  public String name;
  private boolean runtime;
  
  public SceneLoader(GameCore game, LevelLoader owner) {
      this.game = game;
      this.owner = owner;
      this.strings = new Vector();
      this.actorLimit = -1;
      this.runtime = false;
  }
  
  public SceneLoader(final GameCore game, final LevelLoader owner, final String name) {
      this.game = game;
      this.owner = owner;
      this.strings = new Vector();
      this.actorLimit = -1;
      this.runtime = true;
      this.name = name;
      // The static flag stays true only while this resource is being read.
      SceneLoader.loading = true;
      final InputStream resourceAsStream;
      if ((resourceAsStream = this.getClass().getResourceAsStream(name)) != null) {
          final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
          new LoadContext();
          try {
              this.readAll(dataInputStream);
              dataInputStream.close();
          }
          catch (IOException ex) {
              ex.printStackTrace();
          }
      }
      SceneLoader.loading = false;
  }
  
  public final void tick(final GameCore game, final int n) {
  }
  
  public final void destroy() {
      if (this.strings != null) {
          this.strings.removeAllElements();
      }
      this.strings = null;
      if (this.sceneObjects != null) {
          // Iterates backwards so each removal does not shift elements not yet visited.
          for (int i = this.sceneObjects.size() - 1; i >= 0; --i) {
              ((GameObject) this.sceneObjects.elementAt(i)).destroy();
              this.sceneObjects.removeElementAt(i);
          }
      }
      this.game = null;
      this.owner = null;
  }
  
  private void readStrings(DataInputStream dataInputStream) throws IOException {
      final int count;
      // A count of zero or less leaves the previous table in place.
      if ((count = dataInputStream.readInt()) <= 0) {
          return;
      }
      this.strings.removeAllElements();
      this.strings.setSize(count);
      for (int i = 0; i < count; ++i) {
          this.strings.setElementAt(dataInputStream.readUTF(), i);
      }
  }
  
  public final String getString(final int index) {
      // String indices in the file start at 1, so index 1 is element 0.
      return (String) this.strings.elementAt(index - 1);
  }
  
  private void readRegions(DataInputStream dataInputStream) throws IOException {
      final int count = dataInputStream.readInt();
      for (int i = 0; i < count; ++i) {
          final Vector regions = Game.instance.stage.regions;
          final Region region;
          (region = new Region()).index = dataInputStream.readInt();
          region.sloped = dataInputStream.readBoolean();
          region.setNormal(dataInputStream.readByte());
          // The two slope bytes exist in the stream only for sloped regions.
          if (region.sloped) {
              region.flipped = dataInputStream.readByte();
              region.slopeMode = dataInputStream.readByte();
          }
          region.minX = dataInputStream.readFloat();
          region.minY = dataInputStream.readFloat();
          region.minZ = dataInputStream.readFloat();
          region.maxX = dataInputStream.readFloat();
          region.maxY = dataInputStream.readFloat();
          region.maxZ = dataInputStream.readFloat();
          // The slope is computed only after all six bounds have been read.
          if (region.sloped) {
              region.computeSlope();
          }
          // For example, minY 10.0 gives floorHeight 12.0.
          region.floorHeight = region.minY + 2.0f;
          final int childCount = dataInputStream.readInt();
          for (int j = 0; j < childCount; ++j) {
              region.readChild(dataInputStream);
          }
          final int subCount = dataInputStream.readInt();
          for (int j = 0; j < subCount; ++j) {
              region.readSubRegion(dataInputStream);
          }
          regions.addElement(region);
      }
  }
  
  private static void readCamera(final DataInputStream stream) throws IOException {
      Game.instance.player.startX = stream.readFloat();
      Game.instance.player.startY = stream.readFloat();
      Game.instance.player.startZ = stream.readFloat();
      Game.instance.player.startYaw = stream.readFloat();
  }
  
  private static void readViewport(final DataInputStream stream) throws IOException {
      Game.instance.screenX = stream.readInt();
      Game.instance.screenY = stream.readInt();
      Game.instance.screenW = stream.readInt();
      Game.instance.screenH = stream.readInt();
      Game.instance.screenFlags = stream.readInt();
  }
  
  private void readHeader(final DataInputStream stream) throws IOException {
      this.objectId = stream.readInt();
      this.typeId = stream.readInt();
      this.levelIndex = stream.readInt();
      this.entityLayer = stream.readInt();
      // Only a non-runtime scene with a positive levelIndex resizes the stage layers.
      if (!this.runtime && this.levelIndex > 0) {
          this.game.stage.setLayerCount(this.levelIndex);
      }
      final byte nameIndex;
      // Indices are read as signed bytes, so only 1 to 127 reach getString. Zero or a negative
      // value means no string.
      if ((nameIndex = stream.readByte()) > 0) {
          this.getString(nameIndex);
      }
      this.colorFileIndex = stream.readByte();
      final short spriteCount;
      if ((spriteCount = stream.readShort()) > 0) {
          this.propertyList = new Property[spriteCount];
          for (int i = 0; i < spriteCount; ++i) {
              final Property property = new Property();
              this.propertyList[i] = property;
              final byte propertyNameIndex;
              if ((propertyNameIndex = stream.readByte()) > 0) {
                  property.name = this.getString(propertyNameIndex);
              }
              final byte valueIndex;
              if ((valueIndex = stream.readByte()) > 0) {
                  property.value = this.getString(valueIndex);
              }
              final byte extraIndex;
              if ((extraIndex = stream.readByte()) > 0) {
                  this.getString(extraIndex);
              }
              // These values are read and dropped only to keep the stream aligned with the next
              // property.
              stream.readByte();
              stream.readFloat();
              property.enabled = (stream.readByte() == 1);
              property.hidden = (stream.readByte() == 1);
              stream.readByte();
              stream.readByte();
              stream.readByte();
          }
      }
  }
  
  private void readObjects(final DataInputStream stream) throws IOException {
      final SceneWorld world = this.game.stage;
      final int count = stream.readInt();
      // Only runtime loaders keep their own object list. The others add objects to the world.
      if (this.runtime) {
          this.sceneObjects = new Vector(count);
      }
      for (int i = 0; i < count; ++i) {
          final byte kind = stream.readByte();
          final byte classIndex = stream.readByte();
          final String className = (String) this.strings.elementAt(classIndex - 1);
          // Only kind 0 records carry a name index; other kinds go straight to the next record.
          if (kind == 0) {
              final byte nameIndex = stream.readByte();
              final String name = (String) this.strings.elementAt(nameIndex - 1);
              if (!this.runtime) {
                  world.reuseByClassAndName(className, name);
              }
              final GameObject combatant;
              (combatant = GameCore.createInstance(className)).label = name;
              if (!this.runtime) {
                  world.addObject(combatant);
              }
              else {
                  this.sceneObjects.addElement(combatant);
              }
          }
          else {
              if (!this.runtime) {
                  world.reuseByClass(className);
              }
              final GameObject combatant = GameCore.createInstance(className);
              if (!this.runtime) {
                  world.addObject(combatant);
                  // Loaded into the world, each object is also sorted into the owner's exits,
                  // doors or enemies lists.
                  if (combatant instanceof ExitZone) {
                      this.owner.exits.addElement(combatant);
                  }
                  else if (combatant instanceof Door) {
                      this.owner.doors.addElement(combatant);
                  }
                  else if (combatant instanceof Spawner) {
                      this.owner.enemies.addElement(combatant);
                  }
              }
              else {
                  this.sceneObjects.addElement(combatant);
              }
          }
      }
      if (LevelLoader.loading) {
          // Records how many world objects exist, which becomes the bound readObjectData uses.
          LevelLoader.loadStep = world.objects.size();
      }
  }
  
  private void readObjectData(DataInputStream dataInputStream) throws IOException {
      if (!this.runtime) {
          final Vector objects = this.game.stage.objects;
          // While loading, this reads objects 0 up to loadStep. Otherwise it reads only objects
          // added after loadStep, for example 40 to 55 when loadStep is 40.
          int end = objects.size();
          int start;
          if (LevelLoader.loading) {
              start = 0;
              end = LevelLoader.loadStep;
          }
          else {
              start = LevelLoader.loadStep;
          }
          for (int i = start; i < end; ++i) {
              final GameObject combatant;
              (combatant = (GameObject)objects.elementAt(i)).readExtra(dataInputStream);
              combatant.readFields(dataInputStream);
              combatant.onCreate();
          }
      }
      else {
          for (int i = 0; i < this.sceneObjects.size(); ++i) {
              final GameObject combatant;
              (combatant = (GameObject)this.sceneObjects.elementAt(i)).readExtra(dataInputStream);
              combatant.readFields(dataInputStream);
              combatant.onCreate();
              // Every runtime object gets bit 41 set in flags.
              combatant.flags |= 0x20000000000L;
          }
      }
  }
  
  /**
   * Returns the stream positioned after the object list, for readUpdate to continue from. It still
   * returns the stream after an IOException, and returns null if the resource is missing.
   */
  public final DataInputStream load(final String name) {
      final InputStream resourceAsStream;
      if ((resourceAsStream = this.getClass().getResourceAsStream(name)) == null) {
          return null;
      }
      final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
      try {
          GameObject.skipHeader(dataInputStream);
          this.readStrings(dataInputStream);
          this.readHeader(dataInputStream);
          this.readObjects(dataInputStream);
      }
      catch (IOException ex) {
          ex.printStackTrace();
      }
      return dataInputStream;
  }
  
  public final void readUpdate(DataInputStream dataInputStream) throws IOException {
      this.readObjectData(dataInputStream);
      readCamera(dataInputStream);
      readViewport(dataInputStream);
      // Regions and vertex colors are read only while LevelLoader.loading is set.
      if (LevelLoader.loading) {
          this.readRegions(dataInputStream);
          // colorFileIndex is also a 1-based string index, and 0 means no color file.
          if (this.colorFileIndex > 0) {
              final String text = (String) this.strings.elementAt(this.colorFileIndex - 1);
              Engine.instance.applyVertexColors(SceneWorld.instance, this, text);
          }
      }
  }
  
  public final void readAll(final DataInputStream stream) throws IOException {
      // Makes this loader the current resource during the read, then restores the previous one.
      final SceneLoader previous = LevelLoader.currentResource;
      LevelLoader.currentResource = this;
      GameObject.skipHeader(stream);
      this.readStrings(stream);
      this.readHeader(stream);
      this.readObjects(stream);
      this.readObjectData(stream);
      readCamera(stream);
      readViewport(stream);
      this.readRegions(stream);
      // Clears the string table once reading is done, so getString cannot be used after readAll
      // returns.
      this.strings.removeAllElements();
      LevelLoader.currentResource = previous;
  }
  
  public final void refresh() {
      if (this.sceneObjects == null) {
          return;
      }
      for (int i = 0; i < this.sceneObjects.size(); ++i) {
          ((GameObject) this.sceneObjects.elementAt(i)).onStart(Game.instance);
      }
  }
}
