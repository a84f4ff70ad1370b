/*
 * Checks the boot protocol's framing in both directions: BootProtFirmware must emit start byte,
 * length header, data and a CRC with its high byte first. BootProtHandler must hand only frames
 * with a matching CRC to the callback installed for their command, after skipping bytes that come
 * before a start byte.
 */
package com.galneto.uPassTarget.bootProtocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galneto.uPassTarget.bootProtocol.commands.BootProtFirmware;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BootProtocolTest {

	@Test
	public void framesCodeTheirLengthAndCrc() {
		// data length, length code in the header, CRC-16 (0x1021, start 0xFFFF) of a FIRMWARE frame of zeros
		int[][] frames = { { 0, 0x00, 0x5522 }, { 1, 0x01, 0x1B61 }, { 4, 0x04, 0xA8DE }, { 16, 0x08, 0xD009 },
				{ 32, 0x10, 0x5C46 }, { 48, 0x18, 0x7992 } };
		for (int[] frame : frames) {
			BootProtFirmware msg = new BootProtFirmware();
			msg.setData(new byte[frame[0]]);
			byte[] bytes = msg.getBytes();
			// Four bytes beyond the data are the start byte, the header and two CRC bytes; a 0x18
			// header decodes as ((0x18 & 0x18) << 1) + (0x18 & 0x07) = 48, the way
			// UPassTargetDevice reads it.
			assertEquals(frame[0] + 4, bytes.length);
			assertEquals((byte) 0xA3, bytes[0]);
			assertEquals(frame[1], bytes[1]);
			assertEquals(frame[2], ((bytes[bytes.length - 2] & 0xFF) << 8) | (bytes[bytes.length - 1] & 0xFF));
		}
	}

	@Test
	public void handlerDropsWrongCrcAndSkipsToStartByte() {
		BootProtHandler handler = new BootProtHandler();
		List<BootProtMsgExt> received = new ArrayList<BootProtMsgExt>();
		handler.InstallCallback(EBootProtCommands.HEARTBEAT, received::add);
		for (int data : new int[] { 0xA0, 0x60, 0x00, 0x00 }) { // heartbeat ACK, wrong CRC
			handler.handleData(data);
		}
		assertTrue(received.isEmpty());
		for (int data : new int[] { '0', '1', 0xA0, 0x60, 0x6C, 0xD7 }) { // noise, then heartbeat ACK
			handler.handleData(data);
		}
		assertEquals(1, received.size());
		assertEquals(BootProtMsgExt.Info.ACK, received.get(0).getInfo());
	}
}
