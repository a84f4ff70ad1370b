package com.galneto.uPassTarget;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Files and checks the tests share; they run in target/test-run.
 */
public abstract class Fixtures {
	/**
	 * writeSettings puts this key in uPassTarget.json and decrypt uses it, so the saved and sent
	 * records can be read back.
	 */
	public static final String KEY = "000102030405060708090A0B0C0D0E0F"; // a test key
	/**
	 * Upper case, so that built records compare equal to the upper-case hex lines the tests read
	 * back.
	 */
	public static final HexFormat HEX = HexFormat.of().withUpperCase();
	// CustomerCodes(12, 345, 200) with that lookup: CF 12, DF 34 with its last digit 5, GF 200
	public static final byte[] CODES = { (byte) 0xC4, 0x06, 0x07, 0x0C, (byte) 0xC8, 0, 0, 0 };

	static {
		EventHandler.setLevel(Level.SEVERE); // as Application.main does before -L
	}

	/**
	 * uPassTarget.json with the test key and CodeLookUp[i] = 1000 + 61 * i
	 */
	public static void writeSettings() throws IOException {
		// Index 12, for example, gives 1000 + 61 * 12 = 1732 = 0x06C4, which CODES holds low byte
		// first as C4 06.
		StringBuilder lookup = new StringBuilder("1000");
		for (int i = 1; i < 1000; i++) {
			lookup.append(",").append(1000 + 61 * i);
		}
		Files.writeString(Paths.get("uPassTarget.json"), "{\"Key\": \"" + KEY + "\", \"CodeLookUp\": [" + lookup + "]}");
	}

	/**
	 * an Intel hex record in hex, without its ':'
	 */
	public static String record(int address, int type, byte[] data) {
		byte[] line = new byte[data.length + 5];
		// The data length must stay below 256, and the address within 16 bits, or the casts cut
		// them.
		line[0] = (byte) data.length;
		line[1] = (byte) (address >> 8);
		line[2] = (byte) address;
		line[3] = (byte) type;
		System.arraycopy(data, 0, line, 4, data.length);
		int sum = 0;
		for (int i = 0; i < line.length - 1; i++) {
			sum += line[i];
		}
		// The checksum makes all bytes sum to 0 mod 256; for the EOF record, 00 0000 01 sums to 1,
		// so it ends in FF.
		line[line.length - 1] = (byte) -sum;
		return HEX.formatHex(line);
	}

	public static String writeHex(String fileName, String... records) throws IOException {
		// The join puts ':' only between records, so the first one gets it here; every line ends
		// with a newline.
		Files.writeString(Paths.get(fileName), ":" + String.join("\n:", records) + "\n");
		return fileName;
	}

	/**
	 * decrypts the encrypted lines in order as one AES stream (zero IV) and gives the records they hold
	 */
	public static List<String> decrypt(List<String> lines) throws GeneralSecurityException {
		// With no padding, every line must be a whole number of 16-byte blocks.
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		// One cipher for all lines keeps the CBC chain across lines; a new cipher per line would
		// garble each line's first block.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HEX.parseHex(KEY), "AES"), new IvParameterSpec(new byte[16]));
		List<String> records = new ArrayList<String>();
		for (String line : lines) {
			byte[] plain = cipher.update(HEX.parseHex(line));
			// plain[0] is the record's data length, and a record has 5 more bytes; the rest of the
			// last block is fill (21 data bytes: 26 of 32).
			records.add(HEX.formatHex(plain, 0, plain[0] + 5));
		}
		return records;
	}

	/**
	 * the records of a .nis file's '!' lines
	 */
	public static List<String> nisRecords(String fileName) throws IOException, GeneralSecurityException {
		List<String> lines = Files.readAllLines(Paths.get(fileName));
		List<String> encrypted = new ArrayList<String>();
		// The first line is the '?' header and holds no record.
		for (String line : lines.subList(1, lines.size())) {
			encrypted.add(line.replaceFirst("^!", ""));
		}
		return decrypt(encrypted);
	}

	/**
	 * takes the events that wait for display
	 */
	public static List<String> events() {
		List<String> events = new ArrayList<String>();
		// Draining the queue lets the next assertion see only the events of its own step.
		while (EventHandler.hasNewEvent()) {
			events.add(EventHandler.getNewEvent());
		}
		return events;
	}

	public static void await(BooleanSupplier condition) throws InterruptedException {
		// This waits at most 100 * 100 ms = 10 s and does not fail on a timeout; callers assert
		// afterwards.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
	}
}
