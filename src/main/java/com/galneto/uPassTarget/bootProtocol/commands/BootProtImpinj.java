/*
 * Builds a forward command with no payload set here, or wraps a received message as one for
 * acknowledgement checks.
 */
package com.galneto.uPassTarget.bootProtocol.commands;

import com.galneto.uPassTarget.bootProtocol.BootProtMsgExt;
import com.galneto.uPassTarget.bootProtocol.EBootProtCommands;

public class BootProtImpinj extends BootProtDefault {
	public BootProtImpinj(){
		super(EBootProtCommands.IMPINJ_FORWARD.value,BootProtMsgExt.Info.SET);
	}

	public BootProtImpinj(BootProtMsgExt msg){
		super(msg);
	}

}
