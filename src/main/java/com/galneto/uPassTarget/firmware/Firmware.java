/*
 * Re-blocks parsed Intel Hex records for the target. Consecutive data bytes are gathered into a
 * 43-byte buffer, and customer codes are overlaid wherever their range overlaps it. Each block is
 * rebuilt as a data record, encrypted with padding to 16 bytes, and sent to the writer or the
 * device given at construction. Extended-address and end-of-file records first flush the pending
 * block, then emit their own record. firmwareData, firmwareAddress, firmwareDataSize and
 * firmwareAddressValid describe that pending block and are reset after every flush.
 */
package com.galneto.uPassTarget.firmware;

import com.galneto.uPassTarget.uPassTarget;

import java.util.Arrays;

public class Firmware {
	private long firmwareAddress;
	private boolean firmwareAddressValid = false;
	private byte[] firmwareData = new byte[43];
	private int firmwareDataSize = 0;
	private int firmwareDataSizeMax = 43;
	private Encryptor encryptor;
	private InsertData customerCodes;

	private GalnetoNisWriter writer;
	private uPassTarget device;

	private class InsertData {
		public final long address;
		public final byte[] data;
		public final int size;
		public InsertData(long address, byte[] data) {
			this.address = address;
			this.data = data;
			this.size = data.length;
		}
	}

	public Firmware(Encryptor encryptor, GalnetoNisWriter writer) {
		this.encryptor = encryptor;
		this.writer = writer;
	}

	public Firmware(Encryptor encryptor, uPassTarget device) {
		this.encryptor = encryptor;
		this.device = device;
	}

	public void setCustomerCodes(long address, byte[] data) {
		customerCodes = new InsertData(address, data);
	}

	/**
	 * Record type 5 is accepted without producing output; any type other than 0, 1, 4 or 5 returns
	 * false.
	 */
	public boolean processIntelHexLine(IntelHexLine line) {
		boolean rc;
		switch (line.getType()) {
		case IntelHexLine.TYPE_DATA:
			rc = this.data(line);
			break;
		case IntelHexLine.TYPE_EOF:
			rc = this.endOfFile();
			break;
		case IntelHexLine.TYPE_ELA:
			rc = this.extendedLinearAddress(line);
			break;
		case 5: // ignore and return successful processing
			rc = true;
			break;
		default:
			rc = false;
			break;
		}
		return rc;
	}

	/**
	 * collect data in Intel Hex format into contiguous blocks of at most firmwareDataSizeMax bytes
	 */
	private boolean data(IntelHexLine line) {
		boolean rc = true;
		// Example: with an empty buffer, 16 bytes at 0x100 fill offsets 0-15; then 32 bytes at
		// 0x110 copy 27 to reach 43 and flush, and the remaining 5 start a new block at 0x12B.
		for (int bytesProcessed = 0; bytesProcessed < line.getSize(); ) {
			int copyOffset = 0;
			int copySize = 0;
			if (firmwareAddressValid == false) {
				firmwareAddress = line.getAddress() + bytesProcessed;
				firmwareAddressValid = true;
			}
			if (line.getAddress() + bytesProcessed == firmwareAddress + firmwareDataSize) {
				copyOffset = (int)(line.getAddress() + bytesProcessed - firmwareAddress);
				copySize = firmwareDataSizeMax - copyOffset;
				if (copySize > (line.getSize() - bytesProcessed)) {
					copySize = line.getSize() - bytesProcessed;
				}
			}
			if (copySize > 0) {
				System.arraycopy(line.getData(), bytesProcessed, firmwareData, copyOffset, copySize);
				firmwareDataSize = copyOffset + copySize;
			}
			if (firmwareDataSize == firmwareDataSizeMax || copySize == 0) {
				// write data if either buffer full or an address gap has been detected
				if (this.writeData() == false) {
					rc = false;
					break;
				}
			}
			// After a gap, copySize is 0, so the same bytes are retried with the address reset,
			// which starts a new block.
			bytesProcessed += copySize;
		}
		return rc;
	}

	private boolean endOfFile() {
		boolean rc = false;
		// The flush result is ignored; only the send of the EOF record decides rc.
		this.writeData();
		IntelHexLine line = IntelHexLineFactory.createEOFLine();
		byte[] bytes = encryptor.encryptPadded(line.getLine());
		if (writer != null) {
			rc = writer.write(bytes);
		}
		if (device != null) {
			rc = device.sendFirmware(bytes);
		}

		return rc;
	}

	private boolean extendedLinearAddress(IntelHexLine line) {
		boolean rc = false;

		this.writeData();

		// Data {0x00, 0x01} gives 0x0001; a sign-extended upper byte is masked off again when the
		// ELA line is built.
		long address = line.getData()[0];
		address = (address << 8) | (line.getData()[1] & 0xFF);
		IntelHexLine ELA = IntelHexLineFactory.createELALine(address);
		byte[] bytes = encryptor.encryptPadded(ELA.getLine());
		if (writer != null) {
			rc = writer.write(bytes);
		}
		if (device != null) {
			rc = device.sendFirmware(bytes);
		}
		return rc;
	}

	/**
	 * create a new "Intel Hex data line" and pass it to the writer and/or device
	 */
	private boolean writeData() {
		boolean rc = false;
		if (firmwareAddressValid) {
			this.insertData();
			IntelHexLine line = IntelHexLineFactory.createDataLine(Arrays.copyOf(firmwareData, firmwareDataSize), firmwareAddress);
			byte[] bytes = encryptor.encryptPadded(line.getLine());
			if (writer != null) {
				rc = writer.write(bytes);
			}
			if (device != null) {
				rc = device.sendFirmware(bytes);
			}

			// The buffer is cleared whatever the send returned; rc stays false when nothing was
			// pending.
			firmwareDataSize = 0;
			firmwareAddressValid = false;
		}
		return rc;
	}

	/**
	 * insert customer codes, if set, in the current firmware data
	 */
	private void insertData() {
		if (customerCodes != null) {
			// check whether customer codes range is within current firmware data
			if (firmwareAddress < (customerCodes.address + customerCodes.size) && (firmwareAddress + firmwareDataSize) > customerCodes.address) {
				int srcOff = (int) (firmwareAddress - customerCodes.address);
				if (srcOff < 0) {
					srcOff = 0;
				}
				int dstOff = (int) (customerCodes.address - firmwareAddress);
				if (dstOff < 0) {
					dstOff = 0;
				}
				int size = customerCodes.size - srcOff;
				if (size > (firmwareDataSizeMax - dstOff)) {
					size = firmwareDataSizeMax - dstOff;
				}
				System.arraycopy(customerCodes.data, srcOff, firmwareData, dstOff, size);
			}
		}
	}
}
