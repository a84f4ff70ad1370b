package com.galneto.uPassTarget.bootProtocol;

/**
 * This interface must be implemented if a listener needs to check for package
 * responses on the bootloader.
 */
public interface IBootProtEvent {

	/**
	 * A message has been received on the installed callback.
	 * 
	 * @param msg
	 *            The received message.
	 */
	void messageReceived(BootProtMsgExt msg);
}
