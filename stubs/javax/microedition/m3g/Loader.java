// Stand-in for the JSR-184 (M3G) class of this name, written for this project: only what the game uses.
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.Adler32;

// Reads an M3G file from the classpath: uncompressed sections holding Header, Group, VertexArray and
// KeyframeSequence (raw float keyframes) objects; returns the objects no other object refers to.
public final class Loader {
   private static final byte[] IDENTIFIER = { (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A };

   private byte[] data;
   private int pos;
   private Vector objects = new Vector();
   private Vector referenced = new Vector();

   private Loader(byte[] data) {
      this.data = data;
   }

   /**
    * Only classpath resources holding M3G data are read; the JSR-184 Loader also accepts URIs and
    * loads PNG files as Image2D.
    */
   public static Object3D[] load(String name) throws IOException {
      InputStream in = Loader.class.getResourceAsStream(name);
      if (in == null) {
         throw new IOException("M3G resource not found: " + name);
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) > 0;) {
         out.write(buffer, 0, n);
      }
      in.close();
      return new Loader(out.toByteArray()).read();
   }

   private Object3D[] read() throws IOException {
      for (int i = 0; i < IDENTIFIER.length; i++) {
         if (data.length <= i || data[i] != IDENTIFIER[i]) {
            throw new IOException("not an M3G file");
         }
      }
      pos = IDENTIFIER.length;
      objects.addElement(null); // index 0 is the null reference
      while (pos < data.length) {
         int start = pos;
         int compression = readByte();
         int total = readInt();
         int end = readInt();
         end += pos;
         // Compressed sections are rejected here; JSR-184 also inflates zlib-compressed sections.
         if (compression != 0 || end != start + total - 4 || start + total > data.length) {
            throw new IOException("unsupported or broken M3G section");
         }
         Adler32 adler = new Adler32();
         adler.update(data, start, total - 4);
         while (pos < end) {
            int type = readByte();
            int next = readInt();
            next += pos;
            objects.addElement(readObject(type, next));
            if (pos != next) {
               throw new IOException("bad M3G object length");
            }
         }
         if ((int) adler.getValue() != readInt()) {
            throw new IOException("bad M3G checksum");
         }
      }
      Vector roots = new Vector();
      for (int i = 1; i < objects.size(); i++) {
         Object o = objects.elementAt(i);
         if (o != null && !referenced.contains(o)) {
            roots.addElement(o);
         }
      }
      Object3D[] result = new Object3D[roots.size()];
      roots.copyInto(result);
      return result;
   }

   private Object3D readObject(int type, int next) throws IOException {
      if (type == 0) { // header: version, external references, sizes, authoring field
         // The header is skipped unchecked, whereas the real Loader checks the version and loads
         // external references.
         pos = next;
         return null;
      }
      int userID = readInt();
      Vector tracks = new Vector();
      for (int n = readInt(); n > 0; n--) {
         tracks.addElement(readRef());
      }
      Hashtable params = null;
      for (int n = readInt(); n > 0; n--) {
         if (params == null) {
            params = new Hashtable();
         }
         Integer key = new Integer(readInt());
         byte[] value = new byte[readInt()];
         System.arraycopy(data, pos, value, 0, value.length);
         pos += value.length;
         params.put(key, value);
      }
      Object3D o;
      if (type == 9) {
         Group group = new Group();
         readNode(group);
         for (int n = readInt(); n > 0; n--) {
            group.addChild((Node) readRef());
         }
         o = group;
      } else if (type == 19) {
         int interpolation = readByte();
         // Repeat mode and valid range are read and dropped here, while JSR-184 sets them on the
         // sequence.
         readByte(); // repeat mode
         int encoding = readByte();
         int duration = readInt();
         readInt(); // valid range
         readInt();
         int components = readInt();
         int count = readInt();
         // Only raw float keyframes are accepted; JSR-184 also decodes the quantized 8- and 16-bit
         // encodings.
         if (encoding != 0) {
            throw new IOException("unsupported keyframe encoding " + encoding);
         }
         KeyframeSequence keys = new KeyframeSequence(count, components, interpolation);
         keys.setDuration(duration);
         float[] value = new float[components];
         for (int i = 0; i < count; i++) {
            int time = readInt();
            for (int j = 0; j < components; j++) {
               value[j] = readFloat();
            }
            keys.setKeyframe(i, time, value);
         }
         o = keys;
      } else if (type == 20) {
         int size = readByte();
         int components = readByte();
         readByte(); // encoding
         int count = readByte() | readByte() << 8;
         // The vertex values are skipped, unlike JSR-184, whose VertexArray holds them.
         pos += count * components * size; // the values are not kept
         o = new VertexArray(count, components, size);
      } else {
         // Meshes, appearances, cameras and every other object type the real Loader reads end here
         // with an exception.
         throw new IOException("unsupported M3G object type " + type);
      }
      o.setUserID(userID);
      o.setUserObject(params);
      for (int i = 0; i < tracks.size(); i++) {
         o.addAnimationTrack((AnimationTrack) tracks.elementAt(i));
      }
      return o;
   }

   private void readNode(Node node) throws IOException {
      if (readByte() != 0) {
         node.setTranslation(readFloat(), readFloat(), readFloat());
         node.setScale(readFloat(), readFloat(), readFloat());
         node.setOrientation(readFloat(), readFloat(), readFloat(), readFloat());
      }
      if (readByte() != 0) {
         node.matrix = new Transform();
         for (int i = 0; i < 16; i++) {
            node.matrix.m[i] = readFloat();
         }
      }
      node.setRenderingEnable(readByte() != 0);
      readByte(); // picking
      readByte(); // alpha factor
      readInt(); // scope
      if (readByte() != 0) { // alignment: targets and reference nodes
         readByte();
         readByte();
         readRef();
         readRef();
      }
   }

   private Object readRef() throws IOException {
      int index = readInt();
      if (index < 0 || index >= objects.size()) {
         throw new IOException("bad M3G object reference " + index);
      }
      Object o = objects.elementAt(index);
      referenced.addElement(o);
      return o;
   }

   private int readByte() throws IOException {
      if (pos >= data.length) {
         throw new IOException("M3G file ends early");
      }
      return data[pos++] & 0xFF;
   }

   private int readInt() throws IOException {
      return readByte() | readByte() << 8 | readByte() << 16 | readByte() << 24;
   }

   private float readFloat() throws IOException {
      return Float.intBitsToFloat(readInt());
   }
}
