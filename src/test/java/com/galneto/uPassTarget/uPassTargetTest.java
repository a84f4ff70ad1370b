/*
 * Drives uploads, .nis saves, Impinj forwarding and the heartbeat through workerThread and
 * uPassTarget against a UPassTargetDevice server on loopback. It then compares the frames that
 * server logged, the records decrypted from FIRMWARE frames or .nis files, and the drained events.
 * Each test gets a new server on a free port, fresh settings and an empty event queue. Frame lists
 * are checked by position: four handshake frames, then unlock, erase and keep-customer-code, then
 * firmware data.
 */
package com.galneto.uPassTarget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galneto.uPassTarget.firmware.CustomerCodes;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.UPassTargetDevice;

/**
 * The jobs, through workerThread and uPassTarget as UIWorker calls them, against the reader's stand-in.
 */
public class uPassTargetTest extends Fixtures {
	private static final List<String> HANDSHAKE = List.of("HEARTBEAT", "STAY 01", "BAUDRATE 06", "HEARTBEAT");
	private static final String[] NIS_LINES = { "A".repeat(96), "B".repeat(64), "C".repeat(32) }; // 48, 32, 16 bytes
	private static final byte[] IMAGE = new byte[64];

	static {
		// 3 * i + 1 runs from 1 to 190, giving each of the 64 offsets its own value, so a byte
		// moved to another address changes the records.
		for (int i = 0; i < IMAGE.length; i++) {
			IMAGE[i] = (byte) (3 * i + 1);
		}
	}

	private UPassTargetDevice reader;
	private String address;
	private uPassTarget device;
	private workerThread worker;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system pick a free port; getPort reports the one chosen.
		reader = new UPassTargetDevice(0);
		reader.start();
		address = "127.0.0.1:" + reader.getPort();
		device = new uPassTarget();
		worker = new workerThread(device);
		writeSettings();
		events();
	}

	@After
	public void tearDown() throws IOException {
		// Closes the listening socket and every accepted connection, so no connection outlives its
		// test.
		reader.stop();
	}

	@Test
	public void uploadsNisOverTcp() throws Exception {
		worker.connectTcp(address);
		assertNisUploaded();
	}

	@Test
	public void uploadsNisOverSerialPort() throws Exception {
		Path port = Files.createTempDirectory("serial").resolve("ttyUSB0");
		// socat links a pseudo-terminal at the port path to the server's TCP port, so the serial
		// path reaches the same server; socat must be installed.
		Process socat = new ProcessBuilder("socat", "pty,link=" + port + ",raw,echo=0", "tcp:" + address).start();
		try {
			// await gives up after 100 polls of 100 ms without failing, so a link that never
			// appears shows up in the steps that follow.
			await(() -> Files.exists(port));
			worker.connectSerial(port.toString(), 9600);
			assertNisUploaded();
		} finally {
			socat.destroy();
		}
	}

	@Test
	public void uploadsHexWithCustomerCodes() throws Exception {
		worker.connectTcp(address);
		worker.uploadHex(writeImage(), new CustomerCodes(12, 345, 200));
		worker.disconnect();
		// Ten frames: four handshake frames, three commands and the three FIRMWARE records that
		// imageRecords expects.
		await(() -> reader.getFrames().size() == 10 && device.getConnectionStatus() == uPassTarget.DISCONNECTED);
		List<String> frames = reader.getFrames();
		// KEEP_CUST_CODE carries 00 here but 01 in assertNisUploaded.
		assertEquals(List.of("UNLOCK 00000100", "ERASE 00", "KEEP_CUST_CODE 00"), frames.subList(4, 7));
		List<String> payloads = new ArrayList<String>();
		for (String frame : frames.subList(7, frames.size())) {
			payloads.add(frame.replaceFirst("^FIRMWARE ", ""));
		}
		assertEquals(imageRecords(CODES), decrypt(payloads));
		assertEquals(List.of("Upload done!"), events());
	}

	@Test
	public void savesHexAsNis() throws Exception {
		device.saveNis(writeImage(), "codes.nis", new CustomerCodes(12, 345, 200));
		// The two header lines differ only in their last character: 1 with customer codes, 0
		// without.
		assertEquals("?0000010001", Files.readAllLines(Paths.get("codes.nis")).get(0));
		assertEquals(imageRecords(CODES), nisRecords("codes.nis"));
		device.saveNis("image.hex", "plain.nis", null);
		assertEquals("?0000010000", Files.readAllLines(Paths.get("plain.nis")).get(0));
		assertEquals(imageRecords(null), nisRecords("plain.nis"));
		assertEquals(List.of("Save done!", "Save done!"), events());
	}

	@Test
	public void connectsToImpinj() throws Exception {
		worker.impinjForward(); // not connected: nothing to forward
		worker.connectTcp(address);
		worker.impinjForward();
		await(() -> reader.getFrames().size() == 5 && device.getConnectionStatus() == uPassTarget.IMPINJ);
		// IMPINJ_FORWARD right after the four handshake frames shows that the first, unconnected
		// call sent nothing.
		assertEquals("IMPINJ_FORWARD", reader.getFrames().get(4));
		assertEquals(uPassTarget.IMPINJ, device.getConnectionStatus());
		assertFalse(device.sendHeartbeat()); // the connection is closed
	}

	@Test
	public void heartbeatFindsTheReaderGone() throws Exception {
		Application.worker = worker;
		worker.connectTcp(address);
		// Waits for the handshake to finish and the worker to park in WAITING before the server
		// goes away.
		await(() -> device.getConnectionStatus() == uPassTarget.CONNECTED && worker.getState() == Thread.State.WAITING);
		reader.stop();
		for (int i = 0; i < 50; i++) {
			device.t10Update(); // 1/2 s of the 10 ms timer
		}
		await(() -> device.getConnectionStatus() == uPassTarget.DISCONNECTED);
		assertEquals(uPassTarget.DISCONNECTED, device.getConnectionStatus());
		assertTrue(events().contains("uPassTarget Disconnected!"));
	}

	@Test
	public void logsWithL() throws Exception {
		Path log = Paths.get("uPassTarget0.log");
		// split with limit -1 gives one more piece than there are start lines, so a missing log
		// counts as one piece and each new start line adds one.
		int before = Files.exists(log) ? Files.readString(log).split("uPassTarget Updater Started", -1).length : 1;
		Application.main(new String[] { "-L", "-C" });
		EventHandler.setLevel(Level.SEVERE);
		assertEquals(before + 1, Files.readString(log).split("uPassTarget Updater Started", -1).length);
	}

	@Test
	public void refusesWhatCannotBeUploaded() throws Exception {
		// a .nis of another type: nothing after the handshake
		Files.writeString(Paths.get("other.nis"), "?0000020000\n!" + NIS_LINES[2] + "\n");
		device.connectTCP(address);
		// The header ?0000020000, of the other type, makes uploadNis send nothing after the
		// handshake that connectTCP already did.
		device.uploadNis("other.nis");
		assertEquals(HANDSHAKE, reader.getFrames());
		// nothing listening
		reader.stop();
		device.connectTCP(address);
		assertEquals(uPassTarget.DISCONNECTED, device.getConnectionStatus());
		assertTrue(events().contains("No uPassTarget Found!"));
		// no key
		Files.delete(Paths.get("uPassTarget.json"));
		device.saveNis(writeImage(), "nokey.nis", null);
		assertEquals(List.of("Couldn't load encryption key"), events());
		assertFalse(Files.exists(Paths.get("nokey.nis")));
	}

	private void assertNisUploaded() throws Exception {
		Files.writeString(Paths.get("job.nis"), "?0000010000\n!" + String.join("\n!", NIS_LINES) + "\n");
		worker.uploadNis("job.nis");
		worker.disconnect();
		List<String> expected = new ArrayList<String>(HANDSHAKE);
		expected.addAll(List.of("UNLOCK 00000100", "ERASE 00", "KEEP_CUST_CODE 01"));
		// Each FIRMWARE frame must carry a '!' line's hex unchanged, in file order.
		for (String line : NIS_LINES) {
			expected.add("FIRMWARE " + line);
		}
		await(() -> reader.getFrames().size() == expected.size() && device.getConnectionStatus() == uPassTarget.DISCONNECTED);
		assertEquals(expected, reader.getFrames());
		assertEquals(100, device.getUploadProgress());
		assertEquals(List.of("Upload done!"), events());
	}

	/**
	 * 0x3100 to 0x313F in four records of 16 bytes, then EOF
	 */
	private static String writeImage() throws IOException {
		String[] records = new String[5];
		for (int i = 0; i < 4; i++) {
			records[i] = record(0x3100 + 16 * i, 0, Arrays.copyOfRange(IMAGE, 16 * i, 16 * i + 16));
		}
		records[4] = record(0, 1, new byte[0]);
		return writeHex("image.hex", records);
	}

	/**
	 * the image in blocks of at most 43 bytes, with the customer codes (if any) at 0x3108, then EOF
	 */
	private static List<String> imageRecords(byte[] codes) {
		// Cloning keeps IMAGE the same for every call.
		byte[] image = IMAGE.clone();
		if (codes != null) {
			// Offset 8 of the image is address 0x3108.
			System.arraycopy(codes, 0, image, 8, codes.length);
		}
		// 43 data bytes plus length, two address bytes, type and checksum make 48, three AES
		// blocks; the remaining 21 start at 0x3100 + 43 = 0x312B.
		return List.of(record(0x3100, 0, Arrays.copyOfRange(image, 0, 43)),
				record(0x312B, 0, Arrays.copyOfRange(image, 43, 64)), record(0, 1, new byte[0]));
	}
}
