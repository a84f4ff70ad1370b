/*
 * Builds or wraps a keep-customer-code command whose one-byte payload is a flag: 0x01 to keep,
 * 0x00 otherwise.
 */
package com.galneto.uPassTarget.bootProtocol.commands;

import com.galneto.uPassTarget.bootProtocol.BootProtMsgExt;
import com.galneto.uPassTarget.bootProtocol.EBootProtCommands;

public class BootProtCustomerCodes extends BootProtDefault {
	public BootProtCustomerCodes() {
		super(EBootProtCommands.KEEP_CUST_CODE.value,BootProtMsgExt.Info.SET);
	}
	
	public BootProtCustomerCodes(BootProtMsgExt msg){
		super(msg);
	}
	
	/**
	 * Length and CRC are set after the flag byte so that the checksum matches the payload.
	 */
	public void setKeep(boolean keep){
		if(keep){
			setByte((byte)0x01,2);
		}else {
			setByte((byte)0x00,2);
		}
		setLength((byte) 1);
		addCrc();
	}
	
}
