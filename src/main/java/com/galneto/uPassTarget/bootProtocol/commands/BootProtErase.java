/*
 * Builds or wraps an erase command; a new one always carries a single 0x00 payload byte.
 */
package com.galneto.uPassTarget.bootProtocol.commands;

import com.galneto.uPassTarget.bootProtocol.BootProtMsgExt;
import com.galneto.uPassTarget.bootProtocol.EBootProtCommands;

public class BootProtErase extends BootProtDefault {

	public BootProtErase() {
		super(EBootProtCommands.ERASE.value,BootProtMsgExt.Info.SET);
		setByte((byte) 0x00,2);
		setLength((byte) 1);
		// Recomputed because the base constructor's CRC was made before the payload and length
		// were set.
		addCrc();
	}
	
	public BootProtErase(BootProtMsgExt msg){
		super(msg);
	}
	
}
