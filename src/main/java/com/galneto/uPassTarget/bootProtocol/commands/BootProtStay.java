/*
 * Builds or wraps a stay command whose one-byte payload is a flag: 0x01 to stay, 0x00 otherwise.
 */
package com.galneto.uPassTarget.bootProtocol.commands;

import com.galneto.uPassTarget.bootProtocol.BootProtMsgExt;
import com.galneto.uPassTarget.bootProtocol.EBootProtCommands;

public class BootProtStay extends BootProtDefault {
	public BootProtStay() {
		super(EBootProtCommands.STAY.value, BootProtMsgExt.Info.SET);
	}

	public BootProtStay(BootProtMsgExt msg) {
		super(msg);
	}

	/**
	 * The CRC is recomputed last so that it covers the flag and length.
	 */
	public void setStay(boolean stay) {
		if (stay) {
			setByte((byte) 0x01, 2);
		} else {
			setByte((byte) 0x00, 2);
		}
		setLength((byte) 1);
		addCrc();
	}
	
}
