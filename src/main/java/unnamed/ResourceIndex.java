/*
 * Loads a key-to-integer table from a classpath resource, then answers whether a filename's hash
 * matches a key's stored value. The constructor skips the GameObject header before reading
 * entries. If the resource is missing, the table stays empty, and read errors are printed without
 * being thrown.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class ResourceIndex {

	private Hashtable entries = new Hashtable();

	public ResourceIndex(String path) {
		InputStream in = this.getClass().getResourceAsStream(path);
		if (in == null) {
			return;
		}
		DataInputStream dis = new DataInputStream(in);
		try {
			GameObject.skipHeader(dis);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reading still runs if skipping the header failed.
		try {
			this.readEntries(dis);
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void readEntries(DataInputStream in) throws IOException {
		// The format is an int count followed by that many pairs of a UTF key and an int value,
		// and a repeated key overwrites its earlier value.
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			String key = in.readUTF();
			int value = in.readInt();
			this.entries.put(key, new Integer(value));
		}
	}

	/** 校验 filename 的 hashCode 是否等于索引中 key 对应的值 */
	public final boolean matches(String filename, String key) {
		Integer val = (Integer) this.entries.get(key);
		// An absent key maps to -1, so it matches only a filename whose hashCode is -1.
		int expected = val == null ? -1 : val.intValue();
		return filename.hashCode() == expected;
	}
}
