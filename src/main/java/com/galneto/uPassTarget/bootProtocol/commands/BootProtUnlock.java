/*
 * Builds or wraps an unlock command whose payload is a type value written from offset 2.
 */
package com.galneto.uPassTarget.bootProtocol.commands;

import com.galneto.uPassTarget.bootProtocol.BootProtMsgExt;
import com.galneto.uPassTarget.bootProtocol.EBootProtCommands;

public class BootProtUnlock extends BootProtDefault {
	public BootProtUnlock(){
		super(EBootProtCommands.UNLOCK.value,BootProtMsgExt.Info.SET);
	}
	
	public BootProtUnlock(BootProtMsgExt msg){
		super(msg);
	}
	
	/**
	 * Takes a long but declares a 4-byte payload.
	 */
	public void setType(long type){
		setLong(type, 2);	// TYPE
		setLength((byte) 4);
		addCrc();
	}
}
