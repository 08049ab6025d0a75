/*
 * Static helpers for binary input: skipping a stream's header and decoding four-byte little-endian
 * ints from an array or from a byte array stored in a Hashtable.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class BinaryUtils {

    public static void skipHeader(DataInputStream dataIn) throws IOException {
        // fixed-size part, then a length-prefixed block
        dataIn.skip(6L);

        // The length is a signed byte, so stored values 128 to 255 read as negative and nothing
        // more is skipped.
        byte len = dataIn.readByte();
        if (len > 0) {
            dataIn.skip(len);
        }
    }

    public static int readIntLE(byte[] data, int offset) {
        // Bytes 01 02 00 00 at offset give 1 | 2<<8 = 513.
        return (data[offset + 0] & 0xff)
                | (data[offset + 1] & 0xff) << 8
                | (data[offset + 2] & 0xff) << 16
                | (data[offset + 3] & 0xff) << 24;
    }

    public static int readIntFromTable(Hashtable table, Integer key) {
        int value = 0;

        // A missing key yields 0, the same as a stored zero.
        Object obj = table.get(key);
        if (obj != null) {
            byte[] data = (byte[]) obj;

            value = (data[0] & 0xff)
                    | (data[1] & 0xff) << 8
                    | (data[2] & 0xff) << 16
                    | (data[3] & 0xff) << 24;
        }

        return value;
    }

    public void readBody(DataInputStream dataIn) {
    }
}
