/*
 * Holds one record-store buffer and a shared cursor in static fields. loadRecord fills the buffer
 * from record 1 of a named store, and openForWrite allocates an empty buffer of a given size. The
 * read and write methods move pos through the buffer in little-endian order. flushRecord ends
 * either mode: it writes the buffer back only when it was opened for write, then drops it, so only
 * one record can be in use at a time.
 */
package app.io;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStorage {
	
	static boolean loaded;
	static int pos;
	static byte[] buffer;
	
	static String recordName;
	
	/**
	 * loaded is set even when reading fails, so a following flushRecord never writes; failure,
	 * such as a missing store, returns false and leaves buffer unchanged.
	 */
	public static boolean loadRecord(String name) {
		boolean exists = true;
		recordName = name;
		loaded = true;
		pos = 0;
		try {
			buffer = readRecord(name);
			exists = true;
		} catch (RecordStoreException e) {
			exists = false;
		}
		
		return exists;
	}
	
	public static void openForWrite(String name, int size) {
		buffer = null;
		System.gc();
		recordName = name;
		buffer = new byte[size];
		pos = 0;
		loaded = false;
	}
	
	public static void flushRecord() {
		if (!loaded) {
			// The whole buffer is stored, whatever pos has reached, so unwritten bytes stay zero.
			writeRecord(recordName, buffer, buffer.length);
		}
		buffer = null;
		pos = 0;
	}
	
	public static int readInt() {
		// Java evaluates arguments left to right, so the four pos++ reads pass bytes in stored
		// order, lowest first.
		return ByteUtil.bytesToInt(buffer[pos++], buffer[pos++], buffer[pos++], buffer[pos++]);
	}
	
	public static short readShort() {
		return ByteUtil.bytesToShort(buffer[pos++], buffer[pos++]);
	}
	
	public static byte readByte() {
		return buffer[pos++];
	}
	
	public static void writeInt(int value) {
		buffer[pos++] = (byte)(value & 255);
		buffer[pos++] = (byte)((value >> 8) & 255);
		buffer[pos++] = (byte)((value >> 16) & 255);
		buffer[pos++] = (byte)((value >> 24) & 255);
	}
	
	public static void writeShort(short value) {
		buffer[pos++] = (byte)(value & 255);
		buffer[pos++] = (byte)((value >> 8) & 255);
	}
	
	public static void writeByte(byte value) {
		buffer[pos++] = value;
	}
	
	static byte[] readRecord(String name) throws RecordStoreException {
		System.out.println(""+"******************************************读取："+name);
		byte[] record = null;
		RecordStore recordStore = RecordStore.openRecordStore(name, false);
		// Only record 1 is used; writeRecord keeps each store to that single record.
		record = recordStore.getRecord(1);
		recordStore.closeRecordStore();
		return record;
	}
	
	static void writeRecord(String name, byte[] record, int size) {
		System.out.println(""+"******************************************保存："+name);
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(name, true);
			// An empty store gets a first record added so that setRecord(1) has a target; any
			// exception is printed and swallowed, so callers are never told of a failed save.
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(record, 0, size);
			}
			
			recordStore.setRecord(1, record, 0, size);
			recordStore.closeRecordStore();
            
		} catch (Exception e) {
			System.out.println(""+"******************************************保存失败："+name);
			return;
		}
		System.out.println(""+"******************************************保存成功："+name);
	}
}
