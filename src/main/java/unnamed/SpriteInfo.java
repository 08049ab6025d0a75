package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * SpriteInfo: header data read from a binary resource.
 */
public final class SpriteInfo {
    public long id;
    public byte tileSize;
    public String textureName;
    public String extraName;        // only present when flagged in the file
    public byte widthTiles;
    public byte cellY = 125;   // firstTotal / count, or 121 when count is 0
    public byte heightTiles;
    public byte cellX = 125;  // secondTotal / count, or 121 when count is 0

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
                this.textureName = dataStream.readUTF();
                this.tileSize = dataStream.readByte();
                this.widthTiles = dataStream.readByte();
                this.heightTiles = dataStream.readByte();
                if (dataStream.readBoolean()) {
                    this.extraName = dataStream.readUTF();
                }

                if (this.tileSize == 0) {
                    this.cellY = 121;
                    this.cellX = 121;
                } else {
                    this.cellY = (byte) (this.widthTiles / this.tileSize);
                    this.cellX = (byte) (this.heightTiles / this.tileSize);
                }

                dataStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
