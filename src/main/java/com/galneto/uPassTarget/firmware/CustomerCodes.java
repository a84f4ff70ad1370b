/*
 * Builds an 8-byte block, meant for address 0x3108, from three integers: CF and DF go through the
 * lookup table read from Settings, GF is stored low byte first, and bytes 6 and 7 stay zero.
 */
package com.galneto.uPassTarget.firmware;

import com.galneto.uPassTarget.Settings;

public class CustomerCodes {
	public long address = 0x3108;
	public byte[] data = new byte[8];
	private long[] lookup = new Settings().getCodeLookup();

	public CustomerCodes(int CF, int DF, int GF) {
		SetCF(CF);
		SetDF(DF);
		SetGF(GF);
		data[6] = 0;
		data[7] = 0;
	}

	public boolean isValid() {
		if (lookup != null) {
			return true;
		}
		return false;
	}

	public void SetCF(int CF) {
		if (lookup != null && CF != 0) {
			data[0] = (byte)((lookup[CF] >> 0) & 0xFF);
			data[1] = (byte)((lookup[CF] >> 8) & 0xFF);
		}
	}

	public void SetDF(int DF) {
		if (lookup != null && DF != 0) {
			// DF 23 gives the low byte of lookup[2] OR 3.
			data[2] = (byte)((lookup[DF / 10] >> 0) & 0xFF);
			data[2] |= (DF % 10);
			data[3] = (byte)((lookup[DF / 10] >> 8) & 0xFF);
		}
	}

	public void SetGF(int GF) {
		data[4] = (byte)((GF >> 0) & 0xFF);
		data[5] = (byte)((GF >> 8) & 0xFF);
	}
}
