/*
 * Base for boot-protocol commands: it either builds a new message with a command, an info code and
 * a CRC, or copies a received message's bytes.
 */
package com.galneto.uPassTarget.bootProtocol.commands;

import com.galneto.uPassTarget.bootProtocol.BootProtMsgExt;

public abstract class BootProtDefault extends BootProtMsgExt {
	protected BootProtDefault(int command,BootProtMsgExt.Info info){
		super();
		setCommand(command);
		setInfo(info);
		addCrc();
	}
	
	/**
	 * Copies msg from offset 0, so the command and info fields are whatever the received bytes
	 * carried.
	 */
	protected BootProtDefault(BootProtMsgExt msg){
		setBytes(msg.getBytes(),0);
	}
	
	/**
	 * Returns true only for ACK; any other code, SET included, gives false.
	 */
	public boolean isAcknowledged(){
		if(getInfo() == BootProtMsgExt.Info.ACK){
			return true;
		}else{
			return false;
		}
	}
	
}
