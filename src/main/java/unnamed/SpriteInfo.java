package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * SpriteInfo: header data read from a binary resource.
 */
public final class SpriteInfo {
    public long id;
    public byte count;
    public String name;
    public String extraName;        // only present when flagged in the file
    public byte firstTotal;
    public byte firstRatio = 125;   // firstTotal / count, or 121 when count is 0
    public byte secondTotal;
    public byte secondRatio = 125;  // secondTotal / count, or 121 when count is 0

    /**
     * Load metadata from a binary resource file.
     *
     * @param resourcePath Path to the definition file.
     */
    public SpriteInfo(String resourcePath) {
        InputStream stream;
        if ((stream = this.getClass().getResourceAsStream(resourcePath)) != null) {
            DataInputStream dataStream = new DataInputStream(stream);
            try {
                GameObject.skipHeader(dataStream);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                this.id = dataStream.readLong();
                this.name = dataStream.readUTF();
                this.count = dataStream.readByte();
                this.firstTotal = dataStream.readByte();
                this.secondTotal = dataStream.readByte();
                if (dataStream.readBoolean()) {
                    this.extraName = dataStream.readUTF();
                }

                if (this.count == 0) {
                    this.firstRatio = 121;
                    this.secondRatio = 121;
                } else {
                    this.firstRatio = (byte) (this.firstTotal / this.count);
                    this.secondRatio = (byte) (this.secondTotal / this.count);
                }

                dataStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
