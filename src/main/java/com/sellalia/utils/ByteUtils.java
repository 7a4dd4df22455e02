/*
 * Reads and writes fixed-width integers and chars in little-endian order at a given offset in a
 * byte array, with the least significant byte first. Each write method is the inverse of the
 * matching read method. copyBytes wraps System.arraycopy but takes the destination arguments
 * first.
 */
package com.sellalia.utils;

public class ByteUtils {

	public static byte readByte(byte[] bs, int pos) {
		return ( byte ) ( bs[pos] );
	}

	public static short readShort(byte[] bs, int pos) {
		// Each shifted byte is masked so that a negative byte's sign extension cannot spill into
		// higher bits; for example, bytes 0x34, 0x12 give 0x1234.
		return ( short ) ( (bs[pos] & 0xFF) + ((bs[pos + 1] << 8) & 0xFF00) );
	}

	public static int readInt(byte[] bs, int pos) {
		return ( int ) ( (bs[pos] & 0xFF) + ((bs[pos + 1] << 8) & 0xFF00) + ((bs[pos + 2] << 16) & 0xFF0000)
				+ ((bs[pos + 3] << 24) & 0xFF000000) );
	}

	public static long readLong(byte[] bs, int pos) {
		// Each byte is widened to long before shifting, because an int shift by 32 or more would
		// wrap its distance modulo 32.
		return ( long ) ( (bs[pos] & 0xFF) + ((( long ) bs[pos + 1] << 8) & 0xFF00L) + ((( long ) bs[pos + 2] << 16) & 0xFF0000L)
				+ ((( long ) bs[pos + 3] << 24) & 0xFF000000L) + ((( long ) bs[pos + 4] << 32) & 0xFF00000000L)
				+ ((( long ) bs[pos + 5] << 40) & 0xFF0000000000L) + ((( long ) bs[pos + 6] << 48) & 0xFF000000000000L)
				+ ((( long ) bs[pos + 7] << 56) & 0XFF00000000000000L) );
	}

	public static char readChar(byte[] bs, int pos) {
		char ret = 0;
		// An offset at or past the end of the array yields char 0 instead of an exception.
		if (pos >= bs.length) {
			return ret;
		}
		ret = ( char ) ( (bs[pos] & 0xFF) + ((bs[pos + 1] << 8) & 0xFF00) );
		return ret;
	}

	public static void writeByte(byte[] bs, int pos, byte value) {
		bs[pos] = value;
	}

	public static void copyBytes(byte[] dest, int destPos, byte[] src, int srcPos, int len) {
		System.arraycopy(src, srcPos, dest, destPos, len);
	}

	public static void writeShort(byte[] bs, int pos, short value) {
		bs[pos] = ( byte ) (value & 0xFF);
		bs[pos + 1] = ( byte ) ((value >> 8) & 0xFF);
	}

	public static void writeInt(byte[] bs, int pos, int value) {
		bs[pos] = ( byte ) (value & 0xFF);
		bs[pos + 1] = ( byte ) ((value >> 8) & 0xFF);
		bs[pos + 2] = ( byte ) ((value >> 16) & 0xFF);
		bs[pos + 3] = ( byte ) ((value >> 24) & 0xFF);
	}

	public static void writeLong(byte[] bs, int pos, long value) {
		bs[pos] = ( byte ) (value & 0xFF);
		bs[pos + 1] = ( byte ) ((value >> 8) & 0xFF);
		bs[pos + 2] = ( byte ) ((value >> 16) & 0xFF);
		bs[pos + 3] = ( byte ) ((value >> 24) & 0xFF);
		bs[pos + 4] = ( byte ) ((value >> 32) & 0xFF);
		bs[pos + 5] = ( byte ) ((value >> 40) & 0xFF);
		bs[pos + 6] = ( byte ) ((value >> 48) & 0xFF);
		bs[pos + 7] = ( byte ) ((value >> 56) & 0xFF);
	}
}
