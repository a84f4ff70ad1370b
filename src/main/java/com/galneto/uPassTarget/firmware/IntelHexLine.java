/*
 * Holds one Intel Hex record and serializes it as count, address high and low byte, type, data and
 * checksum; only the lower 16 bits of the address are written.
 */
package com.galneto.uPassTarget.firmware;

public class IntelHexLine {
	public static final byte TYPE_DATA = 0;
	public static final byte TYPE_EOF = 1;
	public static final byte TYPE_ELA = 4;

	private byte size;
	private long address;
	private byte type;
	private byte[] data;

	public void setSize(byte size) {
		this.size = size;
	}

	public byte getSize() {
		return size;
	}

	public void setAddress(long address) {
		this.address = address;
	}

	public long getAddress() {
		return address;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getType() {
		return type;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	public byte[] getLine() {
		byte[] line = new byte[size + 5];
		line[0] = size;
		line[1] = (byte) ((address >> 8) & 0xFF);
		line[2] = (byte) ((address >> 0) & 0xFF);
		line[3] = type;
		for (int i = 0; i < size; i++) {
			line[i+4] = data[i];
		}
		line[size + 4] = getChecksum(line, size + 4);
		return line;
	}

	/**
	 * Two's complement of the low byte of the sum: bytes 02 00 00 04 00 01 sum to 7, giving 0xF9.
	 */
	public static byte getChecksum(byte[] data, int len) {
		int checksum = 0;
		for (int i = 0; i < len; i++) {
			checksum += data[i];
		}
		return (byte) -(checksum & 0xFF);
	}
}
