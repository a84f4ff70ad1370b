/*
 * Builds a verify request with info GET, or wraps the reply; a reply counts as verified only when
 * its info is RESPONCE, not ACK.
 */
package com.galneto.uPassTarget.bootProtocol.commands;

import com.galneto.uPassTarget.bootProtocol.BootProtMsgExt;
import com.galneto.uPassTarget.bootProtocol.EBootProtCommands;

public class BootProtVerify extends BootProtDefault {
	public BootProtVerify() {
		super(EBootProtCommands.VERIFY.value, BootProtMsgExt.Info.GET);
	}

	public BootProtVerify(BootProtMsgExt msg) {
		super(msg);
	}	
	
	public boolean isVerified(){
		if(getInfo() == BootProtMsgExt.Info.RESPONCE){
			return true;
		}else{
			return false;
		}
	}
}
