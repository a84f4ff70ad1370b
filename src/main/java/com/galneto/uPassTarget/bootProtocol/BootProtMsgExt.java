/*
 * Lays out a boot-protocol frame over the plain byte buffer. Byte 0 holds a fixed 101 prefix in
 * its top three bits and the command in its low five. Byte 1 holds an Info code in its top three
 * bits and a packed length in its low five. Data starts at byte 2, and a big-endian CRC-16 follows
 * the data. Each setter masks only its own bits, so fields can be set in any order.
 */
package com.galneto.uPassTarget.bootProtocol;

public class BootProtMsgExt extends BootProtMsg {
	private static final byte 	START_LOC 		= 0;
	private static final byte 	START_VAL 		= (byte) 0xA0;

	private static final byte 	COMMAND_LOC 	= 0;
	private static final byte 	COMMAND_MASK 	= (byte) 0x1F;

	private static final byte 	INFO_LOC 		= 1;
	private static final byte 	INFO_MASK 		= (byte) 0xE0;

	private static final byte 	LEN_LOC 		= 1;
	private static final byte 	LEN_MASK 		= (byte) 0x1F;

	private static final byte 	DATA_LOC 		= 2;

	public enum Info 
	{
		SET				( 0x00 ),
		GET				( 0x20 ),
		RESPONCE		( 0x40 ),
		ACK				( 0x60 ),
		NACK			( 0x80 );

		public int value; 
		Info(int val){ value = val; }
		
		public static Info getInfo( int value )
		{
			for( Info i : values() )
			{
				if( value == i.value )
				{
					return i;
				}
			}
			return null; 
		}
	}

	/**
	 * Only the prefix is set here; command, info and length start at zero.
	 */
	public BootProtMsgExt() {
		bytes[START_LOC] = START_VAL;
	}

	public void setCommand(int aiX) {
		bytes[COMMAND_LOC] &= (~COMMAND_MASK);
		bytes[COMMAND_LOC] |= (aiX & COMMAND_MASK);
	}

	public int getCommand() {
		return bytes[COMMAND_LOC] & COMMAND_MASK;
	}

	public void setInfo(Info info) {
		bytes[INFO_LOC] &= (~INFO_MASK);
		bytes[INFO_LOC] |= ( info.value & INFO_MASK);
	}

	public Info getInfo() {
		byte info = (byte) (bytes[INFO_LOC] & INFO_MASK);

		// The top-bit patterns 0xA0, 0xC0 and 0xE0 match no Info and give null.
		return Info.getInfo(info & 0xFF);
	}

	public void setLength(byte abX) {
		abX = encodeLength(abX);

		bytes[LEN_LOC] &= (~LEN_MASK);
		bytes[LEN_LOC] |= (abX & LEN_MASK);
	}

	public byte getLength() {
		byte toReturn = (byte) (bytes[LEN_LOC] & LEN_MASK);

		toReturn = decodeLength(toReturn);

		return toReturn;
	}

	public void addCrc() {
		// The CRC covers both header bytes and the data, so the length must be set first; e.g.
		// length 5 hashes bytes 0-6 and stores the CRC in bytes 7 and 8.
		int CRC = CRC16(0xFFFF, bytes, getLength() + 2);
		setInt(CRC, getLength() + 2);
	}

	public byte[] getBytes() {
		byte[] data = new byte[getLength() + 4];

		System.arraycopy(bytes, 0, data, 0, data.length);

		return data;
	}

	private int CRC16(int crc, byte data[], int aiLength) {
		for (int i = 0; i < aiLength; i++) {
			// A negative byte sign-extends into bits above 15, but shifts only move bits left, so
			// those bits never reach the low 16 and are masked off at the end.
			crc ^= data[i] << 8;
			for (int j = 8; j > 0; j--) {
				if ((crc & 0x8000) >= 1) {
					crc = (crc << 1) ^ 0x1021;
				} else {
					crc = crc << 1;
				}
			}
		}

		return (crc & 0xFFFF);
	}

	/**
	 * Packs a length into five bits: bits 4-3 hold length bits 5-4, and bits 2-0 keep length bits
	 * 2-0. A length with bit 3 set is first rounded up to the next multiple of 16, e.g. 20 packs
	 * exactly to 0x0C, while 9 packs to 0x08 and reads back as 16.
	 */
	private byte encodeLength(byte abX) {
		if ((abX & (byte) 0x08) == 0x08) {
			abX = (byte) (((abX & 0x08) << 1) + (abX & 0x30));
		}

		abX = (byte) (((abX & 0x30) >> 1) + (abX & 0x07));

		return abX;
	}

	/**
	 * Reverses encodeLength: 0x0C gives 0x10 + 4 = 20. The largest result is 0x30 + 7 = 55, which
	 * with the two header bytes and two CRC bytes fills the 59-byte buffer.
	 */
	private byte decodeLength(byte abX) {
		abX = (byte) (((abX & 0x18) << 1) + (abX & 0x07));

		return abX;
	}
}
