/*
 * Writes the format GalnetoNisReader parses: a header of '?' and the hex of the type as four
 * big-endian bytes plus a customer-codes flag byte, then one '!' line of uppercase hex per write.
 * setFile, setType and setUploadCustomerCodes must come before initialize, which writes the header
 * at once. write returns false until initialize has opened the file, and again after close.
 */
package com.galneto.uPassTarget.firmware;

import com.galneto.uPassTarget.EventHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.xml.bind.DatatypeConverter;

public class GalnetoNisWriter {
	/**
	 * variables for nis file storage
	 */
	private File outputFile;
	protected boolean ready = false;
	protected BufferedWriter outputWriter;

	/**
	 * type of the nis file
	 */
	private int type;

	/**
	 * whether the file contains customer codes or not
	 */
	private boolean uploadCustomerCodes = false;

	public void setFile(String fileName) {
		outputFile = new File(fileName);
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUploadCustomerCodes() {
		uploadCustomerCodes = true;
	}

	public void initialize() {
		if (!outputFile.isDirectory()) {
			try {
				// overwrite any existing file
				outputWriter = new BufferedWriter(new FileWriter(outputFile));

				// write the first line depending on the target type
				byte[] bytes = new byte[5];
				// Type 0x12 with customer codes set produces the header "?0000001201".
				bytes[0] = (byte)((type >> 24) & 0xFF);
				bytes[1] = (byte)((type >> 16) & 0xFF);
				bytes[2] = (byte)((type >>  8) & 0xFF);
				bytes[3] = (byte)((type >>  0) & 0xFF);
				bytes[4] = (byte) (uploadCustomerCodes ? 1 : 0);
				String text = DatatypeConverter.printHexBinary(bytes);
				char[] chars = text.toCharArray();
				outputWriter.write('?');	// first line start with '?'
				outputWriter.write(chars, 0, chars.length);
				outputWriter.write('\n');
			}
			catch (IOException e) {
				EventHandler.setEvent(e, true);
			}
		}
	}

	/**
	 * An IOException is reported and leaves rc false, while lines already written stay in the
	 * file.
	 */
	public boolean write(byte[] data) {
		boolean rc = false;
		if (outputWriter != null) {
			try {
				String text = DatatypeConverter.printHexBinary(data);
				char[] chars = text.toCharArray();
				outputWriter.write('!');	// other lines start with '!'
				outputWriter.write(chars, 0, chars.length);
				outputWriter.write('\n');
				rc = true;
			}
			catch (IOException e) {
				EventHandler.setEvent(e, true);
			}
		}
		return rc;
	}

	public void close() {
		if (outputWriter != null) {
			try {
				outputWriter.close();
			}
			catch (IOException e) {
				EventHandler.setEvent(e, true);
			}
			// Clearing the writer makes later close calls no-ops and makes later writes return
			// false.
			outputWriter = null;
		}
	}
}
