/*
 * Reads a UTF-8 classpath resource of key=value lines into a Hashtable of trimmed strings when
 * constructed. load can then replace or merge pairs from a binary record, and getValue looks keys
 * up. If the resource is absent, the table stays empty and no exception is thrown.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/* key=value text: one pair a line, '#' starts a comment line */
public final class ConfigFile {
   public Hashtable values;

   public ConfigFile(String path) {
      values = new Hashtable();
      InputStream is = getClass().getResourceAsStream(path);
      if (is == null) {
         return;
      }
      try {
         InputStreamReader reader = new InputStreamReader(is, "UTF-8");
         StringBuffer line = new StringBuffer();
         int c;
         do {
            c = reader.read();
            // CR and LF each end a line, so CRLF yields an extra empty line that parseLine drops.
            // End of input (-1) flushes a last line that has no newline.
            if (c == -1 || c == '\n' || c == '\r') {
               parseLine(line.toString());
               line.setLength(0);
            } else {
               line.append((char)c);
            }
         } while (c != -1);
         reader.close();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   private void parseLine(String line) {
      line = line.trim();
      int eq = line.indexOf('=');
      // The trim runs first, so an indented '#' still marks a comment, and a line without '=' is
      // skipped.
      if (line.length() == 0 || line.charAt(0) == '#' || eq < 0) {
         return;
      }
      // The split is at the first '=', so "a=b=c" stores key "a" with value "b=c". A repeated key
      // keeps the later value.
      values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
   }

   public final String getValue(String key) {
      return (String)values.get(key);
   }

   public final Class findClass(String key) {
      return (Class)values.get(key);
   }

   /* a saved record: int count, then count pairs of UTF key and value */
   public final void load(DataInputStream stream, boolean clear) throws IOException {
      // With clear false, the pairs are merged: a key that is read again overwrites the entry
      // already held.
      if (clear) {
         values.clear();
      }
      int count = stream.readInt();
      for (int i = 0; i < count; i++) {
         String key = stream.readUTF();
         values.put(key, stream.readUTF());
      }
   }
}
