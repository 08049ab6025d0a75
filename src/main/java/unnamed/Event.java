package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

/**
 * Writes one RMS record: the record key first (as SaveStore and RecordInputStream read it),
 * then the data; close() stores it in the record the RecordRef names.
 */
public final class Event extends DataOutputStream {
   private RecordRef ref;

   /**
    * The key is written here so it always comes before any data; if writing it fails, the error is
    * only printed and the record is stored without its key.
    */
   public Event(RecordRef ref) {
      super(new ByteArrayOutputStream());
      this.ref = ref;
      try {
         writeUTF(ref.key);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * setRecord replaces the whole record at ref.recordId with the key and data written so far; a
    * RecordStoreException is rethrown as an IOException.
    */
   public final void close() throws IOException {
      byte[] data = ((ByteArrayOutputStream) out).toByteArray();
      super.close();
      try {
         ref.store.store.setRecord(ref.recordId, data, 0, data.length);
      } catch (RecordStoreException e) {
         throw new IOException(e.toString());
      }
   }
}
