/*
 * Each test writes uPassTarget.json first, then checks how saveNis splits hex records into blocks,
 * which events broken input raises, and the bytes CustomerCodes derives from the lookup table.
 */
package com.galneto.uPassTarget.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.galneto.uPassTarget.Fixtures;
import com.galneto.uPassTarget.uPassTarget;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Intel hex records to encrypted .nis records, through uPassTarget.saveNis
 */
public class FirmwareTest extends Fixtures {
	private static final byte[] DATA = { 1, 2, 3, 4 };

	@Before
	public void setUp() throws IOException {
		writeSettings();
		events();
	}

	@Test(timeout = 10000)
	public void addressGapAndElaEndABlock() throws Exception {
		// The jump from 0x0004 to 0x0100 and the extended linear address record each start a new
		// block, so every input record comes back alone and unchanged.
		String[] records = { record(0x0000, 0, DATA), record(0x0100, 0, DATA), record(0, 4, new byte[] { 0, 1 }),
				record(0x0000, 0, DATA), record(0, 1, new byte[0]) };
		new uPassTarget().saveNis(writeHex("blocks.hex", records), "blocks.nis", null);
		assertEquals(List.of(records), nisRecords("blocks.nis"));
	}

	@Test
	public void brokenRecordsStopTheSave() throws Exception {
		uPassTarget device = new uPassTarget();
		String record = record(0x0000, 0, DATA);
		device.saveNis(writeHex("checksum.hex", record.substring(0, record.length() - 2) + "00"), "checksum.nis", null);
		assertEquals(List.of("Invalid firmware file"), events());
		device.saveNis(writeHex("type.hex", record(0, 2, new byte[] { 0x10, 0 })), "type.nis", null);
		assertEquals(List.of("Save of NIS Failed!"), events());
	}

	@Test
	public void customerCodesComeFromTheLookup() {
		// CodeLookUp[12] = 1000 + 61 * 12 = 1732 = 0x06C4 and CodeLookUp[34] + 5 = 3079 = 0x0C07
		// appear low byte first, followed by 200 = 0xC8, which gives CODES.
		assertArrayEquals(CODES, new CustomerCodes(12, 345, 200).data);
		assertArrayEquals(new byte[8], new CustomerCodes(0, 0, 0).data);
	}
}
