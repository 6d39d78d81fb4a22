/*
 * Wraps a classpath resource stream with readers for little-endian integers, a variable-length
 * integer, and UTF-8 strings prefixed by that integer. Reads move strictly forward through the
 * stream, so fields must be read in the order they were stored. Static methods hand whole byte
 * arrays to and from RecordStorage and forward byte assembly to ByteUtil.
 */
package app.io;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceReader {

	private InputStream stream;
	
	public ResourceReader(String string) {
		// string.getClass() is String.class, so names should be absolute paths such as "/sin.dat";
		// a missing resource leaves stream null.
		stream = string.getClass().getResourceAsStream(string);
	}
	
	public static byte[] loadRecord(String name) {
		if (RecordStorage.loadRecord(name)) {
			// The buffer is taken before flushRecord clears it; loadRecord set loaded, so flushing
			// does not write anything back.
			byte[] record = RecordStorage.buffer;
			RecordStorage.flushRecord();
			return record;
		} else {
			return null;
		}
	}
	
	public static void saveRecord(String name, byte[] buffer, int size) {
		RecordStorage.openForWrite(name, size);
		for (int i = 0; i < size; i++) {
			RecordStorage.writeByte(buffer[i]);
		}
		RecordStorage.flushRecord();
	}
	
	public static int bytesToInt(byte b1, byte b2, byte b3, byte b4) {
		return ByteUtil.bytesToInt(b1, b2, b3, b4);
	}
	
	public static short bytesToShort(byte b1, byte b2) {
		return ByteUtil.bytesToShort(b1, b2);
	}
	
	public void close() throws IOException {
		stream.close();
		stream = null;
	}
	
	public void skip(int count) throws IOException {
		stream.skip(count);
	}
	
	public int readUnsignedByte() throws IOException {
		// At end of stream read returns -1, which becomes 255, so an exhausted stream yields 0xFF
		// bytes instead of an error.
		int value = stream.read();
		if (value < 0) {
			value += 256; // unsigned it
		}

		return value;
	}
	
	public short readShort() throws IOException {
		int n1 = readUnsignedByte() & 255;
		int n2 = readUnsignedByte() & 255;
		return (short)((n1) | (n2 << 8));
	}
	
	public int readInt() throws IOException { 
		int n1 = readUnsignedByte() & 255;
		int n2 = readUnsignedByte() & 255;
		int n3 = readUnsignedByte() & 255;
		int n4 = readUnsignedByte() & 255;
		return (n1 | (n2 << 8) | (n3 << 16) | (n4 << 24)); 
	}

	public InputStream getStream() {
		return stream;
	}
	
	public void readBytes(byte[] buffer, int index, int count) throws IOException {
		// readFully throws EOFException when fewer than count bytes remain.
		new DataInputStream(stream).readFully(buffer, index, count);
	}

	public String readStringTable(int count) throws IOException {
        // skip the 2-byte header
        readShort();
        skip(count * 4); // 4 for each int for string size
        // With count 3 this skips 12 bytes of sizes, reads an int N, then skips N - 2 - 16 bytes
        // before reading one length-prefixed string.
        int size = readInt() - 2;
        skip(size - (4 * count + 4));

        return readVarString();
	}
	
	public String readString(int count) throws IOException {
		ByteArrayOutputStream string_bytes = new ByteArrayOutputStream();
		for (int i = 0; i < count; i++) {
			// count is the number of bytes consumed, not characters kept: with count 3, the bytes
			// "a b" give "ab".
			int value = readUnsignedByte();
			
			// remove spaces
			if (value != ' ')
				string_bytes.write(value);
		}
		byte[] bs = string_bytes.toByteArray();
		string_bytes.reset();
		string_bytes.close();
		
		return new String(bs, "UTF-8");
	}
	
	public int readVarInt() throws IOException {
		int b_first = readUnsignedByte();
		// Example: bytes 0x85 0x03 give 5 | (3 << 7) = 389; 0xFF 0x00 gives -1; 0xC8 0x01 gives
		// 200.
		if (b_first < 128) {
			// 0 ~ 127
			return b_first;
			
		} else {
			int b_second = readUnsignedByte();
			if (b_second == 0) {
				// first byte as a signed value
				return (byte)b_first;
				
			} else if (b_second == 1) {
				// 128 ~ 255
				return b_first;
				
			} else {
				// low 7 bits from the first byte, the rest from the second
				return (b_first & 127) | (b_second << 7);
			}
		}
	}
	
	public String readVarString() throws IOException {
		return readString(readVarInt());
	}
}
