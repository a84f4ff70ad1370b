/*
 * Builds or wraps a boot-protocol baudrate command whose payload is a single byte.
 */
package com.galneto.uPassTarget.bootProtocol.commands;

import com.galneto.uPassTarget.bootProtocol.BootProtMsgExt;
import com.galneto.uPassTarget.bootProtocol.EBootProtCommands;

public class BootProtBaudrate extends BootProtDefault {
	public BootProtBaudrate() {
		super(EBootProtCommands.BAUDRATE.value,BootProtMsgExt.Info.SET);
	}
	
	public BootProtBaudrate(BootProtMsgExt msg){
		super(msg);
	}
	
	/**
	 * The CRC is added last so that it follows the final payload and length.
	 */
	public void setBaudrate(byte baudrate){
		setByte(baudrate,2);
		setLength((byte) 1);
		addCrc();
	}
}
