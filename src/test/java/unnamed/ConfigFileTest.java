package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class ConfigFileTest {

   @Test
   public void readsKeyValueLinesSkippingComments() {
      ConfigFile classes = new ConfigFile("/config/class.def");
      assertEquals("unnamed.Renderer3D", classes.getValue("renderer"));
      assertEquals("unnamed.PlayerController", classes.getValue("player"));
      // Comment lines and blank lines leave no key behind.
      for (java.util.Enumeration e = classes.values.keys(); e.hasMoreElements();) {
         String key = (String)e.nextElement();
         assertFalse(key, key.startsWith("#") || key.length() == 0);
      }
      assertEquals("/config/game.cfg", new ConfigFile("/config/game.ini").getValue("config"));
   }

   @Test
   public void missingFileIsEmpty() {
      // A missing resource yields an empty table, not an exception.
      assertTrue(new ConfigFile("/config/none.ini").values.isEmpty());
   }

   @Test
   public void savedRecordOverridesOrReplaces() throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      // A saved record is a pair count, then each key and value as UTF.
      out.writeInt(1);
      out.writeUTF("level");
      out.writeUTF("two");
      ConfigFile config = new ConfigFile("/config/game.ini");
      config.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), false);
      assertEquals("two", config.getValue("level"));
      assertEquals("/config/game.cfg", config.getValue("config"));
      // true drops the file's values, while false above merged over them.
      config.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), true);
      assertNull(config.getValue("config"));
      assertEquals(1, config.values.size());
   }
}
