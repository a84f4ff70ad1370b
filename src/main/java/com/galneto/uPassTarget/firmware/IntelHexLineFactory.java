/*
 * Creates IntelHexLine objects, either by validating and splitting raw record bytes or by building
 * data, end-of-file and extended-linear-address records from values.
 */
package com.galneto.uPassTarget.firmware;

import java.util.Arrays;

public class IntelHexLineFactory {
	public static IntelHexLine parseLine(byte[] input) {
		IntelHexLine line = null;
		// Returns null unless the length equals count plus five and the checksum matches; a count
		// of 0x80 or more reads as negative and fails the length test.
		if (input[0] + 5 == input.length) { // does number of bytes match
			byte checksum = IntelHexLine.getChecksum(input, input.length - 1);
			if (checksum == input[input.length - 1]) {
				line = new IntelHexLine();
				line.setSize(input[0]);
				long address = ((long)input[1] << 8) & 0xFF00; // upper byte
				address |= ((long)input[2] & 0xFF); // lower byte
				line.setAddress(address);
				line.setType(input[3]);
				// A zero-length record keeps data null; getLine copies no data bytes for it.
				if (line.getSize() > 0) {
					byte[] data = Arrays.copyOfRange(input, 4, 4 + line.getSize());
					line.setData(data);
				}
			}
		}
		return line;
	}

	public static IntelHexLine createDataLine(byte[] data, long address) {
		IntelHexLine line = new IntelHexLine();
		line.setSize((byte)data.length);
		line.setAddress(address);
		line.setType(IntelHexLine.TYPE_DATA);
		line.setData(data);
		return line;
	}

	public static IntelHexLine createEOFLine() {
		IntelHexLine line = new IntelHexLine();
		line.setSize((byte)0);
		line.setAddress(0);
		line.setType(IntelHexLine.TYPE_EOF);
		return line;
	}

	public static IntelHexLine createELALine(long address) {
		IntelHexLine line = new IntelHexLine();
		line.setSize((byte)2);
		line.setAddress(0);
		line.setType(IntelHexLine.TYPE_ELA);
		byte[] data = new byte[2];
		// Address 0x0001 becomes data {0x00, 0x01}, while the record's own address field stays 0.
		data[0] = (byte) ((address >> 8) & 0xFF); // upper byte
		data[1] = (byte) ((address >> 0) & 0xFF); // lower byte
		line.setData(data);
		return line;
	}
};
