/*
 * Reads a text file whose first line is '?' plus ten hex digits (a type and a customer-codes flag)
 * and whose further lines start with '!' and carry hex-encoded bytes. initialize makes one pass to
 * count lines, reopens the file and consumes the header. read then returns the decoded bytes of
 * each following line, or null for a line it cannot decode.
 */
package com.galneto.uPassTarget.firmware;

import com.galneto.uPassTarget.EventHandler;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;

import javax.xml.bind.DatatypeConverter;

public class GalnetoNisReader extends AbstractReader {

	private boolean isCustomerCodes = false;

	public void initialize() {
		if(inputFile.exists() && !inputFile.isDirectory()) {
			try {
				inputReader = new BufferedReader(new FileReader(inputFile));
				// compute number of lines in the file
				while (readLine() != null) {
					lineNof++;
				}
				// everything but the first line (hence first line has index 0)
				lineCur = 1;
				inputReader.close();
				// reopen the file for processing
				inputReader = new BufferedReader(new FileReader(inputFile));

				if (lineNof > 0) {
					ready = inputReader.ready();
				}
				else {
					EventHandler.setEvent(Level.WARNING, "Invalid firmware file", true);
					ready = false;
				}

				if (ready) {
					String line = inputReader.readLine();
					if (line.length() == 11) {
						char[] chars = line.toCharArray();
						if (chars[0] == '?') {
							// Example: "?0000001201" gives type 0x12 and, from index 10, flag 1;
							// index 9 is not read.
							type = Integer.parseInt(line.substring(1, 9), 16);
							byte b = Byte.parseByte(line.substring(10, 11), 16);
							isCustomerCodes = b == 1;
						}
						else {
							EventHandler.setEvent(Level.WARNING, "Invalid firmware file", true);
							ready = false;
						}
					}
					else {
						EventHandler.setEvent(Level.WARNING, "Invalid firmware file", true);
						ready = false;
					}
				}
			}
			catch (IOException e) {
				EventHandler.setEvent(e, true);
			}
		}
		else {
			EventHandler.setEvent(Level.WARNING, "File not existing", true);
		}
	}

	public byte[] read() {
		byte[] rc = null;
		try {
			rc = readLine();
			lineCur++;
			ready = inputReader.ready();
		}
		catch (IOException e) {
			EventHandler.setEvent(e, true);
		}
		return rc;
	}

	public boolean isCustomerCodes() {
		return isCustomerCodes;
	}

	private byte[] readLine() {
		byte[] rc = null;
		try {
			if (inputReader.ready()) {
				String line = inputReader.readLine();
				byte[] bytes = line.getBytes("UTF-8");
				// Both prefixes are accepted here because the counting pass also reads the header
				// line.
				if (bytes.length > 0 && ((bytes[0] == '?') || (bytes[0] == '!'))) {
					rc = DatatypeConverter.parseHexBinary(line.substring(1));
				}
			}
		}
		catch (IOException e) {
			EventHandler.setEvent(e, true);
		}
		catch (IllegalArgumentException e) {
			EventHandler.setEvent(e); // not hex: no record
		}
		return rc;
	}
}
