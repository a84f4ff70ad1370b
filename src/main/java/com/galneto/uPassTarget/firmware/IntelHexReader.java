/*
 * Reads an Intel Hex text file and turns each ':'-prefixed line into its raw record bytes by
 * hex-decoding the rest of the line. initialize counts lines in a first pass, then reopens the
 * file so that read starts at the first line. read returns null for lines without the prefix or
 * with invalid hex.
 */
package com.galneto.uPassTarget.firmware;

import com.galneto.uPassTarget.EventHandler;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;

import javax.xml.bind.DatatypeConverter;

public class IntelHexReader extends AbstractReader {

	public void initialize() {
		if(inputFile.exists() && !inputFile.isDirectory()) {
			try {
				inputReader = new BufferedReader(new FileReader(inputFile));
				// compute number of lines in the file
				while (readLine() != null) {
					lineNof++;
				}
				// There is no header line here, so progress starts at zero, unlike
				// GalnetoNisReader, which starts at 1.
				lineCur = 0;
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

	private byte[] readLine() {
		byte[] rc = null;
		try {
			if (inputReader.ready()) {
				String line = inputReader.readLine();
				byte[] bytes = line.getBytes("UTF-8");
				if (bytes.length > 0 && bytes[0] == ':') {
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
};
