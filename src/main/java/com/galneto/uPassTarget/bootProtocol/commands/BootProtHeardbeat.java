/*
 * Builds a heartbeat command with no payload, or wraps a received message as one so its
 * acknowledgement can be checked.
 */
package com.galneto.uPassTarget.bootProtocol.commands;

import com.galneto.uPassTarget.bootProtocol.BootProtMsgExt;
import com.galneto.uPassTarget.bootProtocol.EBootProtCommands;

public class BootProtHeardbeat extends BootProtDefault {

	public BootProtHeardbeat() {
		super(EBootProtCommands.HEARTBEAT.value,BootProtMsgExt.Info.SET);
	}
	public BootProtHeardbeat(BootProtMsgExt msg){
		super(msg);
	}
}
