/*
 * Describes a renderable model: its parts (stored by a subclass through addPart, size and partAt),
 * its state groups loaded as animations, a default group and state, and components. loadTemplate
 * finds a template by asset path, or reads it from the binary resource and caches it. The
 * part-wide setters pass render state or depth testing to each part in index order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public abstract class ModelTemplate {

  /**
   * Kept in resource order, with each group attached to this template by loadTemplate.
   */
  public Vector stateGroups;
  private int kind;
  public byte type;
  /**
   * Stays -1 unless the resource has at least one state group.
   */
  public int defaultGroupId = -1;
  public int defaultStateIndex = -1;
  public String name;
  public Vector components;

  protected ModelTemplate()
  {
    stateGroups = new Vector();
    components = new Vector();
  }
  
  public final void setPartsRenderState(long externalTime, int flag)
  {
    int count = this.size();
    for (int index = 0; index < count; ++index)
    {
      Renderable frag = this.partAt(index);
      frag.applyRenderState(externalTime, flag);
    }
  }

  public final void setPartsDepthTest(boolean flagValue)
  {
    int count = this.size();
    for (int index = 0; index < count; ++index)
    {
      Renderable fragment = this.partAt(index);
      fragment.setDepthTest(flagValue);
    }
  }
  
  public abstract void addPart(Renderable rendPart);
  
  public abstract int size();
  
  public abstract Renderable partAt(int partIndex);

  public final void removeComponent(GameObject c)
  {
    this.components.removeElement(c);
  }
  
  /* looks in the current level first, then in the cache, then loads the resource */
  public static ModelTemplate loadTemplate(String assetPath)
  {
    Engine renderer = Engine.instance;
    ModelTemplate template = null;
    InputStream stream = null;
    Level level = GameCore.instance.currentLevel;
    if (level != null)
    {
      String name = assetPath;
      Level levelObject = level;
      Object instance = null;
      if ((name != null) && (levelObject.models != null))
      {
        int entryIndex = 0;
        {
          entryIndex = 0;
          do
          {
            if (entryIndex >= levelObject.models.size())
            {
              instance = null;
              break;
            }
            ModelTemplate tm = (ModelTemplate)levelObject.models.elementAt(entryIndex);
            {
              if ((tm != null)
                  && name.equals(tm.name))
              {
                  instance = tm;
                  break;
              }
            }
            entryIndex++;
          } while (true);
        }
      }
      template = (ModelTemplate)instance;
    }
    if (template != null)
    {
      return template;
    }

    ModelCache cache = ModelCache.getInstance();
    Object entry = ModelCache.entries.get(assetPath);
    if (entry != null)
    {
      return (ModelTemplate)entry;
    }

    // The engine chooses the concrete subclass, and that subclass stores the parts.
    template = renderer.createModelTemplate();
    stream = template.getClass().getResourceAsStream(assetPath);
    // A missing resource gives null and nothing is cached.
    if (stream == null)
    {
      return null;
    }
    DataInputStream dataStream = new DataInputStream(stream);
    try
    {
      BinaryUtils.skipHeader(dataStream);

      // Layout: kind, two unused ints, type, one skipped byte, a transform flag (1 means an int
      // follows), a matrix flag (1 means six floats follow), two floats, then the model and
      // texture paths.
      template.kind = dataStream.readInt();
      dataStream.readInt();
      dataStream.readInt();
      template.type = dataStream.readByte();
      dataStream.readByte();
      boolean addTransform = (dataStream.readByte() == 1);
      if (addTransform)
      {
        dataStream.readInt();
      }
      int matrixCount = dataStream.readByte();
      if (matrixCount == 1)
      {
        dataStream.readFloat();
        dataStream.readFloat();
        dataStream.readFloat();
        dataStream.readFloat();
        dataStream.readFloat();
        dataStream.readFloat();
      }
      dataStream.readFloat();
      dataStream.readFloat();
      String modelResource = dataStream.readUTF();
      String textureResource = dataStream.readUTF();
      
      Renderable fragment = null;
      Engine engine = GameCore.instance.renderer;
      // Kinds 1, 4 and 5 request one mesh part; any other kind leaves the template without parts.
      if (template.kind == 1)
      {
        fragment = engine.createMesh(modelResource, textureResource, template.kind);
      }
      else if (template.kind == 4)
      {
        fragment = engine.createMesh(modelResource, textureResource, template.kind);
      }
      else if (template.kind == 5)
      {
        fragment = engine.createMesh(modelResource, textureResource, template.kind);
      }
      
      if (fragment != null)
      {
        template.addPart(fragment);
      }

      int count = dataStream.readInt();
      if (count > 0)
      {
        // setSize comes first, because setElementAt needs an index below the current size.
        template.stateGroups.setSize(count);
        int index = 0;
        {
          index = 0;
          do
          {
            if (index >= count)
            {
              break;
            }
            String animationPath = dataStream.readUTF();
            StateGroup frame = engine.loadAnimation(animationPath);
            template.stateGroups.setElementAt(frame, index);
            frame.attachTo(template);
            index++;
          } while (true);
        }
        template.defaultGroupId = dataStream.readInt();
        template.defaultStateIndex = dataStream.readInt();
      }
      
      // Named and cached only after a full read. On IOException the partly read template is still
      // returned, uncached, so the next call reads the resource again.
      template.name = assetPath;
      cache.put(assetPath, template);
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
    try { dataStream.close(); } catch (IOException ioe) { }
    return template;
  }

}
