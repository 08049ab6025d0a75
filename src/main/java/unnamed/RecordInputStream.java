/*
 * Reads one record of an RMS record store as a stream: the constructor fetches the record's bytes,
 * wraps them in a DataInputStream and skips the leading UTF string. Instance methods forward the
 * InputStream calls to that stream, and static methods read typed values from it. Each reading
 * method throws IOException when no record is open.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordInputStream extends InputStream
{
	/**
	 * Static, so all instances and the static readers share one stream; constructing a new
	 * RecordInputStream replaces the stream any earlier instance was reading.
	 */
	private static DataInputStream input;

	public RecordInputStream(final RecordRef entry)
	{
		input = null;//a record that can't be read leaves no earlier record to read
		final RecordStore store = entry.store.store;
		// With no open store the stream stays null, so every later read throws IOException.
		if(store == null)
			return;
			
		try
		{
			// Failures are only printed. If the leading string cannot be read, input has already
			// been set, so later reads continue from wherever that read stopped.
			final byte[] data = store.getRecord(entry.recordId);
			final ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			input = new DataInputStream(byteStream);
			
			input.readUTF();//skip the leading string of the record
		}
		catch (RecordStoreNotOpenException e){e.printStackTrace();}
		catch (InvalidRecordIDException e){e.printStackTrace();}
		catch (RecordStoreException e){e.printStackTrace();}
		catch (IOException e){e.printStackTrace();}

	}

	public final int available() throws IOException
	{
		if(input == null)
			throw new IOException();
		return input.available();
	}

	public final void close() throws IOException
	{
		if(input == null)
			throw new IOException();
		input.close();
		// Clearing the stream makes every later call that checks it throw IOException, a second
		// close included.
		input = null;
	}

	public final void mark(int readlimit)
	{
		// Unlike the other methods, mark and markSupported do nothing or answer false instead of
		// throwing when no record is open.
		if(input != null)
			input.mark(readlimit);
	}

	public final boolean markSupported()
	{
		if (input == null)
			return false;
		return input.markSupported();
	}

	public final int read() throws IOException
	{
		if (input == null)
			throw new IOException();
		return input.read();
	}

	public final int read(byte[] b) throws IOException
	{
		if (input == null)
			throw new IOException();
		return input.read(b);
	}

	public final int read(byte[] b, int begin, int length) throws IOException
	{
		if (input == null)
			throw new IOException();
		return input.read(b, begin, length);
	}

	/**
	 * Being static, this reads from whichever record was opened most recently.
	 */
	public static boolean readBoolean() throws IOException
	{
		if (input == null)
			throw new IOException();
		return input.readBoolean();
	}

	public static byte readByte() throws IOException
	{
		if (input == null)
			throw new IOException();
		return input.readByte();
	}

	public static float readFloat() throws IOException
	{
		if (input == null)
			throw new IOException();
		return input.readFloat();
	}

	public static int readIntValue() throws IOException
	{
		if (input == null)
			throw new IOException();
		return input.readInt();
	}

	public static long readLong() throws IOException
	{
		if (input == null)
			throw new IOException();
		return input.readLong();
	}

	public static short readShort() throws IOException
	{
		if (input == null)
			throw new IOException();
		return input.readShort();
	}

	public static String readText() throws IOException
	{
		if (input == null)
			throw new IOException();
		return input.readUTF();
	}

	public final void reset() throws IOException
	{
		if (input == null)
			throw new IOException();
		input.reset();
	}

	public final long skip(long n) throws IOException
	{
		if (input == null)
			throw new IOException();
		return input.skip(n);
	}
}
