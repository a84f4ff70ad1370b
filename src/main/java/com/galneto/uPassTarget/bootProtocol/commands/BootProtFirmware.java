/*
 * Builds or wraps a firmware command that carries a block of data bytes starting at offset 2.
 */
package com.galneto.uPassTarget.bootProtocol.commands;

import com.galneto.uPassTarget.bootProtocol.BootProtMsgExt;
import com.galneto.uPassTarget.bootProtocol.EBootProtCommands;

public class BootProtFirmware extends BootProtDefault {
	public BootProtFirmware(){
		super(EBootProtCommands.FIRMWARE.value,BootProtMsgExt.Info.SET);
	}
	
	public BootProtFirmware(BootProtMsgExt msg){
		super(msg);
	}
	
	/**
	 * The length field is one byte, so for example a 300-byte block is stored as length 44 (300
	 * mod 256).
	 */
	public void setData(byte[] data){
		setBytes(data, 2);
		setLength((byte) data.length);
		addCrc();
	}
	
}
