package com.galneto.uPassTarget.bootProtocol;

/**
 * This class handles a message for the bootloader.
 */
public class BootProtMsg {

	protected byte[] bytes;

	/**
	 * Shared cursor for setNextByte and getNextByte; neither checks bounds, so going past 59
	 * throws.
	 */
	protected int position;

	/**
	 * Default constructor.
	 */
	public BootProtMsg() {
		// Room for 2 header bytes, up to 55 data bytes and 2 CRC bytes.
		bytes = new byte[59];
		position = 0;
	}

	/**
	 * Sets a new byte into the array.
	 * 
	 * @param abX
	 *            New value.
	 */
	public void setNextByte(byte abX) {
		bytes[position++] = abX;
	}

	/**
	 * Gets the next byte from the array
	 * 
	 * @return The next byte.
	 */
	public byte getNextByte() {
		return bytes[position++];
	}

	/**
	 * Sets a byte in the array.
	 * 
	 * @param abX
	 *            New value.
	 * @param aiPos
	 *            Position in the array.
	 */
	public void setByte(byte abX, int aiPos) {
		bytes[aiPos] = abX;
	}

	/**
	 * Gets a byte in the array.
	 * 
	 * @param aiPos
	 *            Position in the array.
	 * @return The selected byte.
	 */
	public byte getByte(int aiPos) {
		return bytes[aiPos];
	}

	/**
	 * Sets a group of bytes in the array.
	 * 
	 * @param abX
	 *            New values.
	 * @param aiPos
	 *            Position in the array.
	 */
	public void setBytes(byte[] abX, int aiPos) {
		System.arraycopy(abX, 0, bytes, aiPos, abX.length);
	}

	/**
	 * Sets a short (2x8bits) in the array with the most significants bits in
	 * the buffer first.
	 * 
	 * @param aiX
	 *            The value to add to the buffer.
	 * @param aiPos
	 *            Position in the array.
	 */
	public void setInt(int aiX, int aiPos) {
		// Big-endian; only the low 16 bits are kept, e.g. 0x1234 gives 0x12 then 0x34.
		bytes[aiPos] = (byte) (aiX >> 8);
		bytes[aiPos + 1] = (byte) (aiX & 0xFF);
	}

	/**
	 * Sets a long (4x8bits) in the array with the most significants bits in the
	 * buffer first.
	 * 
	 * @param alX
	 *            The long to add to the buffer.
	 * @param aiPos
	 *            Position in the array.
	 */
	public void setLong(long alX, int aiPos) {
		// Only the low 32 bits are kept, high byte first.
		bytes[aiPos] = (byte) (alX >> 24);
		bytes[aiPos + 1] = (byte) (alX >> 16);
		bytes[aiPos + 2] = (byte) (alX >> 8);
		bytes[aiPos + 3] = (byte) (alX & 0xFF);
	}

}
